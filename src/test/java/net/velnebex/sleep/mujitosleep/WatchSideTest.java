package net.velnebex.sleep.mujitosleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.content.LocalBroadcastManager;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.StandInWatch;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlayState;
import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlaybackSettings;
import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlaybackStatus;
import net.velnebex.sleep.mujitosleep.util.WearableUtil;
import net.velnebex.sleep.mujitosleep.watchface.WatchFaceEngine;
import net.velnebex.sleep.mujitosleep.watchface.WatchFacePrefs;
import net.velnebex.sleep.mujitosleep.watchface.WatchFaceService;

/**
 * The watch's side of the sync: its handler of the phone's messages, its preset screen and its
 * watch face, each fed by what the phone's own classes send.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchSideTest {

    private Application app;
    private MujiDataListenerService handler;
    private WearableUtil phone;
    /**
     * Count of the watch's messages already handed to the handler. Each handMessages call starts
     * from it and answers the new total, so every call site stores the result back here.
     */
    private int handed = 0;
    /**
     * Status broadcasts in arrival order. The tests index into it, so they rely on each handed
     * message adding only the broadcasts they expect.
     */
    private final List<Intent> broadcasts = new ArrayList<Intent>();

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpHost();
        app = RuntimeEnvironment.getApplication();
        StandInWatch.addNode(WatchHost.WATCH);
        handler = Robolectric.buildService(MujiDataListenerService.class).create().get();
        // The phone's sending side, connected here so that tests can call its send methods
        // directly instead of going through the phone's sound service.
        phone = new WearableUtil(app);
        phone.connect();
        // Only the watch face's status action is listened for, and only on the local broadcast
        // manager.
        LocalBroadcastManager.getInstance(app).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, new IntentFilter("net.velnebex.sleep.mujitosleep.watchface.ACTION_RECEIVE_MUSIC_STATUS"));
    }

    @After
    public void tearDown() {
        // Destroys the phone's preset service when a test started one. Tests that never started it
        // leave it null in the registry.
        SoundService preset = TestSupport.service(SoundService.class);
        if (preset != null) {
            preset.onDestroy();
        }
    }

    @Test
    public void presetStartedOnThePhoneShowsTheWatchNotificationAndStoresTheState() throws Exception {
        // Sound 1 for 30 minutes, started through the phone's real command path rather than
        // WearableUtil.
        SoundCommands.startSound(app, 1, 30);
        handed = WatchHost.handMessages(handler, handed, "/PHONE/PresetStart");
        // The stop time is read from the payload the phone sent, so the expected text comes from
        // the same value the watch got. For example, a stop at 23:40 expects "Plays until 23:40"
        // in the default locale.
        long stop = lastPayload().getLong("STOP_PLAYBACK_TIME_KEY");

        Notification notification = WatchHost.watchNotification(app);
        assertEquals("Sleep Sounds", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Plays until " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(stop),
                notification.extras.getString(Notification.EXTRA_TEXT));
        // Playing sound 1 picks the bonfire background in its playing form. The stop test below
        // expects the sea background in its stopped form for sound 4.
        assertEquals(R.drawable.wear_bg_bonfire_playing, background(notification));
        assertEquals(1, new NotificationCompat.WearableExtender(notification).getPages().size());
        Intent page = WatchHost.pageIntent(notification, 0);
        assertEquals(WareActivity.class.getName(), page.getComponent().getClassName());
        assertEquals(1, page.getIntExtra("SOUND_ID_KEY", -1));
        // The page carries the sound id and the play state as extras, and the preset screen opened
        // from it shows them (see the screen tests below).
        assertEquals("PLAYING", page.getStringExtra("PLAY_STATE_KEY"));

        SharedPreferences prefs = new WatchFacePrefs(app).preferences;
        assertTrue(prefs.getBoolean("playing", false));
        assertTrue(prefs.getBoolean("preset_mode", false));
        assertEquals(stop, prefs.getLong("stop_playback_time", 0));
        assertEquals(1, prefs.getInt("sound_id", -1));
        // The newest broadcast carries the message path without its "/PHONE/" prefix.
        assertEquals("PresetStart", broadcasts.get(broadcasts.size() - 1).getStringExtra("path"));
    }

    @Test
    public void createPagesFollowTheHeartRateSensor() throws Exception {
        // Only state and sound id are set. The same object is reused below with the state flipped
        // to STOPPED, which moves the second create message to the stop path.
        PlaybackSettings settings = new PlaybackSettings();
        settings.playState = PlayState.PLAYING;
        settings.soundId = 2;
        phone.sendMessageToStartCreateActivity();
        handed = WatchHost.handMessages(handler, handed, "/PHONE/CreateStart");
        // With the heart-rate feature not yet set, the create-start message posts no notification.
        assertNull(WatchHost.watchNotification(app));
        phone.sendMessageToStartCreatePlayActivity(settings);
        handed = WatchHost.handMessages(handler, handed, "/PHONE/CreatePlayStart");
        List<Notification> pages = new NotificationCompat.WearableExtender(WatchHost.watchNotification(app)).getPages();
        assertEquals(1, pages.size());
        // A single page, opening the play screen rather than the measuring screen.
        assertEquals(CreatePlayActivity.class.getName(), WatchHost.pageIntent(WatchHost.watchNotification(app), 0).getComponent().getClassName());
        SharedPreferences prefs = new WatchFacePrefs(app).preferences;
        assertFalse(prefs.getBoolean("preset_mode", true));
        assertEquals(2, prefs.getInt("sound_id", -1));

        // From here the watch reports a heart-rate sensor, and create messages now carry the
        // measuring screen as a page.
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_SENSOR_HEART_RATE, true);
        phone.sendMessageToStartCreateActivity();
        handed = WatchHost.handMessages(handler, handed, "/PHONE/CreateStart");
        assertEquals(CreateActivity.class.getName(), WatchHost.pageIntent(WatchHost.watchNotification(app), 0).getComponent().getClassName());
        settings.playState = PlayState.STOPPED;
        phone.sendMessageToStartCreatePlayActivity(settings);
        // A STOPPED state goes out at CreatePlayStop instead of CreatePlayStart, and handMessages
        // waits on that path.
        handed = WatchHost.handMessages(handler, handed, "/PHONE/CreatePlayStop");
        Notification notification = WatchHost.watchNotification(app);
        assertEquals("Stopped", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(2, new NotificationCompat.WearableExtender(notification).getPages().size());
        // With the sensor, the stopped notification has two pages, and the second, at index 1,
        // opens the measuring screen.
        assertEquals(CreateActivity.class.getName(), WatchHost.pageIntent(notification, 1).getComponent().getClassName());
        assertFalse(prefs.getBoolean("playing", true));
    }

    @Test
    public void aStopShowsTheStoppedStateAndOnlyPhonePathsAreBroadcast() throws Exception {
        PlaybackStatus status = new PlaybackStatus();
        status.soundId = 4;
        status.playState = PlayState.STOPPED;
        // Sent straight through WearableUtil with sound 4, without the phone's sound service.
        phone.sendMessageToStartPresetPlayActivity(status);
        handed = WatchHost.handMessages(handler, handed, "/PHONE/PresetStop");
        Notification notification = WatchHost.watchNotification(app);
        assertEquals("Stopped", notification.extras.getString(Notification.EXTRA_TEXT));
        assertEquals(R.drawable.wear_bg_sea_stopped, background(notification));
        // Index 0 is the stop's broadcast, since no other phone message has been handed yet in
        // this test.
        assertEquals(4, broadcasts.get(0).getIntExtra("SOUND_ID_KEY", -1));

        phone.sendMessageToActivityForeground();
        handed = WatchHost.handMessages(handler, handed, "/PHONE/AppForeground");
        assertTrue(new WatchFacePrefs(app).preferences.getBoolean("app_foreground", false));
        phone.sendMessageStatusToWear();
        handed = WatchHost.handMessages(handler, handed, "/PHONE/SoundStatus");
        // The size check below pins the total at three after these three phone messages.
        assertEquals("SoundStatus", broadcasts.get(2).getStringExtra("path"));

        // A watch-side path is handed directly, skipping StandInWatch. Idling the looper runs
        // anything it posted before the count is checked.
        handler.onMessageReceived(WearSyncTest.message("/WEAR/SearchMobileStatus", null));
        ShadowLooper.idleMainLooper();
        // Still three: the /WEAR/ message added no broadcast.
        assertEquals(3, broadcasts.size());
    }

    @Test
    public void watchScreenPlaysAndStopsThePresetOnThePhone() throws Exception {
        // Routes the data items the screen puts to the phone's WearDataListenerService, which
        // starts the phone's sound service.
        WatchHost.listenOnPhone(app);
        WareActivity ware = openWatchScreen(1, PlayState.STOPPED);
        // Next moves from sound 1 to sound 2 before play is tapped, so the phone is asked for
        // sound 2, titled "forest".
        ware.nextButton.performClick();
        ware.playButton.performClick();
        // Delivers the start intent the phone's listener sent, creating SoundService so its player
        // can be read below.
        TestSupport.runStartedServices();
        final SoundPlayer player = TestSupport.service(SoundService.class).soundPlayer;
        // Playback is polled through TestSupport.waitFor rather than asserted once, since it may
        // start off the main thread.
        TestSupport.waitFor(() -> player.isPlaying());
        assertEquals(2, player.currentSound.soundId);
        assertEquals("forest", ware.titleView.getText().toString());
        // A second tap on the playing sound stops the phone rather than restarting it.
        ware.playButton.performClick();
        TestSupport.waitFor(() -> !player.isPlaying());
    }

    @Test
    public void watchScreenShowsTheLaunchStateAndWrapsItsPages() throws Exception {
        WareActivity ware = openWatchScreen(3, PlayState.PLAYING);
        // The flipper's child index follows the sound id: id 3 shows child 3, titled "river".
        assertEquals(3, ware.flipper.getDisplayedChild());
        assertEquals("river", ware.titleView.getText().toString());
        assertTrue(ware.playButton.isSelected());

        // A second screen opens in the same test. handed carries over, so openWatchScreen hands
        // only the new stop message.
        ware = openWatchScreen(0, PlayState.STOPPED);
        assertFalse(ware.playButton.isSelected());
        // Prev on page 0 wraps to the last page, 5, and the screen's preset state follows the
        // shown page.
        ware.prevButton.performClick();
        assertEquals(5, ware.flipper.getDisplayedChild());
        assertEquals(5, ware.presetState.soundId);
    }

    @Test
    public void watchFaceShowsWhatThePhonePlays() throws Exception {
        WatchFaceEngine face = (WatchFaceEngine) Robolectric.buildService(WatchFaceService.class).create().get().onCreateEngine();
        SoundCommands.startSound(app, 1, 30);
        handed = WatchHost.handMessages(handler, handed, "/PHONE/PresetStart");
        // The same clock text as the notification's, taken from the stop time that was sent.
        String end = new SimpleDateFormat("HH:mm", Locale.getDefault()).format(lastPayload().getLong("STOP_PLAYBACK_TIME_KEY"));
        ShadowCanvas frame = shadowOf(face.getFrame());
        // While playing, the frame's background is the sound's playing bitmap and its first text
        // is the end time.
        assertTrue(frame.getDescription().contains("drawable/wear_bg_bonfire_playing"));
        assertEquals("Plays until " + end, frame.getDrawnTextEvent(0).text);

        SoundCommands.stopSound(app);
        handed = WatchHost.handMessages(handler, handed, "/PHONE/PresetStop");
        frame = shadowOf(face.getFrame());
        // After the stop no resource background is drawn, and the only text is a two-digit clock
        // such as "07:05".
        assertFalse(frame.getDescription().contains("resource:"));
        assertEquals(1, frame.getTextHistoryCount());
        assertTrue(frame.getDrawnTextEvent(0).text.matches("[0-9]{2}:[0-9]{2}"));
        // The engine is destroyed here because tearDown only handles the phone's preset service.
        face.onDestroy();
    }

    /** The notification's page for a preset state, opened as the watch opens it. */
    private WareActivity openWatchScreen(int soundId, PlayState state) throws Exception {
        // The state picks the path to wait on: PLAYING goes out as PresetStart, anything else as
        // PresetStop. Waiting on the wrong path would fail after about ten seconds.
        PlaybackStatus status = new PlaybackStatus();
        status.soundId = soundId;
        status.playState = state;
        phone.sendMessageToStartPresetPlayActivity(status);
        handed = WatchHost.handMessages(handler, handed, state == PlayState.PLAYING ? "/PHONE/PresetStart" : "/PHONE/PresetStop");
        // Page 0 of the notification the handler just posted, so each call opens the screen with
        // the newest state.
        return Robolectric.buildActivity(WareActivity.class, WatchHost.pageIntent(WatchHost.watchNotification(app), 0)).setup().get();
    }

    private static int background(Notification notification) {
        // The resource id the background bitmap was created from, so tests compare against
        // R.drawable values.
        return shadowOf(new NotificationCompat.WearableExtender(notification).getBackground()).getCreatedFromResId();
    }

    private static Bundle lastPayload() {
        List<MessageEvent> messages = StandInWatch.messagesFor(WatchHost.WATCH);
        // The newest message sent to the watch, whatever its path; callers read it right after
        // handMessages returns.
        return DataMap.fromByteArray(messages.get(messages.size() - 1).getData()).toBundle();
    }
}

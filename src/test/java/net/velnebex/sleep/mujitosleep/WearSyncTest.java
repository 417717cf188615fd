package net.velnebex.sleep.mujitosleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Checkable;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.StandInWatch;
import com.google.android.gms.wearable.Wearable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

import net.velnebex.sleep.mujitosleep.heartbeat.sounds.TimeLineSeed;
import net.velnebex.sleep.mujitosleep.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class WearSyncTest {

    /**
     * Same node name as WatchHost.WATCH; sent messages are looked up by it.
     */
    private static final String WATCH = "watch-node";

    private Application app;
    /**
     * Client standing in for the watch; every data item the tests put goes out through it.
     */
    private GoogleApiClient watchClient;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpHost();
        app = RuntimeEnvironment.getApplication();
        StandInWatch.addNode(WATCH);
        PreferenceUtil pref = new PreferenceUtil(app);
        pref.setTutorialFinished(true);
        pref.setTutorialNewActionFinished(true);
        watchClient = new GoogleApiClient.Builder(app).addApi(Wearable.API).build();
        watchClient.connect();
    }

    @After
    public void tearDown() {
        // The create engine runs real threads: stop it if a test started it.
        CreateSoundService create = TestSupport.service(CreateSoundService.class);
        if (create != null) {
            SoundServiceController.stopSoundService(app);
            // Delivers the stop intent to the create service before it is destroyed.
            TestSupport.runStartedServices();
            create.onDestroy();
        }
        SoundService preset = TestSupport.service(SoundService.class);
        if (preset != null) {
            preset.onDestroy();
        }
    }

    @Test
    public void phoneSendsItsPlaybackAndScreenStatusToTheWatch() throws Exception {
        // The main screen turns to the stored preset on resume and starts it.
        new PreferenceUtil(app).setSoundIndex(2);
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        // awaitMessage counts each path on its own, so n is the occurrence at that path, not
        // across all messages.
        awaitMessage("/PHONE/AppForeground", 1);
        Bundle start = awaitMessage("/PHONE/PresetStart", 1);
        assertEquals(2, start.getInt("SOUND_ID_KEY"));
        // 30 minutes in milliseconds, 1,800,000, with no play time set by this test.
        assertEquals(30 * 60 * 1000L, start.getLong("PLAY_TIME_KEY"));
        // The stop time must lie more than 29 minutes ahead of the check, which leaves a minute's
        // slack between sending and reading.
        assertTrue(start.getLong("STOP_PLAYBACK_TIME_KEY") > System.currentTimeMillis() + 29 * 60 * 1000L);

        SoundCommands.stopSound(app);
        assertEquals("STOPPED", awaitMessage("/PHONE/PresetStop", 1).getString("PLAY_STATE_KEY"));
        // Asks the preset service for its status through this action, which is answered with a
        // SoundStatus message.
        app.startService(new Intent(app, SoundService.class).setAction("net.velnebex.sleep.goodsleepsound.status.send"));
        awaitMessage("/PHONE/SoundStatus", 1);
        main.pause();
        awaitMessage("/PHONE/AppToBackground", 1);

        Robolectric.buildActivity(CreateActivity.class).setup();
        awaitMessage("/PHONE/CreateStart", 1);

        ActivityController<CreatePlayActivity> play = Robolectric.buildActivity(CreatePlayActivity.class,
                new Intent(app, CreatePlayActivity.class).putExtra("bpm", 70)).setup();
        // The second AppForeground, from the play screen's resume.
        awaitMessage("/PHONE/AppForeground", 2);
        Bundle createStart = awaitMessage("/PHONE/CreatePlayStart", 1);
        // For create playback, the sound id slot carries the seed's time range ordinal instead of
        // a preset id.
        assertEquals(play.get().timeLineSeed.getTimeRange().ordinal(), createStart.getInt("SOUND_ID_KEY"));
        assertEquals(30 * 60 * 1000L, createStart.getLong("PLAY_TIME_KEY"));
        assertTrue(createStart.getLong("STOP_PLAYBACK_TIME_KEY") > System.currentTimeMillis() + 29 * 60 * 1000L);
        // Stopping through the controller sends the create stop at CreatePlayStop, as the preset
        // stop above did at PresetStop.
        SoundServiceController.stopSoundService(app);
        assertEquals("STOPPED", awaitMessage("/PHONE/CreatePlayStop", 1).getString("PLAY_STATE_KEY"));
        play.pause();
        awaitMessage("/PHONE/AppToBackground", 2);
    }

    @Test
    public void watchDataStartsAndStopsPlayback() throws Exception {
        final WearDataListenerService service = WatchHost.listenOnPhone(app);

        put(playback("/updatePresetInfo", 2, 45, "PLAYING"));
        // peek leaves the intent queued, so the waitFor below still hands it to SoundService.
        // Taking it with getNextStartedService would leave nothing to play.
        Intent start = shadowOf(app).peekNextStartedService();
        assertEquals(2, start.getIntExtra("net.velnebex.sleep.goodsleep.sound.id", 0));
        assertEquals(45, start.getIntExtra("net.velnebex.sleep.goodsleep.sound.minute", 0));
        TestSupport.waitFor(() -> TestSupport.service(SoundService.class).soundPlayer.isPlaying());
        // The watch's choice is stored as the phone's sound index.
        assertEquals(2, new PreferenceUtil(app).getSoundIndex());
        put(playback("/updatePresetInfo", 2, 45, "STOPPED"));
        TestSupport.waitFor(() -> !TestSupport.service(SoundService.class).soundPlayer.isPlaying());

        // Sound id 1 comes back in the seed below as the daytime time range.
        PutDataMapRequest create = playback("/updateCreateInfo", 1, 20, "PLAYING");
        create.getDataMap().putInt("BPM_KEY", 72);
        create.getDataMap().putString("SCALE_KEY", "d");
        put(create);
        Intent restart = shadowOf(app).peekNextStartedService();
        assertEquals("net.velnebex.sleep.goodsleep.sound.restart", restart.getAction());
        assertEquals(20, restart.getIntExtra("net.velnebex.sleep.goodsleep.sound.minute", 0));
        TimeLineSeed seed = restart.getParcelableExtra("net.velnebex.sleep.mujitosleep.TIMELINE_SEED");
        assertEquals("{bpm:72 ,key:d ,timeRange:daytime}", seed.toString());
        // The create engine runs on real threads, so its playing state is polled.
        TestSupport.waitFor(() -> TestSupport.service(CreateSoundService.class).timeLineManager.isPlaying());
        put(playback("/updateCreateInfo", 1, 20, "STOPPED"));
        TestSupport.waitFor(() -> !TestSupport.service(CreateSoundService.class).timeLineManager.isPlaying());

        DataMap beat = new DataMap();
        beat.putInt("bpm", 80);
        // A heart-rate message goes straight to the listener's onMessageReceived, not through the
        // data API. A beat of 80 starts create playback and is stored as the phone's bpm.
        service.onMessageReceived(message("/WEAR/HeartRateMeasurement", beat.toByteArray()));
        TestSupport.waitFor(() -> TestSupport.service(CreateSoundService.class).timeLineManager.isPlaying());
        assertEquals(80, new PreferenceUtil(app).getBpm());
    }

    @Test
    public void watchDataUpdatesOpenScreens() throws Exception {
        // No listenOnPhone here, so these waits rest on the open screens picking up the items
        // themselves.
        final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        put(playback("/updatePresetInfo", 3, 30, "STOPPED"));
        // Both the pager position and the page's unchecked state must hold before the wait ends.
        TestSupport.waitFor(() -> main.pager.getCurrentItem() == 3 && !pageChecked(main, 3));
        put(playback("/updatePresetInfo", 3, 30, "PLAYING"));
        TestSupport.waitFor(() -> pageChecked(main, 3));

        final CreateActivity measuring = Robolectric.buildActivity(CreateActivity.class).setup().get();
        PutDataMapRequest heartRate = PutDataMapRequest.create("/updateHeartRateInfo");
        heartRate.getDataMap().putInt("bpm", 66);
        put(heartRate);
        // A heart-rate item finishes the measuring screen and starts the play screen with the
        // measured bpm.
        TestSupport.waitFor(() -> measuring.isFinishing());
        Intent next = shadowOf(measuring).getNextStartedActivity();
        assertEquals(CreatePlayActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(66, next.getIntExtra("bpm", 0));

        final CreatePlayActivity play = Robolectric.buildActivity(CreatePlayActivity.class, next).setup().get();
        // The play screen's root container is checkable, and its checked state follows the create
        // playback state.
        final Checkable root = (Checkable) play.findViewById(R.id.root_container);
        put(playback("/updateCreateInfo", 0, 30, "STOPPED"));
        TestSupport.waitFor(() -> !root.isChecked());
        put(playback("/updateCreateInfo", 0, 30, "PLAYING"));
        TestSupport.waitFor(() -> root.isChecked());
    }

    @Test
    public void watchDataWithoutSettingsTakesTheDefaultsAndAnEmptyBeatIsIgnored() throws Exception {
        WearDataListenerService service = WatchHost.listenOnPhone(app);
        // The phone's own create settings carry no scale: it reads as "c", a key of the engine.
        PutDataMapRequest create = PutDataMapRequest.create("/updateCreateInfo");
        create.getDataMap().putString("SCALE_KEY", null);
        put(create);
        // getNextStartedService removes the intent, so the next call sees only what the following
        // put starts.
        Intent restart = shadowOf(app).getNextStartedService();
        // With no play time in the item the restart runs 30 minutes, and with no bpm or sound id
        // the seed takes bpm 60 and the morning range.
        assertEquals(30, restart.getIntExtra("net.velnebex.sleep.goodsleep.sound.minute", 0));
        TimeLineSeed seed = restart.getParcelableExtra("net.velnebex.sleep.mujitosleep.TIMELINE_SEED");
        assertEquals("{bpm:60 ,key:c ,timeRange:morning}", seed.toString());
        // A preset item without a state is a stop.
        put(PutDataMapRequest.create("/updatePresetInfo"));
        assertEquals("net.velnebex.sleep.goodsleep.sound.stop", shadowOf(app).getNextStartedService().getAction());
        service.onMessageReceived(message("/WEAR/HeartRateMeasurement", null));
        // A heart-rate message with no data starts nothing, so the queue stays empty.
        assertNull(shadowOf(app).getNextStartedService());
    }

    /** A playback item as the watch puts it. */
    private static PutDataMapRequest playback(String path, int soundId, int minutes, String state) {
        PutDataMapRequest request = PutDataMapRequest.create(path);
        request.getDataMap().putInt("SOUND_ID_KEY", soundId);
        // Stop time is now plus the minutes in long arithmetic: 45 minutes gives now + 2,700,000
        // ms, where an int product would overflow beyond 35,791 minutes.
        request.getDataMap().putLong("STOP_PLAYBACK_TIME_KEY", System.currentTimeMillis() + minutes * 60000L);
        request.getDataMap().putLong("PLAY_TIME_KEY", minutes * 60000L);
        // The state travels as the enum's name, "PLAYING" or "STOPPED".
        request.getDataMap().putString("PLAY_STATE_KEY", state);
        return request;
    }

    private void put(PutDataMapRequest request) {
        // Puts on the watch's client; any phone-side DataApi listener, such as the one from
        // WatchHost.listenOnPhone, receives it.
        Wearable.DataApi.putDataItem(watchClient, request.asPutDataRequest());
    }

    private static boolean pageChecked(MainActivity main, int page) {
        View icon = main.logoFlipper.getChildAt(page).findViewById(R.id.item_icon);
        // The pager's fragment for the page, found by its switcher tag, which ends with the page
        // index.
        View view = main.getFragmentManager().findFragmentByTag("android:switcher:2131492959:" + page).getView();
        // Asserting here makes a mismatch between the logo icon and the page fail at once, even
        // inside waitFor, instead of timing out.
        assertEquals(((Checkable) view).isChecked(), ((Checkable) icon).isChecked());
        return ((Checkable) view).isChecked();
    }

    /** Waits until the watch has had n messages at the path; the n-th one's data. */
    private Bundle awaitMessage(final String path, final int n) throws Exception {
        // Polls, running started services between checks, until at least n messages at the path
        // exist. Having fewer after about ten seconds fails the test.
        TestSupport.waitFor(() -> sent(path).size() >= n);
        byte[] data = sent(path).get(n - 1).getData();
        // A message sent without data gives an empty Bundle instead of decoding null.
        return data == null ? new Bundle() : DataMap.fromByteArray(data).toBundle();
    }

    private static List<MessageEvent> sent(String path) {
        List<MessageEvent> found = new ArrayList<MessageEvent>();
        // Keeps the send order, so index n - 1 in awaitMessage is the n-th message at that path.
        for (MessageEvent message : StandInWatch.messagesFor(WATCH)) {
            if (message.getPath().equals(path)) {
                found.add(message);
            }
        }
        return found;
    }

    static MessageEvent message(final String path, final byte[] data) {
        // Only path and data are supplied. WatchSideTest also uses this to hand a watch-side
        // message straight to a handler.
        return new MessageEvent() {
            @Override
            public String getPath() {
                return path;
            }

            @Override
            public byte[] getData() {
                return data;
            }
        };
    }
}

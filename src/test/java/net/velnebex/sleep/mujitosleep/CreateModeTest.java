/*
 * Robolectric tests of create mode. They cover the measuring screen driven by fake camera preview
 * frames, the play screen with its timeline service and notification, the finish and re-create
 * dialogs, and audio-focus handling. The helpers push preview frames in real time, read pixels
 * from the drawn progress bar, reach private sound pools by reflection and click dialog buttons.
 * tearDown stops the camera monitor and the service so no thread outlives a test.
 */
package net.velnebex.sleep.mujitosleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioManager;
import android.media.SoundPool;
import android.view.View;
import android.widget.Checkable;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import net.velnebex.sleep.mujitosleep.appshare.HeartBeatProgressView;
import net.velnebex.sleep.mujitosleep.heartbeat.sounds.TimeLineManager;
import net.velnebex.sleep.mujitosleep.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class CreateModeTest {

    /** The progress bar's fill, multiplied onto its white mask. */
    private static final int BAR_FILL = Color.rgb(217, 79, 95);

    /**
     * Activities and services started from anywhere are queued on this application's shadow, and
     * the tests pop them from there.
     */
    private Application app;
    /**
     * Kept in a field so tearDown can reach its heart-rate monitor even when a test fails midway.
     */
    private CreateActivity measuring;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpHost();
        app = RuntimeEnvironment.getApplication();
    }

    @After
    public void tearDown() {
        // Nothing may keep running: the camera's calc thread, the timeline's threads.
        if (measuring != null && measuring.heartRateMonitor != null) {
            measuring.heartRateMonitor.onPause();
        }
        // The result is null when the test started no CreateSoundService.
        CreateSoundService service = TestSupport.service(CreateSoundService.class);
        if (service != null) {
            service.onDestroy();
        }
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void createOpensMeasuringAndPulseFramesOpenPlayScreenWithTheirBpm() throws Exception {
        // Both create buttons, the main one and the tutorial overlay's, must open measuring and
        // stop the preset sound.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        ShadowLooper.idleMainLooper();
        View overlay = main.findViewById(R.id.tutorial_container);
        Intent open = null;
        for (View create : new View[] {main.findViewById(R.id.btn_create), overlay.findViewById(R.id.btn_create)}) {
            create.performClick();
            // getNextStartedActivity pops the queue, so each loop pass checks only the intents
            // from its own click.
            open = shadowOf(app).getNextStartedActivity();
            assertEquals(CreateActivity.class.getName(), open.getComponent().getClassName());
            Intent stop = shadowOf(app).getNextStartedService();
            assertEquals(SoundService.class.getName(), stop.getComponent().getClassName());
            // The stop goes to SoundService, the preset player, before measuring begins.
            assertEquals("net.velnebex.sleep.goodsleep.sound.stop", stop.getAction());
        }

        // Nothing has played yet, so the measuring screen stays up.
        measuring = Robolectric.buildActivity(CreateActivity.class, open).setup().get();
        assertFalse(measuring.isFinishing());
        // Set up before start is clicked, because without a flash feature the start click shows an
        // error, as the next test checks.
        Camera.Parameters camera = hostCameraWithFlash();
        measuring.findViewById(R.id.btn_start).performClick();
        // Once measuring runs, the start button hides and the torch lights the fingertip.
        assertEquals(View.INVISIBLE, measuring.findViewById(R.id.btn_start).getVisibility());
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera.getFlashMode());

        // A fingertip on the lens: the red level dips once every 800 ms, 75 beats a minute.
        feedPulse(8);
        // Frames are handled on the calc thread, so this polls rather than idling the looper.
        TestSupport.waitFor(() -> measuring.bpm > 0);
        // The bar fills from the bottom: half way, its lower part is filled and its upper clear.
        TestSupport.idleFor(10000);
        // 10000 ms is half of the 20-second run. The later 10100 ms reaches its end with 100 ms to
        // spare.
        int[] half = barColours(measuring.progressView);
        // half[1] is the point below centre and half[0] the point above it.
        assertEquals(BAR_FILL, half[1]);
        assertEquals(Color.TRANSPARENT, half[0]);
        TestSupport.idleFor(10100);
        // 200 is the full bar at the end of the run.
        assertEquals(200, measuring.progressView.getProgress());
        assertEquals(BAR_FILL, barColours(measuring.progressView)[0]);

        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(CreatePlayActivity.class.getName(), play.getComponent().getClassName());
        int bpm = play.getIntExtra("bpm", 0);
        // A beat every 800 ms gives 60000 / 800 = 75. The 68 to 82 band allows for real-time
        // frames landing off their 50 ms slots.
        assertTrue("bpm " + bpm, bpm >= 68 && bpm <= 82);
        assertTrue(measuring.isFinishing());
    }

    @Test
    public void noFlashShowsErrorAndUnreadablePulseOffersRetry() throws Exception {
        // No flash feature is set yet, so start shows flash_error_msg and leaves the button
        // visible for another try.
        measuring = Robolectric.buildActivity(CreateActivity.class).setup().get();
        measuring.findViewById(R.id.btn_start).performClick();
        ShadowLooper.idleMainLooper();
        AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(app.getString(R.string.flash_error_msg), shadowOf(error).getMessage());
        assertEquals(View.VISIBLE, measuring.findViewById(R.id.btn_start).getVisibility());
        error.dismiss();

        // With a flash but no pulse read in the whole run, the retry dialog comes up.
        hostCameraWithFlash();
        measuring.findViewById(R.id.btn_start).performClick();
        TestSupport.idleFor(20100);
        // No play screen is opened when no rate was read.
        assertNull(shadowOf(app).getNextStartedActivity());
        assertEquals(app.getString(R.string.dialog_error_pulse_title),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
        confirm();
        // Confirming the retry dialog starts CreateActivity again.
        assertEquals(CreateActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void playScreenPlaysTimelineWithNotificationTogglesAndMovesEndTime() throws Exception {
        CreatePlayActivity play = startPlayScreen(75);
        CreateSoundService service = TestSupport.service(CreateSoundService.class);
        assertTrue(service.timeLineManager.isPlaying());
        // The play screen saves the rate it was started with.
        assertEquals(75, new PreferenceUtil(app).getBpm());
        // The kick sound from the unpacked create assets. The timeline plays it on its own
        // threads, so the test polls for it.
        String kick = new File(app.getFilesDir(), "assets/create/PERC/kick.ogg").getPath();
        TestSupport.waitFor(() -> played(service, kick));

        Notification notification = notification();
        assertEquals(app.getString(R.string.sound_stop_title), notification.actions[0].title);
        // Without a timer choice, the end time is 30 minutes ahead.
        assertEndTime(notification, 30);

        play.findViewById(R.id.timer_toggle_btn).performClick();
        ShadowLooper.idleMainLooper();
        // The button tagged "90" picks 90 minutes. Running the started services delivers the
        // change before the notification is read again.
        play.findViewById(R.id.timer_container).findViewWithTag("90").performClick();
        TestSupport.runStartedServices();
        assertEndTime(notification(), 90);

        View screen = play.findViewById(R.id.root_container);
        // The whole root container is a checkable play switch: one click unchecks it and stops the
        // timeline, and the next click checks it and plays again.
        screen.performClick();
        TestSupport.runStartedServices();
        assertFalse(((Checkable) screen).isChecked());
        assertFalse(service.timeLineManager.isPlaying());
        screen.performClick();
        TestSupport.runStartedServices();
        assertTrue(((Checkable) screen).isChecked());
        assertTrue(service.timeLineManager.isPlaying());
    }

    @Test
    public void finishDialogStopsOrRemeasuresAndNotificationStopUnchecksScreen() throws Exception {
        CreatePlayActivity play = startPlayScreen(75);
        CreateSoundService service = TestSupport.service(CreateSoundService.class);
        // Sends the notification's stop action, just as a tap on it would.
        notification().actions[0].actionIntent.send();
        TestSupport.runStartedServices();
        ShadowLooper.idleMainLooper();
        assertFalse(service.timeLineManager.isPlaying());
        assertFalse(((Checkable) play.findViewById(R.id.root_container)).isChecked());
        assertTrue(new PreferenceUtil(app).isCreateSoundStoped());
        // Kept so the test can later check that its sound pool was released.
        TimeLineManager stopped = service.timeLineManager;

        // Back's OK stops the sound and closes the screen.
        play = startPlayScreen(75);
        assertTrue(service.timeLineManager.isPlaying());
        // The stopped timeline's sounds were unloaded when the new one replaced it.
        assertNull(ReflectionHelpers.getField(ReflectionHelpers.getField(stopped, "mSoundPool"), "pool"));
        play.onBackPressed();
        confirm();
        TestSupport.runStartedServices();
        assertFalse(service.timeLineManager.isPlaying());
        assertTrue(play.isFinishing());
        // Back's confirm starts no activity, unlike the re-create button below.
        assertNull(shadowOf(app).getNextStartedActivity());

        // The re-create button's OK goes back to measuring, which stays up as nothing plays.
        play = startPlayScreen(75);
        play.findViewById(R.id.btn_requreate).performClick();
        confirm();
        Intent remeasure = shadowOf(app).getNextStartedActivity();
        // Confirming this dialog starts CreateActivity and finishes the play screen.
        assertEquals(CreateActivity.class.getName(), remeasure.getComponent().getClassName());
        assertTrue(play.isFinishing());
        TestSupport.runStartedServices();
        assertFalse(service.timeLineManager.isPlaying());
        measuring = Robolectric.buildActivity(CreateActivity.class, remeasure).setup().get();
        assertFalse(measuring.isFinishing());
    }

    @Test
    public void audioFocusTransientLossPausesRegainResumesLossStopsAndNotifies() throws Exception {
        CreatePlayActivity play = startPlayScreen(75);
        CreateSoundService service = TestSupport.service(CreateSoundService.class);
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener the service gave to the audio manager, taken from its last focus request,
        // so the test calls it as the system would.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service.timeLineManager.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(service.timeLineManager.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        // The screen's uncheck arrives through the stop-notify broadcast, so the main looper is
        // idled first.
        ShadowLooper.idleMainLooper();
        assertFalse(service.timeLineManager.isPlaying());
        assertTrue(new PreferenceUtil(app).isCreateSoundStoped());
        assertFalse(((Checkable) play.findViewById(R.id.root_container)).isChecked());
        // A permanent loss leaves no notification behind.
        assertTrue(shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications().isEmpty());
    }

    /** The bar's colour a quarter of its mask above its centre, and a quarter below. */
    private static int[] barColours(HeartBeatProgressView bar) {
        // Draws the view into an offscreen bitmap. Real pixels need the NATIVE graphics mode that
        // the first test sets.
        Bitmap bitmap = Bitmap.createBitmap(bar.getWidth(), bar.getHeight(), Bitmap.Config.ARGB_8888);
        bar.draw(new Canvas(bitmap));
        // Example: on a 400 x 400 view, quarter is 100, so the samples are taken at (200, 100) and
        // (200, 300).
        int quarter = Math.min(bar.getWidth(), bar.getHeight()) / 4;
        return new int[] {bitmap.getPixel(bar.getWidth() / 2, bar.getHeight() / 2 - quarter),
                bitmap.getPixel(bar.getWidth() / 2, bar.getHeight() / 2 + quarter)};
    }

    private CreatePlayActivity startPlayScreen(int bpm) {
        // The rate is passed as the "bpm" extra. Running the started services then starts the
        // timeline service the screen asks for.
        CreatePlayActivity play = Robolectric.buildActivity(CreatePlayActivity.class,
                new Intent(app, CreatePlayActivity.class).putExtra("bpm", bpm)).setup().get();
        TestSupport.runStartedServices();
        return play;
    }

    /** The host's camera: a flash, and the white balance modes a phone's camera reports. */
    private Camera.Parameters hostCameraWithFlash() {
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true);
        Camera camera = Camera.open(0);
        Camera.Parameters parameters = camera.getParameters();
        // Sets the white balance list a real camera reports, which the shadow camera lacks by
        // default.
        parameters.set("whitebalance-values", "auto,fluorescent");
        camera.release();
        return parameters;
    }

    /** Preview frames in real time, 50 ms apart, one in 16 darker: a beat every 800 ms. */
    private void feedPulse(int beats) throws InterruptedException {
        // Reaches the monitor's private camera so preview frames can be fed straight into its
        // callback.
        Camera camera = ReflectionHelpers.getField(measuring.heartRateMonitor, "cam");
        Camera.Size size = camera.getParameters().getPreviewSize();
        // Luma 145 gives the light frames and luma 120 the darker beat frames.
        byte[] light = frame(size, 145);
        byte[] dark = frame(size, 120);
        long start = System.currentTimeMillis();
        // Example: 8 beats make 128 frames, about 6.4 seconds of real time.
        for (int i = 0; i < beats * 16; i++) {
            // Each frame is scheduled from the start time, so sleep overruns don't add up. A frame
            // that is already late is sent at once.
            long due = start + i * 50L - System.currentTimeMillis();
            if (due > 0) {
                Thread.sleep(due);
            }
            // Frames 0, 16, 32 and so on are dark, which is 800 ms apart.
            shadowOf(camera).invokePreviewCallback(i % 16 == 0 ? dark : light);
        }
    }

    /** YUV420SP: a luma plane then neutral chroma pairs, so red follows luma. */
    private static byte[] frame(Camera.Size size, int luma) {
        // Example: a 640 x 480 preview needs 307,200 luma bytes plus 153,600 chroma bytes, 460,800
        // in all.
        byte[] frame = new byte[size.width * size.height * 3 / 2];
        Arrays.fill(frame, 0, size.width * size.height, (byte) luma);
        // 128 is zero chroma, so the derived colour is grey set by luma alone.
        Arrays.fill(frame, size.width * size.height, frame.length, (byte) 128);
        return frame;
    }

    private static boolean played(CreateSoundService service, String path) {
        // Goes through the timeline's private wrapper to reach the SoundPool that its shadow
        // records.
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(service.timeLineManager, "mSoundPool"), "pool");
        try {
            return shadowOf(pool).wasPathPlayed(path);
        } catch (RuntimeException playedMeanwhile) {
            // Any RuntimeException from the shadow counts as not played yet, so waitFor polls
            // again.
            return false;
        }
    }

    private Notification notification() {
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        return shadowOf(manager).getNotification(CreateSoundService.notificationId);
    }

    private void assertEndTime(Notification notification, int minutes) {
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String text = shadowOf(notification).getContentText().toString();
        // The previous minute is also accepted, since the minute can roll over between the service
        // setting its time and this check. Example: with 30 minutes, 21:59:59.9 then 22:00:00.1
        // gives "22:29" or "22:30".
        long now = System.currentTimeMillis();
        String end = format.format(new Date(now + minutes * 60000L));
        String endBefore = format.format(new Date(now - 60000L + minutes * 60000L));
        assertTrue(text, text.equals(app.getString(R.string.notification_msg, end))
                || text.equals(app.getString(R.string.notification_msg, endBefore)));
    }

    private static void confirm() {
        // Idling first lets the dialog show, and idling after the click lets its effects run.
        ShadowLooper.idleMainLooper();
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ShadowLooper.idleMainLooper();
    }
}

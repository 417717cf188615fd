/*
 * Robolectric tests for the heartbeat package's three screens: the timeline with its binaural
 * beat, the sine tone screen, and the camera pulse monitor. ShadowPcmTrack records the 16-bit
 * samples each AudioTrack writes in one static map, which setUp empties before every test. The
 * audio tests read that map and measure each channel's pitch with frequency(). The pulse test
 * builds synthetic YUV frames with frame(), passes them to the camera's preview callback on a
 * moving clock, and reads the view's centre pixel with centreColour().
 */
package net.velnebex.sleep.mujitosleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.hardware.Camera;
import android.media.AudioTrack;
import android.media.SoundPool;
import android.os.PowerManager;
import android.widget.TextView;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadows.ShadowAudioTrack;
import org.robolectric.shadows.ShadowPowerManager;

import java.io.File;
import java.util.Arrays;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;

import net.velnebex.sleep.mujitosleep.heartbeat.HeartBeatActivity;
import net.velnebex.sleep.mujitosleep.heartbeat.HeartRateMonitorActivity;
import net.velnebex.sleep.mujitosleep.heartbeat.HeartbeatView;
import net.velnebex.sleep.mujitosleep.heartbeat.R;
import net.velnebex.sleep.mujitosleep.heartbeat.SinActivity;
import net.velnebex.sleep.mujitosleep.heartbeat.sounds.BinauralBeatsManager;
import net.velnebex.sleep.mujitosleep.heartbeat.sounds.TimeLineManager;

/**
 * The heartbeat package's three screens. Its classes are instrumented so that their
 * System.currentTimeMillis follows Robolectric's clock, which the pulse test moves frame by frame.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = HeartbeatScreensTest.ShadowPcmTrack.class,
        instrumentedPackages = "net.velnebex.sleep.mujitosleep.heartbeat.")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class HeartbeatScreensTest {

    /**
     * The host's audio output: keeps the 16-bit samples last written to each track (Robolectric's
     * ShadowAudioTrack passes on byte writes only and drops short[] ones), and, as a device, returns
     * from a blocking write once its samples have played, whatever interrupts the writer.
     */
    @Implements(AudioTrack.class)
    public static class ShadowPcmTrack extends ShadowAudioTrack {
        /**
         * Each write replaces the track's previous entry, so only the latest buffer is kept. The
         * map is static, shared by all tracks and tests, and concurrent because play threads write
         * to it while the test thread reads it.
         */
        static final Map<AudioTrack, short[]> written = new ConcurrentHashMap<>();
        @RealObject private AudioTrack track;

        @Implementation
        protected int native_write_short(short[] data, int offset, int size, int format, boolean blocking) {
            // Copies just the written range, so the caller can reuse its buffer without changing
            // what the test reads.
            written.put(track, Arrays.copyOfRange(data, offset, offset + size));
            // Play time in nanoseconds for size interleaved samples: 88200 stereo samples at 44100
            // Hz give 88200 * 1e9 / 2 / 44100 = 1e9 ns, one second. Multiplying before dividing,
            // in long, keeps the sub-second part.
            long end = System.nanoTime() + size * 1000000000L / track.getChannelCount() / track.getSampleRate();
            boolean interrupted = false;
            // A non-blocking write returns at once. A blocking write sleeps in 1 ms steps until
            // the samples would have played, and an interrupt only gets noted rather than ending
            // the wait early.
            while (blocking && System.nanoTime() < end) {
                try {
                    Thread.sleep(1);
                } catch (InterruptedException e) {
                    interrupted = true;
                }
            }
            // Restores the interrupt flag after the full wait, so a writer that was interrupted
            // during the write still sees it once the write returns.
            if (interrupted) {
                Thread.currentThread().interrupt();
            }
            // Reports every requested sample as written.
            return size;
        }
    }

    @Before
    public void setUp() {
        ShadowPcmTrack.written.clear();
    }

    @Test
    public void startPlaysTheTimelineAndTheBinauralBeat() throws Exception {
        TestSupport.setUpHost();
        ActivityController<HeartBeatActivity> controller = Robolectric.buildActivity(HeartBeatActivity.class).setup();
        HeartBeatActivity activity = controller.get();
        // Taken before the click so the finally block can still stop the timeline if an assertion
        // fails.
        TimeLineManager timeline = getField(activity, "mTimeLineManager");
        activity.findViewById(R.id.btn_start).performClick();
        try {
            // The SoundPool lies one field deeper, in the timeline's mSoundPool object, under
            // "pool".
            final SoundPool pool = getField(getField(timeline, "mSoundPool"), "pool");
            final String kick = new File(activity.getFilesDir(), "assets/create/PERC/kick.ogg").getPath();
            // Both sounds start asynchronously, so the test polls until the kick sample has played
            // and a stereo track with differing channels is playing.
            TestSupport.waitFor(() -> shadowOf(pool).wasPathPlayed(kick) && stereoToneWritten());
            // The two channels carry the class's 880 and 886 Hz: a 6 Hz beat.
            AudioTrack track = null;
            // Picks a two-channel track; if there are several, the last one iterated wins.
            for (AudioTrack written : ShadowPcmTrack.written.keySet()) {
                if (written.getChannelCount() == 2) track = written;
            }
            short[] s = ShadowPcmTrack.written.get(track);
            // Sorted because the test does not fix which channel carries the lower tone.
            double[] tones = {frequency(track, s, 0), frequency(track, s, 1)};
            Arrays.sort(tones);
            assertEquals(880, tones[0], 1);
            assertEquals(886, tones[1], 1);

            // stop() releases the track only once its play thread has ended.
            BinauralBeatsManager binaural = getField(activity, "mBinauralBeatsManager");
            // Captured before stop() so the test can check that exact thread afterwards.
            Thread player = getField(binaural, "playThread");
            binaural.stop();
            // The thread must be dead as soon as stop() returns, so stop() waits for it rather
            // than just signalling it.
            assertFalse(player.isAlive());

            // Leaving by back stops the timeline too.
            activity.onBackPressed();
            controller.pause().stop().destroy();
            assertFalse(timeline.isPlaying());
        } finally {
            // Runs only if a failure left the timeline playing, and stops both sounds so their
            // threads don't outlive the test.
            if (timeline.isPlaying()) {
                ((BinauralBeatsManager) getField(activity, "mBinauralBeatsManager")).stop();
                timeline.stop();
            }
        }
    }

    /** A playing stereo track whose left and right tones differ. */
    private static boolean stereoToneWritten() {
        for (Map.Entry<AudioTrack, short[]> e : ShadowPcmTrack.written.entrySet()) {
            short[] s = e.getValue();
            // Walks left/right pairs; the channel-count check in the condition skips mono tracks
            // entirely.
            for (int i = 0; e.getKey().getChannelCount() == 2 && i < s.length; i += 2) {
                if (s[i] != s[i + 1]) {
                    // Returns on the first differing pair, so that track's play state decides the
                    // answer without checking any other track.
                    return e.getKey().getPlayState() == AudioTrack.PLAYSTATE_PLAYING;
                }
            }
        }
        return false;
    }

    @Test
    public void sinPlaysA400HzToneStopsAndQuits() {
        SinActivity activity = Robolectric.buildActivity(SinActivity.class).setup().get();
        activity.findViewById(R.id.button01).performClick();

        // setUp emptied the map, so the only entry is the track this screen just wrote.
        AudioTrack track = ShadowPcmTrack.written.keySet().iterator().next();
        assertEquals(AudioTrack.PLAYSTATE_PLAYING, track.getPlayState());
        short[] s = ShadowPcmTrack.written.get(track);
        int peak = 0;
        for (short sample : s) {
            peak = Math.max(peak, sample);
        }
        assertEquals(400, frequency(track, s, 0), 1);
        // A peak above 32000 means the tone runs close to the 16-bit limit of 32767.
        assertTrue(peak > 32000);

        activity.findViewById(R.id.button02).performClick();
        assertEquals(AudioTrack.PLAYSTATE_STOPPED, track.getPlayState());
        activity.findViewById(R.id.button03).performClick();
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
        assertTrue(activity.isFinishing());

        // Leaving a playing tone by back, not quit, releases its track too.
        ShadowPcmTrack.written.clear();
        ActivityController<SinActivity> again = Robolectric.buildActivity(SinActivity.class).setup();
        again.get().findViewById(R.id.button01).performClick();
        track = ShadowPcmTrack.written.keySet().iterator().next();
        again.get().onBackPressed();
        again.pause().stop().destroy();
        assertEquals(AudioTrack.STATE_UNINITIALIZED, track.getState());
    }

    /** One channel's frequency, from the rising zero crossings of the track's interleaved samples. */
    private static double frequency(AudioTrack track, short[] s, int channel) {
        // Samples are interleaved, so stepping by the channel count stays on one channel, and the
        // loop compares each sample with the previous one from the same channel.
        int step = track.getChannelCount();
        int first = -1, last = -1, rises = 0;
        for (int i = channel + step; i < s.length; i += step) {
            if (s[i - step] < 0 && s[i] >= 0) {
                if (first < 0) first = i;
                last = i;
                rises++;
            }
        }
        // Counts cycles between the first and last rising crossing, divided by the frames they
        // span. For example, 5 crossings 441 frames apart at 44100 Hz give 44100 * 4 / 441 = 400
        // Hz. With fewer than two crossings the result is NaN or infinite.
        return track.getSampleRate() * (rises - 1) / ((last - first) / (double) step);
    }

    @Test
    public void pulsingRedShowsBpmAndBeatsAndPauseReleasesTheCamera() throws Exception {
        // The host's camera lists its white balances; Robolectric's lists none.
        Camera host = Camera.open(0);
        // Set before the activity is built and opens the camera; released so the activity can open
        // it.
        host.getParameters().set("whitebalance-values", "auto,fluorescent");
        host.release();

        ActivityController<HeartRateMonitorActivity> controller =
                Robolectric.buildActivity(HeartRateMonitorActivity.class).setup();
        HeartRateMonitorActivity activity = controller.get();
        Object monitor = getField(activity, "mMonitor");
        Camera cam = getField(monitor, "cam");
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, cam.getParameters().getFlashMode());
        // Taken as the monitor's lock because it is the newest one made during setup.
        PowerManager.WakeLock wakeLock = ShadowPowerManager.getLatestWakeLock();
        assertTrue(wakeLock.isHeld());

        // A frame each 50 ms whose red level dips every 16th frame: 800 ms a beat, 75 bpm.
        HeartbeatView view = activity.findViewById(R.id.image);
        Set<Integer> colours = new HashSet<>();
        // 100 frames at 50 ms is 5 s. Dips fall on frames 0, 16, …, 96, 16 frames or 800 ms apart,
        // and 60000 / 800 = 75 bpm.
        for (int i = 0; i < 100; i++) {
            // Advances the shared clock before each frame, so the instrumented
            // System.currentTimeMillis sees 50 ms between frames.
            TestSupport.idleFor(50);
            shadowOf(cam).invokePreviewCallback(frame(i % 16 == 0 ? 120 : 140));
            ((ExecutorService) getField(monitor, "calcThread")).submit(() -> { }).get();
            colours.add(centreColour(view));
        }
        // Runs pending main-looper work so the bpm text is current.
        TestSupport.idleFor(0);
        assertEquals("75", ((TextView) activity.findViewById(R.id.text)).getText().toString());
        // Across the frames, the centre pixel takes exactly these two colours and no other.
        assertEquals(new HashSet<>(Arrays.asList(Color.RED, Color.GREEN)), colours);

        // Pausing alone must release the camera, turn the torch off and free the wake lock.
        controller.pause();
        assertTrue(shadowOf(cam).isReleased());
        assertEquals(Camera.Parameters.FLASH_MODE_OFF, cam.getParameters().getFlashMode());
        assertFalse(wakeLock.isHeld());
    }

    /** A 320x240 YUV420SP frame of one luma and neutral chroma. */
    private static byte[] frame(int luma) {
        // Y plane of 320 * 240 = 76800 bytes followed by 38400 interleaved chroma bytes, 115200 in
        // all. A chroma value of 128 means no colour, so luma alone sets the frame's level.
        byte[] frame = new byte[320 * 240 * 3 / 2];
        Arrays.fill(frame, 0, 320 * 240, (byte) luma);
        Arrays.fill(frame, 320 * 240, frame.length, (byte) 128);
        return frame;
    }

    private static int centreColour(HeartbeatView view) {
        // Needs a laid-out view with a nonzero size; NATIVE graphics mode makes the drawing
        // produce real pixels.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }
}

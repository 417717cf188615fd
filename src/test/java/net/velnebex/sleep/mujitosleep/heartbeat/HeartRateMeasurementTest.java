package net.velnebex.sleep.mujitosleep.heartbeat;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;
import static org.robolectric.util.ReflectionHelpers.getField;

import android.hardware.Camera;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The measurement's rules: a frame's red average, the smoothed dip that counts a beat, the median
 * interval that gives the rate. The package is instrumented so that the monitor's
 * System.currentTimeMillis follows Robolectric's clock, which each frame moves on 50 ms.
 */
@RunWith(RobolectricTestRunner.class)
@Config(instrumentedPackages = "net.velnebex.sleep.mujitosleep.heartbeat.")
public class HeartRateMeasurementTest {

    private final List<String> beats = Collections.synchronizedList(new ArrayList<String>());
    private final List<String> rates = Collections.synchronizedList(new ArrayList<String>());
    private volatile int frameNo;
    private HeartRateMonitor monitor;
    private Camera cam;

    @Test
    public void redAverageDecodesEachPixelFromItsLumaAndItsBlocksChroma() {
        // 4x4 pixels: luma 140, neutral chroma, so red is (140 - 16) * 1192 >> 10 = 144.
        byte[] frame = new byte[4 * 4 * 3 / 2];
        Arrays.fill(frame, (byte) 140);
        Arrays.fill(frame, 16, 24, (byte) 128);
        // Chroma rows hold V,U pairs, one a 2x2 block. Upper right block: V 28 drives red below 0.
        frame[16 + 2] = 28;
        // Lower left block: V 228 drives red past 255; its U must not count.
        frame[16 + 4] = (byte) 228;
        frame[16 + 5] = 0;
        // One of its pixels has luma 0, taken as 16: red is 100 * 1634 >> 10 = 159.
        frame[2 * 4] = 0;

        assertEquals((8 * 144 + 4 * 0 + 3 * 255 + 159) / 16,
                ImageProcessing.decodeYUV420SPtoRedAvg(frame, 4, 4));
    }

    @Test
    public void aDipInTheSmoothedRedCountsOneBeatAndBlackFramesAreSkipped() throws Exception {
        for (int i = 0; i < 90; i++) {
            // The red level dips at 12; the black frame (average 0) at 14 is skipped.
            feed(i == 12 ? 120 : i == 14 ? 0 : 140);
        }
        // The nine-frame window centres the dip six usable frames on, at 19; the next rises.
        assertEquals(Arrays.asList("19 beat", "20 rest"), beats);
        // One beat gives no interval, so no rate, even three seconds on.
        assertEquals(Collections.emptyList(), rates);
    }

    @Test
    public void theRateIsTheMedianIntervalFromThreeSecondsAfterTheFirstBeat() throws Exception {
        // Dips 1000, 700, 800 and 900 ms apart: beats at frames 16, 36, 50, 66 and 84.
        List<Integer> dips = Arrays.asList(10, 30, 44, 60, 78);
        for (int i = 0; i <= 86; i++) {
            feed(dips.contains(i) ? 120 : 140);
        }
        // From frame 76, 3 s after the first beat: the median of 1000, 700, 800 is 800 ms.
        assertEquals("76 75", rates.get(0));
        assertEquals("83 75", rates.get(7));
        // With 900 added, the middle pair 800 and 900 gives 850 ms: 70.6 rounds to 71.
        assertEquals(Arrays.asList("84 71", "85 71", "86 71"), rates.subList(8, rates.size()));
    }

    @Test
    public void aNewMeasurementAfterAPauseStartsFromNoBeat() throws Exception {
        for (int i = 0; i <= 40; i++) {
            feed(i == 10 || i == 30 ? 120 : 140);
        }
        // The screen pauses for ten seconds, then measures with a new monitor.
        monitor.onPause();
        ShadowSystemClock.advanceBy(Duration.ofSeconds(10));
        rates.clear();
        frameNo = 0;
        setUp();
        for (int i = 0; i <= 76; i++) {
            feed(i == 10 || i == 30 ? 120 : 140);
        }
        // Beats at 16 and 36, 1000 ms apart; the rate from 76, 3 s after the first: 60.
        assertEquals(Arrays.asList("76 60"), rates);
    }

    @Before
    public void setUp() {
        // The host's camera lists its white balances; Robolectric's lists none.
        Camera host = Camera.open(0);
        host.getParameters().set("whitebalance-values", "auto,fluorescent");
        host.release();

        monitor = new HeartRateMonitor(RuntimeEnvironment.getApplication());
        monitor.setHeartRateMonitorCallback(new HeartRateMonitor.HeartRateMonitorCallback() {
            @Override
            public void onBeatChanged(boolean onBeat) {
                beats.add(frameNo + (onBeat ? " beat" : " rest"));
            }

            @Override
            public void updateHeartRate(int heartRate) {
                rates.add(frameNo + " " + heartRate);
            }
        });
        monitor.start();
        cam = getField(monitor, "cam");
    }

    @After
    public void tearDown() {
        monitor.onPause();
    }

    /** Hands the camera's next frame, 50 ms on, of one luma, and waits until it is processed. */
    private void feed(int luma) throws Exception {
        ShadowSystemClock.advanceBy(Duration.ofMillis(50));
        byte[] frame = new byte[320 * 240 * 3 / 2];
        Arrays.fill(frame, 0, 320 * 240, (byte) luma);
        Arrays.fill(frame, 320 * 240, frame.length, (byte) 128);
        shadowOf(cam).invokePreviewCallback(frame);
        monitor.calcThread.submit(new Runnable() {
            @Override
            public void run() {
            }
        }).get();
        frameNo++;
    }
}

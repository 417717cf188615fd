/*
 * Estimates heart rate from camera frames taken with the torch on. Each preview frame is copied
 * into a CalcTask that runs on a single-thread executor. The task reduces the frame to its average
 * red value and smooths the last nine averages with a sine-weighted mean. A dip in the smoothed
 * series marks a beat, which flips the GREEN/RED state sent to onBeatChanged, and the median gap
 * between beats becomes the rate sent to updateHeartRate. start must run before any frames arrive,
 * and onPause undoes it.
 */
package net.velnebex.sleep.mujitosleep.heartbeat;

import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.SurfaceTexture;
import android.hardware.Camera;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.atomic.AtomicBoolean;

public class HeartRateMonitor {

    public static interface HeartRateMonitorCallback {

        public void onBeatChanged(boolean onBeat);

        public void updateHeartRate(int heartRate);

    }

    class CalcTask implements Runnable {

        private final byte[] data;
        private final long endTime;

        CalcTask(byte[] data) {
            // The frame is copied so the task works on the bytes as they were when the callback
            // fired, whatever later happens to the passed array.
            this.data = data.clone();
            this.endTime = System.currentTimeMillis();
        }

        @Override
        public void run() {
            if (data == null) {
                throw new NullPointerException();
            }
            if (previewSize == null) {
                throw new NullPointerException();
            }
            // Drops the frame if processing is already set; the flag is static and so shared by
            // every monitor, and both returns below clear it again.
            if (!processing.compareAndSet(false, true)) {
                return;
            }
            int width = previewSize.width;
            int height = previewSize.height;

            int imgAvg = ImageProcessing.decodeYUV420SPtoRedAvg(data, width, height);

            // 真っ黒・真っ赤に振り切れたフレームは無視する
            if (imgAvg == 0 || imgAvg == 255) {
                processing.set(false);
                return;
            }

            // Until nine averages are queued, calcSWMVA returns 0 and nothing reaches swmAvgList;
            // after that it drops the oldest each time, so every later frame yields a value.
            avgList.add(imgAvg);
            double avgSWAM = calcSWMVA();

            boolean rollingPeek = false;
            if (avgSWAM > 0) {
                swmAvgList.add(avgSWAM);
                // With four smoothed values, the three oldest are tested for a local minimum, e.g.
                // 120.4, 119.8, 120.1; the oldest is then removed, so the newest value is never
                // part of the test.
                if (swmAvgList.size() > 3) {
                    rollingPeek = swmAvgList.get(0) > swmAvgList.get(1) && swmAvgList.get(1) < swmAvgList.get(2);
                    swmAvgList.remove(0);
                }
            }

            TYPE newType = currentType;
            if (rollingPeek) {
                newType = TYPE.RED;
                // A beat is counted only on the GREEN to RED change, so a dip that holds over
                // several frames counts once; the first beat restarts startTime.
                if (newType != currentType) {
                    if (beats == 0) {
                        startTime = System.currentTimeMillis();
                    }
                    if(prevBeatTime != 0){
                        beatsIntervalList.add(System.currentTimeMillis() - prevBeatTime);
                    }
                    beats++;
                    prevBeatTime = System.currentTimeMillis();
                }
            } else {
                newType = TYPE.GREEN;
            }

            if (newType != currentType) {
                currentType = newType;
                onBeat(TYPE.RED == currentType);
            }


            long endTime = System.currentTimeMillis();
            double totalTimeInSecs = (endTime - startTime) / 1000d;
            // A rate is reported only once at least three seconds have passed since startTime, and
            // only once an interval has been measured.
            if (totalTimeInSecs >= 3) {

                // Example: gaps of 800, 900 and 1000 ms give a median of 900, and 1000 / 900 * 60
                // = 66.67 rounds to 67 beats per minute.
                double beatsInterVarMedian = calcBeatsInterValMedian();

                int beatsPerMinute = (int) Math.round(1000 / beatsInterVarMedian * 60);
                if (beatsInterVarMedian > 0) {
                    updateHeartRate(beatsPerMinute);
                }

            }
            processing.set(false);

        }

    }

    public enum TYPE {
        GREEN, RED
    };

    private static final int averageArraySize = 9;
    private static final int beatsWindowSize = 5;
    private static final AtomicBoolean processing = new AtomicBoolean(false);
    private SurfaceTexture texture;

    /**
     * currentType, beats, startTime and prevBeatTime are static, shared between instances; start
     * resets them, so each measurement begins with no beat.
     */
    private static TYPE currentType = TYPE.GREEN;

    private static final String TAG = "HeartRateMonitor";
    private Context mContext;
    private Camera.Size previewSize;

    private Camera cam = null;
    private HeartRateMonitorCallback mCallback;
    private static double beats = 0;
    private static long startTime = 0;
    private static long prevBeatTime = 0;

	/* Recording any number of measured data points */

    // red average per frame
    private List<Integer> avgList = Collections.synchronizedList(new ArrayList<Integer>());
    // rgb seamless moving average
    private List<Double> swmAvgList = Collections.synchronizedList(new ArrayList<Double>());
    /**
     * Millisecond gaps between beats; nothing here clears it, so the median covers every gap since
     * the monitor was created.
     */
    private List<Long> beatsIntervalList = Collections.synchronizedList(new ArrayList<Long>());
    private List<Integer> beatsList = Collections.synchronizedList(new ArrayList<Integer>());


    /**
     * Made anew on each start, because onPause calls shutdownNow on the previous pool.
     */
    ExecutorService calcThread;

    public HeartRateMonitor(Context context) {
        mContext = context.getApplicationContext();
    }

    private double calcBeatSwma() {
        double sumData = 0;
        if (beatsList.size() < beatsWindowSize) {
            for (int beats : beatsList) {
                sumData += beats;
            }
            return sumData / avgList.size();

        } else {
            double sumSin = 0;
            for (int i = 0; i < beatsWindowSize; i++) {
                sumSin += Math.sin((i + 1) * (Math.PI / 6));
                sumData += beatsList.get(i) * Math.sin((i + 1) * (Math.PI / 6));
            }

            double result = sumData / sumSin;

            beatsList.remove(0);

            return result;
        }
    }

    /**
     * Sorts a copy so the shared list keeps its order; empty gives 0, and with an even count the
     * two middle values are averaged, e.g. 800 and 1000 give 900.
     */
    private double calcBeatsInterValMedian() {
        List<Long> listTmp = new ArrayList<>(beatsIntervalList);
        Collections.sort(listTmp);
        double median = 0;
        if (listTmp.isEmpty()) {
            return median;
        }

        if (listTmp.size() % 2 == 0) {
            median = (listTmp.get(listTmp.size() / 2) + listTmp.get(listTmp.size() / 2 - 1)) / 2.0;
        } else {
            median = listTmp.get(listTmp.size() / 2);
        }

        return median;
    }

    /**
     * Weights the nine oldest averages by sin(k·π/10) for k = 1..9, a bell rising from about 0.309
     * to 1 at the fifth entry and back, summing to about 6.314, so nine averages of 100 yield 100.
     */
    private double calcSWMVA() {
        double ret = 0;
        // 設定する数に到達してない場合は計算しない
        if (avgList.size() >= averageArraySize) {
            double sumData = 0;
            double sumSin = 0;
            for (int i = 0; i < averageArraySize; i++) {
                sumSin += Math.sin((i + 1) * (Math.PI / 10));
                sumData += avgList.get(i) * Math.sin((i + 1) * (Math.PI / 10));
            }

            ret = sumData / sumSin;

            avgList.remove(0);
            return ret;

        } else {
            return ret;
        }
    }


    /**
     * Keeps the range with the highest maximum rate; on a tie the earlier range stays.
     */
    private static int[] getBestPreviewFPS(
            final Camera.Parameters cameraParameters) {

        int[] result = null;

        for (int[] fpsRange : cameraParameters.getSupportedPreviewFpsRange()) {
            if (result == null) {
                result = fpsRange;
            } else {
                if (result[1] < fpsRange[1]) {
                    result = fpsRange;
                }
            }
        }

        return result;
    }

    /**
     * Picks the smallest pixel area, so each frame has the fewest pixels to decode; e.g. 176x144
     * (25344) wins over 320x240 (76800), and ties keep the earlier size.
     */
    private static Camera.Size getSmallestPreviewSize(
            final Camera.Parameters cameraParameters) {

        Camera.Size result = null;

        for (final Camera.Size size : cameraParameters.getSupportedPreviewSizes()) {
            if (result == null) {
                result = size;
            } else {
                final int resultArea = result.width * result.height;
                final int newArea = size.width * size.height;

                if (newArea < resultArea) {
                    result = size;
                }
            }
        }

        return result;
    }

    private void onBeat(boolean on_beat) {
        if (mCallback != null) {
            mCallback.onBeatChanged(on_beat);
        }
    }

    private void updateHeartRate(int heartRate) {
        if (mCallback != null) {
            mCallback.updateHeartRate(heartRate);
        }
    }

    private Camera.PreviewCallback previewCallback = new Camera.PreviewCallback() {

        @Override
        public void onPreviewFrame(byte[] data, Camera cam) {

            calcThread.execute(new CalcTask(data));

        }

    };

    public boolean isSupportFlashRight() {
        return mContext.getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * The executor stops first, so queued frames are dropped before the camera is released, and
     * the torch goes off before the preview stops; setting cam to null makes a second call do
     * nothing.
     */
    public void onPause() {

        if (cam != null) {

            calcThread.shutdownNow();

            Camera.Parameters parameters = cam.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_OFF);

            cam.setParameters(parameters);
            cam.stopPreview();
            cam.setPreviewCallback(null);
            if (texture != null) {
                texture.release();
            }
            cam.release();
            cam = null;
        }

    }

    public void setHeartRateMonitorCallback(HeartRateMonitorCallback cb) {
        mCallback = cb;
    }

    public void start() {

        calcThread = Executors.newFixedThreadPool(1);

        try {
            cam = Camera.open(0);
            Camera.Parameters parameters = cam.getParameters();
            parameters.setFlashMode(Camera.Parameters.FLASH_MODE_TORCH);

            previewSize = getSmallestPreviewSize(parameters);

            parameters.setPreviewSize(previewSize.width, previewSize.height);

            int[] fps = getBestPreviewFPS(parameters);

            parameters.setPreviewFpsRange(fps[0], fps[1]);

            if (parameters.getSupportedFocusModes().contains(
                    Camera.Parameters.FOCUS_MODE_MACRO)) {
                parameters.setFocusMode(Camera.Parameters.FOCUS_MODE_MACRO);
            }

            List<String> supportedWhiteBalance = parameters
                    .getSupportedWhiteBalance();

            if (supportedWhiteBalance
                    .contains(Camera.Parameters.WHITE_BALANCE_FLUORESCENT)) {
                parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_FLUORESCENT);
            } else {
                parameters.setWhiteBalance(Camera.Parameters.WHITE_BALANCE_AUTO);
            }

            cam.setParameters(parameters);


            // Camera preview needs a target before startPreview, so an off-screen SurfaceTexture
            // is attached; nothing is drawn on screen.
            texture = new SurfaceTexture(0);

            try {
                cam.setPreviewTexture(texture);
            } catch (IOException e) {
            }

            cam.setPreviewCallback(previewCallback);

            cam.startPreview();

        } catch (Exception e) {

        }

        // This reset comes after the try block, so it runs even when camera setup threw.
        startTime = System.currentTimeMillis();
        currentType = TYPE.GREEN;
        beats = 0;
        prevBeatTime = 0;
    }

}

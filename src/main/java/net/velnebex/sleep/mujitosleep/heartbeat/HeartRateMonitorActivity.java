/*
 * Shows a live heart rate by tying a HeartRateMonitor and a screen wake lock to the resume and
 * pause cycle. Beat flips go to the HeartbeatView and rates go to the TextView.
 */
package net.velnebex.sleep.mujitosleep.heartbeat;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.widget.TextView;

public class HeartRateMonitorActivity extends Activity {

    /**
     * Acquired in onResume and released in onPause, so each release follows an acquire; the full
     * wake lock keeps the screen on while measuring.
     */
    private static PowerManager.WakeLock wakeLock = null;

    private HeartRateMonitor mMonitor;
    Handler mHandler;

    /**
     * Static, so the callback reaches the views from the most recent onCreate.
     */
    static HeartbeatView image = null;
    static TextView text = null;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.main);

        mHandler = new Handler();
        image = (HeartbeatView) findViewById(R.id.image);
        text = (TextView) findViewById(R.id.text);
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);

        wakeLock = pm.newWakeLock(PowerManager.FULL_WAKE_LOCK, "DoNotDimScreen");

        mMonitor = new HeartRateMonitor(getApplicationContext());
        // The monitor calls back from its calculation thread; the rate is posted through mHandler,
        // made in onCreate on the main thread, while the beat flag goes straight to the view.
        mMonitor.setHeartRateMonitorCallback(new HeartRateMonitor.HeartRateMonitorCallback() {

            @Override
            public void onBeatChanged(boolean onBeat) {
                image.updateBeat(onBeat);
            }

            @Override
            public void updateHeartRate(final int heartRate) {
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        text.setText(Integer.toString(heartRate));
                    }
                });
            }
        });
    }

    @Override
    public void onPause() {
        super.onPause();

        wakeLock.release();

        mMonitor.onPause();
    }


    @Override
    public void onResume() {
        super.onResume();

        wakeLock.acquire();

        mMonitor.start();
    }


}

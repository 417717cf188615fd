/*
 * Receives readings from HeartRateMonitor for the create screen. Each bpm is stored on the
 * activity and shown in the debug text view; beat changes are ignored.
 */
package net.velnebex.sleep.mujitosleep;

import android.widget.TextView;

import net.velnebex.sleep.mujitosleep.heartbeat.HeartRateMonitor;

final class HeartRateCallback implements HeartRateMonitor.HeartRateMonitorCallback {

    final CreateActivity activity;

    HeartRateCallback(CreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void updateHeartRate(int bpm) {
        // UI更新のために取得したい。
        activity.bpm = bpm;

        // ProgressTask reads the latest bpm when the bar reaches its maximum.
        final TextView textView = (TextView) activity.findViewById(R.id.debug_bpm_disp);
        // Posting through the view's handler runs the text update on the thread that owns the
        // view.
        textView.getHandler().post(new UpdateBpmTask(this, textView));

    }

    @Override
    public void onBeatChanged(boolean beat) {

    }
}

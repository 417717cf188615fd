package net.velnebex.sleep.mujitosleep;

import android.widget.TextView;

final class UpdateBpmTask implements Runnable {
    final HeartRateCallback callback;
    final TextView view;

    UpdateBpmTask(HeartRateCallback callback, TextView view) {
        this.callback = callback;
        this.view = view;
    }

    @Override
    public void run() {
        // Reads retryCount at run time, so it shows the newest bpm rather than the value at post
        // time.
        view.setText("" + callback.activity.retryCount);
    }
}

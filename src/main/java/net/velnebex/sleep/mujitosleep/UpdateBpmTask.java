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
        // Reads bpm at run time, so it shows the newest value rather than the one at post time.
        view.setText("" + callback.activity.bpm);
    }
}

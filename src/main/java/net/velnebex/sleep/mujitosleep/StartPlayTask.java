/*
 * Runs on the create screen's handler. It opens CreatePlayActivity with the bpm received from Wear
 * as the "bpm" extra, then finishes the create screen, as ProgressTask does for on-phone readings.
 */
package net.velnebex.sleep.mujitosleep;

import android.content.Intent;

final class StartPlayTask implements Runnable {
    final HeartRateDataListener listener;
    final int bpm;

    StartPlayTask(HeartRateDataListener listener, int bpm) {
        this.listener = listener;
        this.bpm = bpm;
    }

    @Override
    public void run() {
        Intent intent = new Intent(listener.activity.getApplicationContext(), CreatePlayActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);

        intent.putExtra("bpm", bpm);

        listener.activity.startActivity(intent);
        listener.activity.finish();
    }
}

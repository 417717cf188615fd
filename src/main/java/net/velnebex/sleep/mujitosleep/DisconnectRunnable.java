/*
 * Runnable that first removes MainActivity's wearable data listener and then drops the wearable
 * connection, both through the activity's wearableUtil.
 */
package net.velnebex.sleep.mujitosleep;

final class DisconnectRunnable implements Runnable {
    final MainActivity activity;

    DisconnectRunnable(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void run() {
        this.activity.wearableUtil.removeDataListener(this.activity.dataListener);
        this.activity.wearableUtil.dissConnect();
    }
}

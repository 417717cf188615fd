/*
 * Runnable that first removes the activity's data listener from its wearable helper and then calls
 * dissConnect on that helper.
 */
package net.velnebex.sleep.mujitosleep;

final class CreatePlayDisconnectRunnable implements Runnable {
    final CreatePlayActivity activity;

    CreatePlayDisconnectRunnable(CreatePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        activity.wearableUtil.removeDataListener(activity.dataListener);
        activity.wearableUtil.dissConnect();
    }
}

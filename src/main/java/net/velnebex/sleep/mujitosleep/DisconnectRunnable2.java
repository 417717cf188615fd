package net.velnebex.sleep.mujitosleep;

final class DisconnectRunnable2 implements Runnable {
    final CreatePlayActivity activity;

    DisconnectRunnable2(CreatePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void run() {
        // The data listener is detached before the connection is closed; keep this order.
        activity.wearableUtil.removeDataListener(activity.dataListener);
        activity.wearableUtil.dissConnect();
    }
}

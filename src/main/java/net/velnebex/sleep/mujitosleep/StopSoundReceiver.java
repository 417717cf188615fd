/*
 * Listens for the sound-stop notify action and, when it arrives, passes the create screen's root
 * container to CreateActivity.uncheckAll; any other action is ignored.
 */
package net.velnebex.sleep.mujitosleep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * サウンド停止の通知を受けるレシーバです
 */
final class StopSoundReceiver extends BroadcastReceiver {

    final CreateActivity activity;

    StopSoundReceiver(CreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();

        if ("net.velnebex.sleep.goodsleep.sound.stop.notify".equals(action)) {
            // uncheckAll receives root_container as its view.
            CreateActivity.uncheckAll(activity, activity.findViewById(R.id.root_container));
        }

    }

}

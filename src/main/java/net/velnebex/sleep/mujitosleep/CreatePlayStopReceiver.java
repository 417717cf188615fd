/*
 * Receiver tied to one activity: on the sound-stop notify action it calls setCheckedRecursively
 * with the root container and false, and other actions do nothing.
 */
package net.velnebex.sleep.mujitosleep;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class CreatePlayStopReceiver extends BroadcastReceiver {
    final CreatePlayActivity activity;

    CreatePlayStopReceiver(CreatePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The constant comes first, so a null action just fails the match.
        if ("net.velnebex.sleep.goodsleep.sound.stop.notify".equals(intent.getAction())) {
            activity.setCheckedRecursively(activity.findViewById(R.id.root_container), false);
        }
    }
}

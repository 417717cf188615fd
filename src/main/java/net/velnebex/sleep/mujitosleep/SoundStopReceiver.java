/*
 * Receiver for the stop-notice broadcast that unchecks MainActivity's current pager page, logo
 * flipper, info button and create button. Any other action is ignored.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Fragment;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

final class SoundStopReceiver extends BroadcastReceiver {
    final MainActivity activity;

    SoundStopReceiver(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onReceive(Context context, Intent intent) {
        // The constant is on the left, so a null action compares as false instead of throwing.
        if ("net.velnebex.sleep.goodsleep.sound.stop.notify".equals(intent.getAction())) {
            // The tag is "android:switcher:", the pager's id and the current page index.
            Fragment page = this.activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + this.activity.pager.getCurrentItem());
            this.activity.setCheckedRecursively(page.getView(), false);
            this.activity.setCheckedRecursively(this.activity.logoFlipper, false);
            this.activity.setCheckedRecursively(this.activity.findViewById(R.id.btn_info), false);
            this.activity.setCheckedRecursively(this.activity.findViewById(R.id.btn_create), false);
        }
    }
}

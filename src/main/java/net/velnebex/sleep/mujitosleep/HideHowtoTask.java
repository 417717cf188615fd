/*
 * Removes the HOWTO page from the tutorial's howto container if it is still there, then clears the
 * tutorial's hideTask so onPause has nothing to cancel.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Fragment;

final class HideHowtoTask implements Runnable {
    final TutorialFragment fragment;

    HideHowtoTask(TutorialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void run() {
        Fragment howto = fragment.getFragmentManager().findFragmentById(R.id.howto_container);
        if (howto != null) {
            fragment.getFragmentManager().beginTransaction().remove(howto).commitAllowingStateLoss();
        }
        // 一度破棄した後なので、nullにします。
        fragment.hideTask = null;
    }
}

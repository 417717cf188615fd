/*
 * Click listener that alternates between putting a new timer fragment into the timer container and
 * removing that same fragment, using a flag to track which step comes next.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Fragment;
import android.view.View;

final class TimerFragmentToggleListener implements View.OnClickListener {
    final CreatePlayActivity activity;
    /**
     * Changes only through this listener's clicks; it is never compared with what the fragment
     * manager actually holds.
     */
    private boolean timerOpen;
    private Fragment timerFragment;

    TimerFragmentToggleListener(CreatePlayActivity activity) {
        this.activity = activity;
        timerOpen = false;
        timerFragment = null;
    }

    @Override
    public final void onClick(View v) {
        if (timerOpen) {
            timerOpen = false;
            activity.getFragmentManager().beginTransaction()
                    .remove(timerFragment)
                    .commit();
        } else {
            timerOpen = true;
            timerFragment = TimerControlFragment.newInstance();
            activity.getFragmentManager().beginTransaction()
                    .replace(R.id.timer_container, timerFragment)
                    .commit();
        }
    }
}

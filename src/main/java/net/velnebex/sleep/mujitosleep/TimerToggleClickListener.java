/*
 * Click handler that alternates between putting a new TimerControlFragment into the timer
 * container and removing that same fragment, tracking which step comes next with its own flag.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Fragment;
import android.view.View;

final class TimerToggleClickListener implements View.OnClickListener {
    final MainActivity activity;
    /**
     * The flag reflects only this listener's own transactions, not what the fragment manager
     * currently holds.
     */
    private boolean timerShown;
    private Fragment timerFragment;

    TimerToggleClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
        this.timerShown = false;
        this.timerFragment = null;
    }

    @Override
    public final void onClick(View view) {
        if (this.timerShown) {
            this.timerShown = false;
            // The fragment removed is the one this listener added, kept in timerFragment.
            this.activity.getFragmentManager().beginTransaction().remove(this.timerFragment).commit();
            return;
        }
        this.timerShown = true;
        // A fresh fragment is made each time the panel is shown, so no timer panel state carries
        // over.
        this.timerFragment = TimerControlFragment.newInstance();
        this.activity.getFragmentManager().beginTransaction().replace(R.id.timer_container, this.timerFragment).commit();
    }
}

/*
 * Forwards a timer button click to the host activity as the number in the button's tag; a tag "30"
 * gives onTimerSelected(30). Nothing happens when the fragment is detached or its activity is not
 * a TimerHost.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Activity;
import android.view.View;

final class TimerClickListener implements View.OnClickListener {
    final TimerControlFragment fragment;

    TimerClickListener(TimerControlFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        Activity activity = fragment.getActivity();
        if (activity != null && activity instanceof TimerControlFragment.TimerHost) {
            ((TimerControlFragment.TimerHost) activity).onTimerSelected(Integer.parseInt(v.getTag().toString()));
        }
    }
}

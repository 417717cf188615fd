/*
 * Turns mostly vertical flings into clicks on the timer toggle button: a downward fling when a
 * timer fragment is present, or an upward one when none is.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Fragment;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class TimerToggleFlingListener extends GestureDetector.SimpleOnGestureListener {
    final CreatePlayActivity activity;

    TimerToggleFlingListener(CreatePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                           float velocityY) {
        // Stays true for any vertical fling, whether or not a click is made.
        boolean result = true;
        // E.g. velocityX 200 and velocityY -900 count as vertical and upward, so with an empty
        // container the button is clicked; equal magnitudes go to the superclass, whose onFling
        // returns false.
        if (Math.abs(velocityX) < Math.abs(velocityY)) {
            Fragment timerContainer = activity.getFragmentManager().findFragmentById(R.id.timer_container);
            if (velocityY > 0.0F && timerContainer != null) {
                activity.findViewById(R.id.timer_toggle_btn).callOnClick();
            } else if (velocityY < 0.0F && timerContainer == null) {
                activity.findViewById(R.id.timer_toggle_btn).callOnClick();
            }
        } else {
            result = super.onFling(e1, e2, velocityX, velocityY);
        }
        return result;
    }
}

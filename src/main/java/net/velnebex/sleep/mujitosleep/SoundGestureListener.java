/*
 * Gesture handler for a sound page. A mostly vertical fling clicks the timer toggle button: a
 * downward fling closes the timer panel when it is shown, and an upward fling opens it when it is
 * hidden. Other flings get the default handling.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Fragment;
import android.view.GestureDetector;
import android.view.MotionEvent;

final class SoundGestureListener extends GestureDetector.SimpleOnGestureListener {
    final SoundDetailFragment fragment;

    SoundGestureListener(SoundDetailFragment soundDetailFragment) {
        this.fragment = soundDetailFragment;
    }

    @Override
    public final boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        // Example: velocityX 100 and velocityY -900 counts as vertical; the negative Y means
        // upward, so the panel opens if the timer container is empty.
        if (Math.abs(velocityX) < Math.abs(velocityY)) {
            Fragment timerFragment = this.fragment.getFragmentManager().findFragmentById(R.id.timer_container);
            if (velocityY > 0.0f && timerFragment != null) {
                this.fragment.getActivity().findViewById(R.id.timer_toggle_btn).callOnClick();
            } else if (velocityY < 0.0f && timerFragment == null) {
                this.fragment.getActivity().findViewById(R.id.timer_toggle_btn).callOnClick();
            }
            // Any vertical fling is reported as consumed, even when no click was made.
            return true;
        }
        return super.onFling(e1, e2, velocityX, velocityY);
    }
}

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
    public final boolean onFling(MotionEvent motionEvent, MotionEvent motionEvent2, float f, float f2) {
        // Takes only mostly vertical flings. Horizontal ones go to the default handler, which
        // reports them as not handled.
        if (Math.abs(f) < Math.abs(f2)) {
            Fragment findFragmentById = this.fragment.getFragmentManager().findFragmentById(R.id.timer_container);
            // Downward velocity closes a shown timer and upward opens a hidden one, both through
            // the toggle button. Every vertical fling is consumed.
            if (f2 > 0.0f && findFragmentById != null) {
                this.fragment.getActivity().findViewById(R.id.timer_toggle_btn).callOnClick();
            } else if (f2 < 0.0f && findFragmentById == null) {
                this.fragment.getActivity().findViewById(R.id.timer_toggle_btn).callOnClick();
            }
            return true;
        }
        return super.onFling(motionEvent, motionEvent2, f, f2);
    }
}

package net.velnebex.sleep.mujitosleep;

import android.view.MotionEvent;
import android.view.View;

/**
 * Sends every touch on a sound page to the fragment's gesture detector and returns its result, so
 * a touch the detector consumes is reported as handled.
 */
final class SoundItemTouchListener implements View.OnTouchListener {
    final SoundDetailFragment fragment;

    SoundItemTouchListener(SoundDetailFragment soundDetailFragment) {
        this.fragment = soundDetailFragment;
    }

    @Override
    public final boolean onTouch(View view, MotionEvent motionEvent) {
        return this.fragment.gestureDetector.onTouchEvent(motionEvent);
    }
}

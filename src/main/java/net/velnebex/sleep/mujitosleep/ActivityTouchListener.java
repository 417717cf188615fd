/*
 * Passes every touch event on the view straight to the activity's gesture detector and returns its
 * result as the consumed flag.
 */
package net.velnebex.sleep.mujitosleep;

import android.view.MotionEvent;
import android.view.View;

final class ActivityTouchListener implements View.OnTouchListener {
    final CreatePlayActivity activity;

    ActivityTouchListener(CreatePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final boolean onTouch(View v, MotionEvent event) {
        return activity.gestureDetector.onTouchEvent(event);
    }
}

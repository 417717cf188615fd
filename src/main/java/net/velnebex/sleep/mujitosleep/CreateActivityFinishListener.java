/*
 * Click handler that closes the CreateActivity it was built with by calling finish() on it when
 * the tapped view fires.
 */
package net.velnebex.sleep.mujitosleep;

import android.view.View;

final class CreateActivityFinishListener implements View.OnClickListener {
    final CreateActivity activity;

    CreateActivityFinishListener(CreateActivity createActivity) {
        this.activity = createActivity;
    }

    @Override
    public final void onClick(View view) {
        this.activity.finish();
    }
}

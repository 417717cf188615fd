package net.velnebex.sleep.mujitosleep;

import android.view.View;

final class ToggleOnClickListener implements View.OnClickListener {
    final CreatePlayActivity activity;

    ToggleOnClickListener(CreatePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Passes true; the off listener calls the same method with false.
        CreatePlayActivity.showFinishDialog(activity, true);
    }
}

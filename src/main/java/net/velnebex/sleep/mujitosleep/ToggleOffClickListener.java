package net.velnebex.sleep.mujitosleep;

import android.view.View;

final class ToggleOffClickListener implements View.OnClickListener {
    final CreatePlayActivity activity;

    ToggleOffClickListener(CreatePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Passes false; the on listener calls the same method with true.
        CreatePlayActivity.showFinishDialog(activity, false);
    }
}

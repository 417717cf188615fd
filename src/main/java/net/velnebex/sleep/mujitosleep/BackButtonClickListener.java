package net.velnebex.sleep.mujitosleep;

import android.view.View;

final class BackButtonClickListener implements View.OnClickListener {
    final CreatePlayActivity activity;

    BackButtonClickListener(CreatePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Passes false; the re-create button's listener calls the same method with true.
        activity.showDialog(false);
    }
}

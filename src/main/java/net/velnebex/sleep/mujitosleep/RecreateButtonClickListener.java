package net.velnebex.sleep.mujitosleep;

import android.view.View;

final class RecreateButtonClickListener implements View.OnClickListener {
    final CreatePlayActivity activity;

    RecreateButtonClickListener(CreatePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        // Passes true; the back button's listener calls the same method with false.
        activity.showDialog(true);
    }
}

/*
 * Click handler on the main screen that opens CreateActivity and then asks SoundService to stop
 * any playing sound.
 */
package net.velnebex.sleep.mujitosleep;

import android.content.Intent;
import android.view.View;

final class CreateButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    CreateButtonClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        Intent intent = new Intent(this.activity.getApplicationContext(), CreateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        this.activity.startActivity(intent);
        // The stop request goes out after the launch and uses stopSound, which always sets the
        // stop-notify extra to true.
        SoundCommands.stopSound(this.activity.getApplicationContext());
    }
}

/*
 * Toggles playback from a checkable play button. Its checked state is flipped recursively, then
 * the new state decides whether the sound service starts, with the activity's timeline seed and
 * timer minutes, or stops.
 */
package net.velnebex.sleep.mujitosleep;

import android.view.View;
import android.widget.Checkable;

final class PlayButtonClickListener implements View.OnClickListener {

    final CreatePlayActivity activity;

    PlayButtonClickListener(CreatePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        // View 自体の状態を変更
        activity.setCheckedRecursively(v, !((Checkable) v).isChecked());

        if (((Checkable) v).isChecked()) {
            SoundServiceController.startSoundService(activity, activity.timeLineSeed, activity.timerMinutes);
        } else {
            SoundServiceController.stopSoundService(activity);
        }

    }
}

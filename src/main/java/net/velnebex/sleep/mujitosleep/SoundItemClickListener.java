/*
 * Click handler on a sound page's root that toggles its checked state and copies that state to the
 * logo container's children and to the info and create buttons. When checked it starts the page's
 * sound with a timer value; otherwise it stops playback with the notify flag off.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import net.velnebex.sleep.mujitosleep.appshare.SoundInfo;

final class SoundItemClickListener implements View.OnClickListener {
    final SoundDetailFragment fragment;
    final int containerId;
    final SoundInfo info;

    SoundItemClickListener(SoundDetailFragment soundDetailFragment, int containerId, SoundInfo soundInfo) {
        this.fragment = soundDetailFragment;
        this.containerId = containerId;
        this.info = soundInfo;
    }

    @Override
    public final void onClick(View view) {
        // The clicked view must be Checkable, or this cast throws.
        Checkable checkable = (Checkable) view;
        checkable.toggle();
        // containerId comes from the fragment arguments and is the logo container.
        ViewGroup viewGroup = (ViewGroup) this.fragment.getActivity().findViewById(this.containerId);
        for (int i = 0; i < viewGroup.getChildCount(); i++) {
            // Only the container's children are updated, not the container view itself.
            this.fragment.setCheckedRecursively(viewGroup.getChildAt(i), checkable.isChecked());
        }
        this.fragment.setCheckedRecursively(this.fragment.getActivity().findViewById(R.id.btn_info), checkable.isChecked());
        this.fragment.setCheckedRecursively(this.fragment.getActivity().findViewById(R.id.btn_create), checkable.isChecked());
        if (checkable.isChecked()) {
            Activity activity = this.fragment.getActivity();
            // 30 minutes unless the host activity provides a timer value
            int timerValue = activity instanceof TimerControlFragment.TimerHost
                    ? ((TimerControlFragment.TimerHost) activity).getTimerValue() : 30;
            SoundCommands.startSound(this.fragment.getActivity(), this.info.soundId, timerValue);
            return;
        }
        // Unchecking passes false for the notify extra, unlike stopSound, which always passes
        // true.
        SoundCommands.stopSoundNotify(this.fragment.getActivity(), false);
    }
}

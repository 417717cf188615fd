/*
 * Handles the create button on the new-action tutorial: it marks that tutorial finished, removes
 * its fragment, opens CreateActivity and stops sound through SoundCommands.
 */
package net.velnebex.sleep.mujitosleep;

import android.content.Intent;
import android.view.View;

import net.velnebex.sleep.mujitosleep.util.PreferenceUtil;

final class NewActionCreateClickListener implements View.OnClickListener {
    final NewActionFragment fragment;

    NewActionCreateClickListener(NewActionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        new PreferenceUtil(fragment.getActivity()).setTutorialNewActionFinished(true);

        // commit() only schedules the removal, so getActivity() below still returns the host
        // activity.
        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();

        Intent intent = new Intent(fragment.getActivity(), CreateActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        fragment.startActivity(intent);

        SoundCommands.stopSound(fragment.getActivity());
    }
}

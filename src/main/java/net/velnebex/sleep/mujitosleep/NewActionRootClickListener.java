/*
 * Dismisses the new-action tutorial on a tap. It records through PreferenceUtil that the tutorial
 * is finished, then removes the fragment; unlike the create button, it opens nothing and leaves
 * sound playing.
 */
package net.velnebex.sleep.mujitosleep;

import android.view.View;

import net.velnebex.sleep.mujitosleep.util.PreferenceUtil;

final class NewActionRootClickListener implements View.OnClickListener {
    final NewActionFragment fragment;

    NewActionRootClickListener(NewActionFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        new PreferenceUtil(fragment.getActivity()).setTutorialNewActionFinished(true);

        fragment.getFragmentManager().beginTransaction().remove(fragment).commit();
    }
}

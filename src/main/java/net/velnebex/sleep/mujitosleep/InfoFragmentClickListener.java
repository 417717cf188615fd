/*
 * On click, shows the info container and adds a fresh InfoSettingFragment to it with fade-in and
 * fade-out animators.
 */
package net.velnebex.sleep.mujitosleep;

import android.view.View;

final class InfoFragmentClickListener implements View.OnClickListener {
    final CreatePlayActivity activity;

    InfoFragmentClickListener(CreatePlayActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(View v) {
        activity.findViewById(R.id.info_container).setVisibility(View.VISIBLE);
        // Uses add rather than replace, so each click puts one more instance in the container;
        // commit applies it asynchronously.
        activity.getFragmentManager()
                .beginTransaction()
                .setCustomAnimations(R.animator.info_bg_fadein, R.animator.info_bg_fadeout)
                .add(R.id.info_container, InfoSettingFragment.newInstance())
                .commit();
    }
}

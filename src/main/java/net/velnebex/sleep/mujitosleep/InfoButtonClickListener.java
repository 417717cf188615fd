/*
 * Click handler that shows the info container and adds a new InfoSettingFragment into it with
 * fade-in and fade-out animators.
 */
package net.velnebex.sleep.mujitosleep;

import android.view.View;

final class InfoButtonClickListener implements View.OnClickListener {
    final MainActivity activity;

    InfoButtonClickListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onClick(View view) {
        // The container is made visible first, because a fragment added into a hidden container
        // would not be seen.
        this.activity.findViewById(R.id.info_container).setVisibility(View.VISIBLE);
        this.activity.getFragmentManager().beginTransaction().setCustomAnimations(R.animator.info_bg_fadein, R.animator.info_bg_fadeout).add(R.id.info_container, InfoSettingFragment.newInstance()).commit();
    }
}

/*
 * Shows the info settings overlay on the create screen: the container is made visible, then a new
 * InfoSettingFragment is added into it with fade animations.
 */
package net.velnebex.sleep.mujitosleep;

import android.view.View;
import android.view.ViewGroup;

final class CreateInfoButtonClickListener implements View.OnClickListener {
    final CreateActivity activity;

    CreateInfoButtonClickListener(CreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {

        // Each click adds one more InfoSettingFragment to this container; no existing one is
        // looked up or removed.
        ViewGroup infoFragmentContainer = (ViewGroup) activity.findViewById(R.id.info_container);
        infoFragmentContainer.setVisibility(View.VISIBLE);

        activity.getFragmentManager().beginTransaction().
                setCustomAnimations(R.animator.info_bg_fadein, R.animator.info_bg_fadeout).
                add(R.id.info_container, InfoSettingFragment.newInstance()).
                commit();

    }

}

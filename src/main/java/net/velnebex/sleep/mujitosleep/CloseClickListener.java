/*
 * Removes the info fragment when clicked, in one transaction that plays the info background
 * fade-in and fade-out animators.
 */
package net.velnebex.sleep.mujitosleep;

import android.view.View;

final class CloseClickListener implements View.OnClickListener {

    final InfoSettingFragment fragment;

    CloseClickListener(InfoSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        // InfoSettingFragment.goBack uses the same animator pair when it is on its first page.
        fragment.getFragmentManager().beginTransaction()
                .setCustomAnimations(R.animator.info_bg_fadein, R.animator.info_bg_fadeout)
                .remove(fragment).commit();
    }
}

/*
 * Moves the info fragment's ViewSwitcher to its next page; InfoSettingFragment.goBack undoes this
 * step.
 */
package net.velnebex.sleep.mujitosleep;

import android.view.View;

final class NextClickListener implements View.OnClickListener {

    final InfoSettingFragment fragment;

    NextClickListener(InfoSettingFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(View v) {
        fragment.viewSwitcher.showNext();
    }
}

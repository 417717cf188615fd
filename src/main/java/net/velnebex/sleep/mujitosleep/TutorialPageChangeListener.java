/*
 * Ends the tutorial when the second of exactly two pages is selected. The finished flag is saved,
 * then a RemoveTutorialTask replaces the fragment's hideTask and is posted 300 ms later. Keeping
 * it in hideTask lets onPause cancel it and onResume post it again. The scroll callbacks are
 * unused.
 */
package net.velnebex.sleep.mujitosleep;

import android.support.v4.view.ViewPager;

import net.velnebex.sleep.mujitosleep.util.PreferenceUtil;

final class TutorialPageChangeListener implements ViewPager.OnPageChangeListener {

    final TutorialFragment fragment;

    TutorialPageChangeListener(TutorialFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onPageSelected(int position) {
        if (position == 1 && fragment.pagerAdapter.getCount() == 2) {
            new PreferenceUtil(fragment.getActivity()).setTutorialFinished(true);

            fragment.hideTask = new RemoveTutorialTask(this);
            fragment.hideDelayMs = 300;
            fragment.handler.postDelayed(fragment.hideTask, fragment.hideDelayMs);
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }
}

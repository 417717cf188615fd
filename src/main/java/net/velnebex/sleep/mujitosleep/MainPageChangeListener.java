/*
 * Pager listener that acts only on page selection and ignores the scroll callbacks. It moves the
 * logo flipper to the same index and checks the new page and the top buttons. It re-checks the
 * previously active page after a short delay, then records the new index as soundIndex and starts
 * the sound for the current page with the activity's timer minutes.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Fragment;
import android.support.v4.view.ViewPager;

final class MainPageChangeListener implements ViewPager.OnPageChangeListener {
    final MainActivity activity;

    MainPageChangeListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onPageScrollStateChanged(int state) {
    }

    @Override
    public final void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    @Override
    public final void onPageSelected(int position) {
        // Logo flipper children and pager pages share indexes, so page 2 shows logo child 2.
        this.activity.logoFlipper.setDisplayedChild(position);
        MainActivity.SoundPagerAdapter soundPagerAdapter = (MainActivity.SoundPagerAdapter) this.activity.pager.getAdapter();
        Fragment selectedPage = (Fragment) soundPagerAdapter.instantiateItem(this.activity.pager, position);
        if (selectedPage != null) {
            this.activity.setCheckedRecursively(selectedPage.getView(), true);
        }
        // soundIndex still holds the previously selected index here, because it is only updated
        // after this block.
        SoundDetailFragment soundDetailFragment = (SoundDetailFragment) soundPagerAdapter.instantiateItem(this.activity.pager, this.activity.soundIndex);
        if (soundDetailFragment != null) {
            if (soundDetailFragment.getView() != null) {
                // The previous page is re-checked 200 ms later by ShowCheckedRunnable, queued on
                // that page's own view.
                soundDetailFragment.getView().postDelayed(new ShowCheckedRunnable(soundDetailFragment), 200L);
            }
        }
        this.activity.soundIndex = position;
        this.activity.setCheckedRecursively(this.activity.logoFlipper, true);
        this.activity.setCheckedRecursively(this.activity.findViewById(R.id.btn_info), true);
        this.activity.setCheckedRecursively(this.activity.findViewById(R.id.btn_create), true);
        // The pager's current item is passed as the sound id, so page index and sound id are used
        // as the same number.
        SoundCommands.startSound(this.activity.getApplicationContext(), this.activity.pager.getCurrentItem(), this.activity.timerMinutes);
    }
}

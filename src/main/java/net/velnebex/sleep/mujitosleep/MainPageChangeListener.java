package net.velnebex.sleep.mujitosleep;

import android.app.Fragment;
import android.support.v4.view.ViewPager;
import android.widget.Checkable;

import net.velnebex.sleep.mujitosleep.appshare.SoundInfo;

final class MainPageChangeListener implements ViewPager.OnPageChangeListener {
    final MainActivity activity;

    MainPageChangeListener(MainActivity mainActivity) {
        this.activity = mainActivity;
    }

    @Override
    public final void onPageScrollStateChanged(int i) {
    }

    @Override
    public final void onPageScrolled(int i, float f, int i2) {
    }

    /**
     * Syncs the logo, checks the new page, re-checks the previous page after a delay, then starts
     * the new page's sound.
     */
    @Override
    public final void onPageSelected(int i) {
        this.activity.logoFlipper.setDisplayedChild(i);
        MainActivity.SoundPagerAdapter soundPagerAdapter = (MainActivity.SoundPagerAdapter) this.activity.pager.getAdapter();
        Fragment instantiateItem = (Fragment) soundPagerAdapter.instantiateItem(this.activity.pager, i);
        if (instantiateItem != null) {
            this.activity.setCheckedRecursively(instantiateItem.getView(), true);
        }
        // soundIndex still holds the previous page here, because it is updated only further down.
        Fragment instantiateItem2 = (Fragment) soundPagerAdapter.instantiateItem(this.activity.pager, this.activity.soundIndex);
        if (instantiateItem2 != null) {
            SoundDetailFragment soundDetailFragment = (SoundDetailFragment) instantiateItem2;
            SoundInfo soundInfo = (SoundInfo) soundDetailFragment.getArguments().getParcelable(SoundDetailFragment.soundInfoKey);
            if (soundDetailFragment.getView() != null) {
                // Re-checks the previous page's views 200 ms later, on that view's message queue.
                soundDetailFragment.getView().postDelayed(new ShowCheckedRunnable(soundDetailFragment), 200L);
            }
        }
        // Must come after the previous-page handling above, which reads the old value.
        this.activity.soundIndex = i;
        this.activity.setCheckedRecursively(this.activity.logoFlipper, true);
        this.activity.setCheckedRecursively(this.activity.findViewById(R.id.btn_info), true);
        this.activity.setCheckedRecursively(this.activity.findViewById(R.id.btn_create), true);
        // The sound id is the pager's current item, and the length is the activity's timer
        // minutes.
        SoundCommands.startSound(this.activity.getApplicationContext(), this.activity.pager.getCurrentItem(), this.activity.timerMinutes);
    }
}

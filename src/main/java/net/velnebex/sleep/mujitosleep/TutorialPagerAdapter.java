/*
 * Supplies the tutorial's two pages, SWIPETOSTART then BLANK, creating a fresh
 * TutorialPageFragment for each position. TutorialPageChangeListener checks for this count of 2
 * before it ends the tutorial on position 1.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Fragment;
import android.app.FragmentManager;
import android.support.v13.app.FragmentStatePagerAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * チュートリアルのFragment呼び出し用Adapterです。
 */
public final class TutorialPagerAdapter extends FragmentStatePagerAdapter {

    private List<TutorialPageFragment.TutorialPage> pages = new ArrayList<>();

    public TutorialPagerAdapter(FragmentManager fm) {
        super(fm);

        pages.add(TutorialPageFragment.TutorialPage.SWIPETOSTART);
        pages.add(TutorialPageFragment.TutorialPage.BLANK);
    }

    @Override
    public int getCount() {
        return pages.size();
    }

    @Override
    public Fragment getItem(int position) {
        return TutorialPageFragment.newInstance(pages.get(position));
    }

    @Override
    public int getItemPosition(Object object) {
        // POSITION_NONE makes notifyDataSetChanged rebuild every page instead of keeping existing
        // fragments.
        return POSITION_NONE;
    }
}

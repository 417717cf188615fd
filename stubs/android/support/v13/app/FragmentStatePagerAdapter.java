/*
 * Stand-in for support-v13's FragmentStatePagerAdapter, which no registry serves: a PagerAdapter
 * over android.app.Fragment pages that removes a page's fragment when it leaves the pager and
 * builds it again from getItem when it comes back.
 */
package android.support.v13.app;

import android.app.Fragment;
import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public abstract class FragmentStatePagerAdapter extends PagerAdapter {

    private final FragmentManager mFragmentManager;
    private FragmentTransaction mCurTransaction = null;
    private final ArrayList<Fragment> mFragments = new ArrayList<Fragment>();

    public FragmentStatePagerAdapter(FragmentManager fm) {
        mFragmentManager = fm;
    }

    public abstract Fragment getItem(int position);

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        if (mFragments.size() > position && mFragments.get(position) != null) {
            return mFragments.get(position);
        }
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        Fragment fragment = getItem(position);
        while (mFragments.size() <= position) {
            mFragments.add(null);
        }
        mFragments.set(position, fragment);
        mCurTransaction.add(container.getId(), fragment);
        return fragment;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        if (mCurTransaction == null) {
            mCurTransaction = mFragmentManager.beginTransaction();
        }
        int index = mFragments.indexOf(object);
        if (index >= 0) {
            mFragments.set(index, null);
        }
        // The fragment is removed without saving its state, so getItem rebuilds it from scratch.
        // The library first stores saveFragmentInstanceState's result for this position and
        // restores it through setInitialSavedState when the page returns.
        mCurTransaction.remove((Fragment) object);
    }

    @Override
    public void finishUpdate(ViewGroup container) {
        if (mCurTransaction != null) {
            mCurTransaction.commitAllowingStateLoss();
            mCurTransaction = null;
            mFragmentManager.executePendingTransactions();
        }
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return ((Fragment) object).getView() == view;
    }
}

/*
 * Hosts the tutorial: a ViewPager over TutorialPagerAdapter's pages, with the HOWTO page added on
 * top in its own container. A delayed task held in hideTask removes HOWTO 3 s after each resume.
 * onPause cancels it, so leaving and returning restarts the wait. TutorialPageChangeListener
 * replaces hideTask and hideDelayMs with a 300 ms task that removes the whole tutorial, which
 * onPause and onResume then handle the same way.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * チュートリアルを表示するFragmentです。
 * ViewPagerでページを切り替え、HOWTOは一定時間後に取り除きます。
 */
public final class TutorialFragment extends Fragment {


    TutorialPagerAdapter pagerAdapter;

    private ViewPager viewPager;

    /**
     * Created in onCreateView, which therefore has to run before onResume posts to it.
     */
    Handler handler;

    Runnable hideTask = null;

    /**
     * Delay used by onResume: 3000 for HOWTO, 300 once the last page is selected.
     */
    long hideDelayMs = 0;

    public static TutorialFragment newInstance() {
        return new TutorialFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial, container, false);

        handler = new Handler();

        viewPager = (ViewPager) root.findViewById(R.id.tutorial_viewpager);

        pagerAdapter = new TutorialPagerAdapter(getFragmentManager());
        viewPager.setAdapter(pagerAdapter);

        viewPager.setOnPageChangeListener(new TutorialPageChangeListener(this));

        getFragmentManager().beginTransaction().add(R.id.howto_container,
                TutorialPageFragment.newInstance(TutorialPageFragment.TutorialPage.HOWTO)).commit();
        hideTask = new HideHowtoTask(this);
        hideDelayMs = 3 * 1000;

        return root;
    }


    @Override
    public void onPause() {
        super.onPause();

        if (handler != null && hideTask != null) {
            handler.removeCallbacks(hideTask);
        }
    }

    @Override
    public void onResume() {
        super.onResume();

        handler.postDelayed(hideTask, hideDelayMs);
    }
}

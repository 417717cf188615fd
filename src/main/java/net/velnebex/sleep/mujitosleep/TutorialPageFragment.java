/*
 * One tutorial page that inflates the layout of a TutorialPage. newInstance stores the page's
 * ordinal under "position" in the arguments, so the page survives re-creation. onCreate reads it
 * back, and onCreateView maps it through values() to the layout. Without arguments pageIndex stays
 * 0, which is HOWTO.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * チュートリアルの各ページを示すFragmentです。
 */
public final class TutorialPageFragment extends Fragment {

    private int pageIndex;

    public static TutorialPageFragment newInstance(TutorialPage page) {
        TutorialPageFragment fragment = new TutorialPageFragment();

        Bundle bundle = new Bundle();
        bundle.putInt("position", page.ordinal());
        fragment.setArguments(bundle);

        return fragment;
    }

    public TutorialPageFragment() {
        // Required empty public constructor
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            pageIndex = getArguments().getInt("position");
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        TutorialPage page = TutorialPage.values()[pageIndex];

        return inflater.inflate(page.layoutRes, container, false);
    }

    public enum TutorialPage {
        /**
         * Ordinals are stored, so reordering these constants changes which layout a saved page
         * shows.
         */
        HOWTO(R.layout.fragment_tutorial1),
        SWIPETOSTART(R.layout.fragment_tutorial2),
        BLANK(R.layout.fragment_tutorial_blank);

        private int layoutRes;

        TutorialPage(int layoutRes) {
            this.layoutRes = layoutRes;
        }
    }
}

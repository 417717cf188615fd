/*
 * Tutorial overlay that points at the create button. Its layout root and its btn_create each get a
 * listener. Tapping anywhere marks the tutorial finished and removes the overlay, while the create
 * button also opens CreateActivity and stops sound. The remaining lifecycle overrides only call
 * super.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Activity;
import android.app.Fragment;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * 新規作成ボタンを説明するチュートリアルのFragmentです。
 */
public final class NewActionFragment extends Fragment {

    public static NewActionFragment newInstance() {
        return new NewActionFragment();
    }

    public NewActionFragment() {
        // Required empty public constructor
    }


    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        ViewGroup root = (ViewGroup) inflater.inflate(R.layout.fragment_tutorial_new_action, container, false);

        // Catches taps on any part of the overlay that no clickable child consumes.
        root.setOnClickListener(new NewActionRootClickListener(this));

        root.findViewById(R.id.btn_create).setOnClickListener(new NewActionCreateClickListener(this));
        return root;

    }

    @Override
    public void onDetach() {
        super.onDetach();

    }


}

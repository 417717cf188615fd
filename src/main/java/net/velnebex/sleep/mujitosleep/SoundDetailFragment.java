/*
 * Fragment for one sound page in the pager. newInstance stores the SoundInfo and the logo
 * container id in its arguments. onCreateView inflates the page, picks its background from
 * bg_images by sound id, and sends taps to SoundItemClickListener and touches to a gesture
 * detector handled by SoundGestureListener. setCheckedRecursively is what listeners use to set
 * checked state across a view tree.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Fragment;
import android.content.res.TypedArray;
import android.os.Bundle;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import net.velnebex.sleep.mujitosleep.appshare.SoundInfo;

public final class SoundDetailFragment extends Fragment {
    /**
     * The argument key is the simple class name of SoundInfo, shared by newInstance and
     * onCreateView.
     */
    static final String soundInfoKey = SoundInfo.class.getSimpleName();
    GestureDetectorCompat gestureDetector;
    GestureDetector.OnGestureListener gestureListener = new SoundGestureListener(this);

    public static SoundDetailFragment newInstance(SoundInfo soundInfo) {
        SoundDetailFragment soundDetailFragment = new SoundDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putParcelable(soundInfoKey, soundInfo);
        // The id of the logo container is passed along so the click listener knows whose children
        // to check.
        bundle.putInt("notifyContainerID", R.id.logo_container);
        soundDetailFragment.setArguments(bundle);
        soundDetailFragment.setRetainInstance(true);
        return soundDetailFragment;
    }

    /**
     * Sets the view itself if it is Checkable, then recurses into each child of a ViewGroup, so a
     * Checkable ViewGroup gets both. A null view matches neither test and is skipped.
     */
    final void setCheckedRecursively(View view, boolean checked) {
        if (view instanceof Checkable) {
            ((Checkable) view).setChecked(checked);
        }
        if (view instanceof ViewGroup) {
            ViewGroup viewGroup = (ViewGroup) view;
            for (int i = 0; i < viewGroup.getChildCount(); i++) {
                setCheckedRecursively(viewGroup.getChildAt(i), checked);
            }
        }
    }

    @Override
    public final View onCreateView(LayoutInflater layoutInflater, ViewGroup viewGroup, Bundle bundle) {
        // The detector is rebuilt on every view creation so it is tied to the current activity.
        this.gestureDetector = new GestureDetectorCompat(getActivity(), this.gestureListener);
        View root = layoutInflater.inflate(R.layout.fragment_main, viewGroup, false);
        SoundInfo soundInfo = getArguments().getParcelable(soundInfoKey);
        int containerId = getArguments().getInt("notifyContainerID");
        // The root view gets both listeners; the click listener casts it to Checkable.
        root.setOnClickListener(new SoundItemClickListener(this, containerId, soundInfo));
        root.setOnTouchListener(new SoundItemTouchListener(this));
        TypedArray backgrounds = getActivity().getResources().obtainTypedArray(R.array.bg_images);
        // The sound id is used as the index into bg_images; if that entry has no resource, the
        // background falls back to transparent.
        int resourceId = backgrounds.getResourceId(soundInfo.soundId, android.R.color.transparent);
        // The TypedArray is recycled right after the single read and must not be used afterwards.
        backgrounds.recycle();
        root.setBackgroundResource(resourceId);
        return root;
    }
}

/*
 * Runs once the watch layout stub has inflated. It stores the stub's views on the WareActivity,
 * fills the ViewFlipper with one icon page per SoundInfo, shows the current preset state, and then
 * hooks the three buttons to the activity's shared click listener. showPresetState is also called
 * by the click listener after each change, so the flipper page, title and play button follow
 * activity.presetState.
 */
package net.velnebex.sleep.mujitosleep;

import android.content.res.TypedArray;
import android.support.wearable.view.WatchViewStub;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import net.velnebex.sleep.mujitosleep.appshare.SoundInfo;
import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlayState;

/**
 * Viewの取得、音ごとのページ作成、起動時点の再生状態の表示とリスナの設定を行います。
 */
final class WareLayoutInflatedListener implements WatchViewStub.OnLayoutInflatedListener {
    final WareActivity activity;

    WareLayoutInflatedListener(WareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onLayoutInflated(WatchViewStub stub) {
        // showPresetState and the click listener read these fields, so they are assigned before
        // either can run.
        activity.flipper = (ViewFlipper) stub.findViewById(R.id.flipper);
        activity.titleView = (TextView) stub.findViewById(R.id.title);
        activity.prevButton = (ImageButton) stub.findViewById(R.id.btn_prev);
        activity.nextButton = (ImageButton) stub.findViewById(R.id.btn_next);
        activity.playButton = (ImageButton) stub.findViewById(R.id.btn_play);

        // 音ごとに1ページ（soundIdの順）
        TypedArray icons = activity.getResources().obtainTypedArray(R.array.notice_icon);
        for (SoundInfo soundInfo : activity.soundInfos) {
            ImageView page = new ImageView(activity);
            // The icon array is indexed by soundId, not by list position. An entry with no
            // resource falls back to a transparent colour.
            page.setImageResource(icons.getResourceId(soundInfo.soundId, android.R.color.transparent));
            activity.flipper.addView(page);
        }
        // Recycled after the loop, once every page has taken its resource id.
        icons.recycle();

        // The state is shown before the listeners are set, so the first click already acts on
        // filled views.
        showPresetState(activity);
        activity.prevButton.setOnClickListener(activity.clickListener);
        activity.nextButton.setOnClickListener(activity.clickListener);
        activity.playButton.setOnClickListener(activity.clickListener);
    }

    /** The state's sound page and title; the play button is selected while it plays. */
    static void showPresetState(WareActivity activity) {
        // The list is indexed by presetState.soundId, and the flipper page by the entry's own
        // soundId. Both therefore rely on list position matching soundId, which holds because the
        // pages were added in soundInfos order.
        SoundInfo soundInfo = activity.soundInfos.get(activity.presetState.soundId);
        activity.flipper.setDisplayedChild(soundInfo.soundId);
        // Drops the file extension: "river.ogg" shows as "river".
        activity.titleView.setText(soundInfo.soundName.substring(0, soundInfo.soundName.lastIndexOf('.')));
        activity.playButton.setSelected(activity.presetState.playState == PlayState.PLAYING);
    }
}

/*
 * Turns the three watch buttons into changes of the shared presetState. Prev and next move the
 * flipper and take its new page as the soundId, and the play button toggles between PLAYING and
 * STOPPED. Every click ends by handing the state to WareActivity.updatePresetInfo and redrawing
 * through showPresetState.
 */
package net.velnebex.sleep.mujitosleep;

import android.view.View;

import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlayState;
import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlaybackStatus;

/**
 * 前後ボタンで音を切り替え、再生ボタンで再生と停止を切り替えて、
 * その状態をData Layerへ送信します。
 */
final class WarePresetClickListener implements View.OnClickListener {
    final WareActivity activity;

    WarePresetClickListener(WareActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onClick(View v) {
        PlaybackStatus state = activity.presetState;
        // Any view that is neither prev nor next is treated as the play button.
        if (v == activity.prevButton) {
            // ViewFlipper wraps from the first page to the last.
            activity.flipper.showPrevious();
            // The page index is the soundId, because the pages were added in soundInfos order.
            state.soundId = activity.flipper.getDisplayedChild();
        } else if (v == activity.nextButton) {
            activity.flipper.showNext();
            state.soundId = activity.flipper.getDisplayedChild();
        } else if (state.playState == PlayState.PLAYING) {
            state.playState = PlayState.STOPPED;
        } else {
            state.playState = PlayState.PLAYING;
            // The stop time is set only when starting. For example, a playTime of 1,800,000 ms
            // puts it 30 minutes from now. Stopping leaves the old value in place.
            state.stopPlaybackTime = System.currentTimeMillis() + state.playTime;
        }
        // state is the same object as activity.presetState, so the change is already in place when
        // it is sent and drawn.
        WareActivity.updatePresetInfo(activity, state);
        WareLayoutInflatedListener.showPresetState(activity);
    }
}

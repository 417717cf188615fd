/*
 * Runnable posted to MainActivity's handler that applies a playback status received from the
 * wearable. It moves the pager to the status's sound id and then sets the page, logo flipper, info
 * button and create button checked when the state is PLAYING and unchecked otherwise.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Fragment;

import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages;

final class PresetUpdateRunnable implements Runnable {
    final WearDataListener owner;
    final SoundSyncMessages.PlaybackStatus preset;

    PresetUpdateRunnable(WearDataListener wearDataListener, SoundSyncMessages.PlaybackStatus playbackStatus) {
        this.owner = wearDataListener;
        this.preset = playbackStatus;
    }

    @Override
    public final void run() {
        this.owner.activity.pager.setCurrentItem(this.preset.soundId);
        final boolean playing = this.preset.playState == SoundSyncMessages.PlayState.PLAYING;
        // The page fragment is found by the tag "android:switcher:", the pager id and the current
        // index, the same form SoundStopReceiver uses.
        Fragment page = this.owner.activity.getFragmentManager().findFragmentByTag("android:switcher:" + R.id.pager + ":" + this.owner.activity.pager.getCurrentItem());
        this.owner.activity.setCheckedRecursively(page.getView(), playing);
        this.owner.activity.setCheckedRecursively(this.owner.activity.logoFlipper, playing);
        this.owner.activity.setCheckedRecursively(this.owner.activity.findViewById(R.id.btn_info), playing);
        this.owner.activity.setCheckedRecursively(this.owner.activity.findViewById(R.id.btn_create), playing);
    }
}

/*
 * Runnable holding one playback settings message; run passes the activity's root container, and
 * whether the play state is PLAYING, to setCheckedRecursively.
 */
package net.velnebex.sleep.mujitosleep;

import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages;

final class PlaybackStateUpdater implements Runnable {
    final CreateDataListener owner;
    final SoundSyncMessages.PlaybackSettings playbackInfo;
    PlaybackStateUpdater(CreateDataListener create, SoundSyncMessages.PlaybackSettings playInfo) {
        owner = create;
        playbackInfo = playInfo;
    }
    @Override
    public final void run() {
        // Every state other than PLAYING yields false.
        owner.activity.setCheckedRecursively(owner.activity.findViewById(R.id.root_container),
                playbackInfo.playState == SoundSyncMessages.PlayState.PLAYING);
    }
}

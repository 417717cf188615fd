/*
 * Rewinds each finished player to position 0, so the next start() from SwitchTask plays the sound
 * from its beginning.
 */
package net.velnebex.sleep.mujitosleep;

import android.media.MediaPlayer;

/**
 * 再生ストリームを巻き戻します(シークを先頭に戻すことで再生時間を0秒に戻すことができます)。
 */
final class PlaybackCompletionListener implements MediaPlayer.OnCompletionListener {

    final SoundPlayer soundPlayer;

    PlaybackCompletionListener(SoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;
    }

    @Override
    public void onCompletion(MediaPlayer mp) {
       mp.seekTo(0);
    }
}

package net.velnebex.sleep.mujitosleep;

import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

/**
 * Reloads the current sound into the failed player, restarts playback at currentIndex and
 * schedules a new 57 s switch. If the sound can't be reloaded, nothing is started.
 */
final class PlaybackErrorListener implements MediaPlayer.OnErrorListener {

    final SoundPlayer soundPlayer;

    PlaybackErrorListener(SoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // reset() returns the player to idle, the only state in which setDataSource is accepted.
        mp.reset();

        try {
            mp.setDataSource(new File(soundPlayer.context.getFilesDir(), "assets/preset/" + soundPlayer.currentSound.soundName).getPath());
            mp.prepare();
            mp.setLooping(false);
        } catch (IllegalStateException ex) {
            return true;
        } catch (IOException ex) {
            return true;
        }
        soundPlayer.currentSound = soundPlayer.currentSound;

        // The player started is players[currentIndex], which need not be mp.
        soundPlayer.players[soundPlayer.currentIndex].start();

        soundPlayer.switchFuture = soundPlayer.executor.schedule(soundPlayer.switchTask, 57, TimeUnit.SECONDS);
        return false;
    }

}

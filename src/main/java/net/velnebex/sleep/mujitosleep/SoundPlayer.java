/*
 * Plays one preset sound with two MediaPlayers that both hold the same file. play() stops
 * everything, prepares both players, starts player 0 and schedules SwitchTask on a single-thread
 * executor. Every 57 s SwitchTask starts the other player and reschedules itself, while
 * PlaybackCompletionListener rewinds whichever player finished. stop() cancels the pending switch,
 * halts and resets both players and returns the index to 0. currentIndex, currentSound and
 * switchFuture are shared with SwitchTask and PlaybackErrorListener, which read and write them.
 */
package net.velnebex.sleep.mujitosleep;

import android.content.Context;
import android.media.AudioManager;
import android.media.MediaPlayer;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.velnebex.sleep.mujitosleep.appshare.SoundInfo;

/**
 * プレリロード機能つきの2重MediaPlayerを利用しています。
 * 57秒ごとに再生するプレイヤーを切り替えます。
 */
public final class SoundPlayer {
    /** メディアプレイヤー (プリロード用) */
    MediaPlayer[] players = new MediaPlayer[2];

    /**
     * Index of the player currently sounding; SwitchTask advances it as (i + 1) % 2, so it goes 0,
     * 1, 0.
     */
    int currentIndex = 0;

    Context context;

    ScheduledExecutorService executor;

    SoundInfo currentSound = null;

    /**
     * One task instance is reused for every schedule, both here and in SwitchTask.
     */
    Runnable switchTask = new SwitchTask(this);

    /**
     * Handle of the most recently scheduled switch; stop() cancels it with interruption allowed.
     */
    ScheduledFuture<?> switchFuture = null;

    public SoundPlayer(Context context) {
        this.context = context;

        for (int i = 0; i < players.length; i++) {
            players[i] = new MediaPlayer();

            players[i].setAudioStreamType(AudioManager.STREAM_MUSIC);
            players[i].setVolume(1.0f, 1.0f);
            players[i].setLooping(false);
            players[i].setOnCompletionListener(new PlaybackCompletionListener(this));
            players[i].setOnErrorListener(new PlaybackErrorListener(this));

        }
        executor = Executors.newSingleThreadScheduledExecutor();
    }

    public void stop() {
        if (switchFuture != null) {
            switchFuture.cancel(true);
        }
        for (MediaPlayer player : players) {
            try {
                // Completion listeners are removed so no rewind runs during teardown; play() sets
                // them again.
                player.setOnCompletionListener(null);

                if (player.isPlaying()) {
                    player.pause();
                }
                player.stop();
                // reset() returns the player to idle so play() can call setDataSource on it again.
                player.reset();
            } catch (IllegalStateException ex) {
            }
        }
        currentIndex = 0;
    }

    public void play(SoundInfo soundInfo) {
        stop();

        // Both players load the same file from assets/preset/ under the files dir, so the idle one
        // is ready when SwitchTask starts it. A file that fails to load starts nothing. stop()
        // dropped the completion listeners, so they are set again.
        for (MediaPlayer player: players) {
            player.setOnCompletionListener(new PlaybackCompletionListener(this));
            try {
                player.setDataSource(new File(context.getFilesDir(), "assets/preset/" + soundInfo.soundName).getPath());
                player.prepare();
                player.setLooping(false);
            } catch (IllegalStateException ex) {
                return;
            } catch (IOException ex) {
                return;
            }
        }

        currentSound = soundInfo;

        players[currentIndex].start();

        switchFuture = executor.schedule(switchTask, 57, TimeUnit.SECONDS);
    }

    public boolean isPlaying() {
        boolean isActive = false;
        for (MediaPlayer player: players) {
            if (player.isPlaying()) {
                isActive = true;
                break;
            }
        }
        return isActive;
    }

}

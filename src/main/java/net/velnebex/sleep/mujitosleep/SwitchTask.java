/*
 * Runs on SoundPlayer's executor every 57 s. It starts the idle player, makes it current and
 * schedules itself again, so playback alternates 0, 1, 0 until stop() cancels it.
 */
package net.velnebex.sleep.mujitosleep;

import java.util.concurrent.TimeUnit;

final class SwitchTask implements Runnable {

    final SoundPlayer soundPlayer;

    SwitchTask(SoundPlayer soundPlayer) {
        this.soundPlayer = soundPlayer;
    }

    @Override
    public void run() {
        final int nextIndex = (soundPlayer.currentIndex + 1) % soundPlayer.players.length;
        soundPlayer.players[nextIndex].start();

        soundPlayer.currentIndex = nextIndex;

        soundPlayer.switchFuture = soundPlayer.executor.schedule(soundPlayer.switchTask, 57, TimeUnit.SECONDS);
    }

}

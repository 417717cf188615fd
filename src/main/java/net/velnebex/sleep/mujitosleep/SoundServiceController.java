/*
 * Static helpers that each send CreateSoundService one explicit intent through startService; the
 * action string selects stop, start or restart, and start and restart carry the same two extras.
 */
package net.velnebex.sleep.mujitosleep;

import android.content.Context;
import android.content.Intent;

import net.velnebex.sleep.mujitosleep.heartbeat.sounds.TimeLineSeed;

public final class SoundServiceController {
    public static void stopSoundService(Context context) {
        Intent soundStopIntent = new Intent(context, CreateSoundService.class);
        soundStopIntent.setAction("net.velnebex.sleep.goodsleep.sound.stop");
        // Stop sends no seed or minute, only this boolean flag set to true.
        soundStopIntent.putExtra("net.velnebex.sleep.goodsleep.stop.notify", true);
        context.startService(soundStopIntent);
    }

    public static void startSoundService(Context context, TimeLineSeed timeLineSeed, int minute) {
        Intent startSoundIntent = new Intent(context, CreateSoundService.class);
        startSoundIntent.setAction("net.velnebex.sleep.goodsleep.sound.start");
        startSoundIntent.putExtra("net.velnebex.sleep.mujitosleep.TIMELINE_SEED", timeLineSeed);
        // minute is passed through unchecked as an int extra.
        startSoundIntent.putExtra("net.velnebex.sleep.goodsleep.sound.minute", minute);
        context.startService(startSoundIntent);
    }

    /**
     * Same as startSoundService except for the action, so any change to its extra keys belongs in
     * both methods.
     */
    public static void restartSoundService(Context context, TimeLineSeed timeLineSeed, int minute) {
        Intent startSoundIntent = new Intent(context, CreateSoundService.class);
        startSoundIntent.setAction("net.velnebex.sleep.goodsleep.sound.restart");
        startSoundIntent.putExtra("net.velnebex.sleep.mujitosleep.TIMELINE_SEED", timeLineSeed);
        startSoundIntent.putExtra("net.velnebex.sleep.goodsleep.sound.minute", minute);
        context.startService(startSoundIntent);

    }
}

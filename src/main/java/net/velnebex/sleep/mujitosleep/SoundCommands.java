/*
 * Static helpers that control SoundService through startService intents, or broadcast the stop
 * notice that SoundStopReceiver listens for. The start call passes the sound id and timer minutes
 * as extras. The two stop calls send the same action and differ only in the notify flag.
 */
package net.velnebex.sleep.mujitosleep;

import android.content.Context;
import android.content.Intent;

public final class SoundCommands {
    public static void stopSound(Context context) {
        Intent intent = new Intent(context, SoundService.class);
        intent.setAction("net.velnebex.sleep.goodsleep.sound.stop");
        // stopSound always asks for the stop notice, while stopSoundNotify lets the caller choose
        // it.
        intent.putExtra("net.velnebex.sleep.goodsleep.stop.notify", true);
        context.startService(intent);
    }

    public static void startSound(Context context, int soundId, int minute) {
        Intent intent = new Intent(context, SoundService.class);
        intent.setAction("net.velnebex.sleep.goodsleep.sound.start");
        intent.putExtra("net.velnebex.sleep.goodsleep.sound.minute", minute);
        intent.putExtra("net.velnebex.sleep.goodsleep.sound.id", soundId);
        context.startService(intent);
    }

    public static void stopSoundNotify(Context context, boolean notifyStop) {
        Intent intent = new Intent(context, SoundService.class);
        intent.setAction("net.velnebex.sleep.goodsleep.sound.stop");
        intent.putExtra("net.velnebex.sleep.goodsleep.stop.notify", notifyStop);
        context.startService(intent);
    }

    public static void broadcastStopNotify(Context context) {
        // The broadcast names no component, so any receiver registered for this action can get it.
        Intent intent = new Intent();
        intent.setAction("net.velnebex.sleep.goodsleep.sound.stop.notify");
        context.sendBroadcast(intent);
    }
}

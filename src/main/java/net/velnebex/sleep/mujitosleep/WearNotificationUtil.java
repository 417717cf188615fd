/*
 * Builds the watch's playback notification from a PlaybackStatus. The text, the ongoing flag and
 * the background depend on whether the sound plays, and a full-screen second page embeds
 * WareActivity with the state as extras. The background arrays are shared with the watch face,
 * which indexes them by the same sound id, and formatTime gives the HH:mm text used in both
 * places. isCreateEnabled tells callers whether the device has a heart-rate sensor.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.BitmapFactory;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;

import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlayState;
import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlaybackStatus;

/**
 * Wear側の再生状態の通知を作成します。
 */
public final class WearNotificationUtil {

    /** One id for the watch's notification, so a newer state replaces the older one. */
    static final int NOTIFICATION_ID = 1;

    /** Notification backgrounds, indexed by sound id (a preset, or a create time range). */
    public static final int[] playingBackgrounds = {
            R.drawable.wear_bg_bird_playing, R.drawable.wear_bg_bonfire_playing,
            R.drawable.wear_bg_forest_playing, R.drawable.wear_bg_river_playing,
            R.drawable.wear_bg_sea_playing, R.drawable.wear_bg_waterfall_playing};
    /**
     * Kept in the same order as playingBackgrounds, so one sound id picks the matching pair.
     */
    public static final int[] stoppedBackgrounds = {
            R.drawable.wear_bg_bird_stopped, R.drawable.wear_bg_bonfire_stopped,
            R.drawable.wear_bg_forest_stopped, R.drawable.wear_bg_river_stopped,
            R.drawable.wear_bg_sea_stopped, R.drawable.wear_bg_waterfall_stopped};

    /**
     * Used for strings, resources, system services and the package manager.
     */
    final Context context;

    WearNotificationUtil(Context context) {
        this.context = context;
    }

    /** Create measures the pulse, so it needs a heart-rate sensor. */
    boolean isCreateEnabled() {
        return context.getPackageManager().hasSystemFeature(PackageManager.FEATURE_SENSOR_HEART_RATE);
    }

    public static String formatTime(long time) {
        // A new formatter is made on each call, in the default locale and the device time zone.
        // For example, 1:30 pm local time formats as "13:30".
        return new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(time));
    }

    // プリセットの再生状態を通知（ページからWareActivityを開く）
    void notifyPresetState(PlaybackStatus state) {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
        builder.setSmallIcon(R.drawable.icon_push_logo01).setContentTitle(context.getString(R.string.app_name));
        int backgroundId;
        // soundId must be 0 to 5 to index the six entries of either array.
        if (state.playState == PlayState.PLAYING) {
            backgroundId = playingBackgrounds[state.soundId];
            // While playing, the notification is ongoing, so it can't be swiped away. Its text is
            // notification_msg filled with the stop time, for example "23:30".
            builder.setOngoing(true).setContentText(context.getString(R.string.notification_msg,
                    formatTime(state.stopPlaybackTime)));
        } else {
            backgroundId = stoppedBackgrounds[state.soundId];
            builder.setOngoing(false).setContentText(context.getString(R.string.stopped_msg));
        }

        Intent presetIntent = new Intent(context, WareActivity.class);
        presetIntent.putExtras(state.toBundle());
        // Request code 0 with FLAG_UPDATE_CURRENT reuses one PendingIntent and replaces its
        // extras, so the page opens with the latest state.
        PendingIntent presetPendingIntent = PendingIntent.getActivity(context, 0, presetIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        // Built with the platform builder and a display intent, so this page embeds WareActivity
        // full screen rather than showing text.
        Notification presetPage = new Notification.Builder(context)
                .extend(new Notification.WearableExtender().setDisplayIntent(presetPendingIntent)
                .setCustomSizePreset(Notification.WearableExtender.SIZE_FULL_SCREEN)).build();

        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
        // The background bitmap is decoded from resources on every notify.
        extender.setBackground(BitmapFactory.decodeResource(context.getResources(), backgroundId));
        builder.extend(extender.addPages(Arrays.asList(presetPage)));
        NotificationManagerCompat.from(context).notify(NOTIFICATION_ID, builder.build());
    }
}

/*
 * Receives messages from the paired phone and turns each recognised path into watch-side effects:
 * a notification, playback state saved in WatchFacePrefs, and a local broadcast. onCreate must run
 * before any message is handled, because it creates the notification helper and the prefs that
 * onMessageReceived uses. The create and play messages post their notifications under the same
 * WearNotificationUtil.NOTIFICATION_ID, so each replaces the one before it. Every recognised
 * message ends in one broadcast that carries the action name under "path" and, for play and preset
 * messages with data, every entry of the decoded DataMap.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Notification;
import android.app.PendingIntent;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import com.google.android.gms.wearable.DataMap;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.WearableListenerService;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlayState;
import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlaybackSettings;
import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlaybackStatus;
import net.velnebex.sleep.mujitosleep.appshare.WearMessages.PhoneMessage;
import net.velnebex.sleep.mujitosleep.watchface.WatchFacePrefs;

/**
 * Data Layer からWear用のデータを受信して通知を作成するサービス。
 *
 * Mobile側からセットされたデータのユニークなパスごとに処理内容を変えている。
 */
public class MujiDataListenerService extends WearableListenerService {

    /**
     * Created in onCreate; it supplies the context, the create-enabled check and the preset
     * notification used below.
     */
    private WearNotificationUtil notificationUtil;
    /**
     * Watch face preferences that receive the playing flag, preset mode, stop time and sound id.
     */
    private WatchFacePrefs prefs;

    @Override
    public void onCreate() {
        super.onCreate();
        this.notificationUtil = new WearNotificationUtil(getApplicationContext());
        this.prefs = new WatchFacePrefs(getApplicationContext());
    }

    /**
     * Handles only messages whose path PhoneMessage recognises; any other path is dropped without
     * sending a broadcast.
     */
    @Override
    public final void onMessageReceived(final MessageEvent messageEvent) {
        String path = messageEvent.getPath();
        if (PhoneMessage.isAction(path)) {
            // fromPath is reached only after isAction has accepted the path.
            PhoneMessage action = PhoneMessage.fromPath(path);
            Intent watchIntent = new Intent("net.velnebex.sleep.mujitosleep.watchface.ACTION_RECEIVE_MUSIC_STATUS");
            Bundle bundle = new Bundle();
            // Receivers see the enum constant name (for example "CreatePlayStart"), not the raw
            // message path.
            bundle.putString("path", action.name());
            switch (action) {
                case CreateStart:
                    // CreateActivityを開くための通知表示
                    if (notificationUtil.isCreateEnabled()) {
                        NotificationCompat.Builder createBuilder = new NotificationCompat.Builder(notificationUtil.context);
                        createBuilder.setSmallIcon(R.drawable.icon_push_logo01).setContentTitle(notificationUtil.context.getString(R.string.app_name));
                        createBuilder.setLargeIcon(BitmapFactory.decodeResource(notificationUtil.context.getResources(), R.drawable.icon_sw_11));
                        createBuilder.setOngoing(false).setContentText(notificationUtil.context.getString(R.string.create_desc_msg1));
                        Intent createIntent = new Intent(notificationUtil.context, CreateActivity.class);
                        // A matching CreateActivity PendingIntent is cancelled and replaced,
                        // including the one added to play notifications below.
                        PendingIntent createPendingIntent = PendingIntent.getActivity(notificationUtil.context, 0, createIntent, PendingIntent.FLAG_CANCEL_CURRENT);
                        // A full-screen Wear page whose display intent opens CreateActivity; it is
                        // added as the notification's only extra page.
                        Notification createPage = new Notification.Builder(notificationUtil.context)
                                .extend(new Notification.WearableExtender().setDisplayIntent(createPendingIntent)
                                .setCustomSizePreset(Notification.WearableExtender.SIZE_FULL_SCREEN)).build();
                        createBuilder.extend(new NotificationCompat.WearableExtender().addPages(Arrays.asList(new Notification[]{createPage})));
                        // This uses the same ID as the play notification, so it replaces any
                        // notification already shown.
                        NotificationManagerCompat.from(notificationUtil.context).notify(WearNotificationUtil.NOTIFICATION_ID, createBuilder.build());
                    }
                    break;

                case CreatePlayStart:
                case CreatePlayStop:
                    // The playing flag is saved from the action alone, even when the message
                    // carries no data.
                    prefs.setPlaying(action == PhoneMessage.CreatePlayStart);
                    byte[] rawData = messageEvent.getData();
                    // Without data, the notification, the preset mode, the stop time and the sound
                    // id are left as they were, and the broadcast carries only "path".
                    if (rawData != null) {
                        DataMap dataMap = DataMap.fromByteArray(rawData);

                        // メッセージ受信したことをログに残す
                        Log.i("MujiDataListenerService", dataMap.toString());

                        PlaybackSettings state = new PlaybackSettings(dataMap);
                        Log.i("WearNotificationUtil", state.toBundle().toString());

                        // 再生状態に応じた通知表示
                        NotificationCompat.Builder builder = new NotificationCompat.Builder(notificationUtil.context);
                        builder.setSmallIcon(R.drawable.icon_push_logo01).setContentTitle(notificationUtil.context.getString(R.string.app_name));
                        int backgroundId;
                        // Any state other than PLAYING takes the stopped background and a
                        // dismissible notification.
                        if (state.playState == PlayState.PLAYING) {
                            // soundId indexes the background arrays directly, so it must be a
                            // valid index into both playingBackgrounds and stoppedBackgrounds.
                            backgroundId = WearNotificationUtil.playingBackgrounds[state.soundId];
                            // While playing, the notification is ongoing and its text shows the
                            // stop time formatted by WearNotificationUtil.formatTime.
                            builder.setOngoing(true).setContentText(notificationUtil.context.getString(R.string.notification_msg,
                                    WearNotificationUtil.formatTime(state.stopPlaybackTime)));
                        } else {
                            backgroundId = WearNotificationUtil.stoppedBackgrounds[state.soundId];
                            builder.setOngoing(false).setContentText(notificationUtil.context.getString(R.string.stopped_msg));
                        }

                        // Page order is the play page first, then the create page if create is
                        // enabled.
                        List<Notification> pages = new ArrayList<>();
                        Intent playIntent = new Intent(notificationUtil.context, CreatePlayActivity.class);
                        playIntent.putExtras(state.toBundle());
                        // An existing matching pending intent gets this state's extras; without
                        // the flag, the page would open with the earlier extras.
                        PendingIntent playPendingIntent = PendingIntent.getActivity(notificationUtil.context, 0, playIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                        pages.add(new Notification.Builder(notificationUtil.context)
                                .extend(new Notification.WearableExtender().setDisplayIntent(playPendingIntent)
                                .setCustomSizePreset(Notification.WearableExtender.SIZE_FULL_SCREEN)).build());
                        if (notificationUtil.isCreateEnabled()) {
                            Intent createIntent = new Intent(notificationUtil.context, CreateActivity.class);
                            // This intent uses request code 0 like the play intent, but it targets
                            // a different activity, so it is a separate PendingIntent.
                            PendingIntent createPendingIntent = PendingIntent.getActivity(notificationUtil.context, 0, createIntent, PendingIntent.FLAG_UPDATE_CURRENT);
                            pages.add(new Notification.Builder(notificationUtil.context)
                                    .extend(new Notification.WearableExtender().setDisplayIntent(createPendingIntent)
                                    .setCustomSizePreset(Notification.WearableExtender.SIZE_FULL_SCREEN)).build());
                        }

                        // 背景画像の作成
                        Drawable drawable = notificationUtil.context.getResources().getDrawable(backgroundId);
                        Bitmap background = Bitmap.createBitmap(drawable.getIntrinsicWidth(),
                                drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_4444);
                        // A Drawable's bounds start empty, so without this call draw would paint
                        // nothing onto the bitmap.
                        drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
                        drawable.draw(new Canvas(background));
                        NotificationCompat.WearableExtender extender = new NotificationCompat.WearableExtender();
                        extender.setBackground(background);
                        builder.extend(extender.addPages(pages));
                        NotificationManagerCompat.from(notificationUtil.context).notify(WearNotificationUtil.NOTIFICATION_ID, builder.build());

                        // Every DataMap entry joins "path" in the broadcast extras.
                        bundle.putAll(dataMap.toBundle());

                        // false marks playback as started from the create screen; the preset
                        // messages below set true.
                        prefs.setPresetMode(false);
                        prefs.setStopPlaybackTime(state.stopPlaybackTime);

                        prefs.setSoundId(state.soundId);
                    }

                    break;

                case PresetStart:
                case PresetStop:
                    prefs.setPlaying(action == PhoneMessage.PresetStart);
                    // rawData was declared in the previous case and is still in scope within the
                    // switch; it is assigned again here before use.
                    rawData = messageEvent.getData();
                    if (rawData != null) {
                        DataMap dataMap = DataMap.fromByteArray(rawData);
                        // メッセージ受信したことをログに残す
                        Log.i("MujiDataListenerService", dataMap.toString());

                        PlaybackStatus state = new PlaybackStatus(dataMap);
                        // The preset notification is built by WearNotificationUtil, not in this
                        // method.
                        notificationUtil.notifyPresetState(state);

                        bundle.putAll(dataMap.toBundle());

                        prefs.setPresetMode(true);
                        prefs.setStopPlaybackTime(state.stopPlaybackTime);

                        prefs.setSoundId(state.soundId);
                    }
                    break;

                case AppForeground:
                    // The flag is written straight to the prefs' SharedPreferences under
                    // "app_foreground"; apply() saves it asynchronously.
                    prefs.preferences.edit().putBoolean("app_foreground", true).apply();
                    break;
                case AppToBackground:
                    prefs.preferences.edit().putBoolean("app_foreground", false).apply();
                    break;
                // Any other recognised action only sends the broadcast with its "path".
                default:
                    break;
            }

            watchIntent.putExtras(bundle);

            // LocalBroadcastManager delivers the intent only to receivers registered inside this
            // app's process.
            LocalBroadcastManager.getInstance(this).sendBroadcast(watchIntent);
        }
    }
}

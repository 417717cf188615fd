/*
 * Started service that plays a sound through SoundPlayer in the foreground, with a stop timer, and
 * mirrors the state to a wearable. onStartCommand acts on each intent's action. Start asks for
 * audio focus, plays the chosen sound and shows an ongoing notification with the end time and a
 * stop action. Stop releases focus and halts the players, change-timer moves the end time, and
 * send-status forwards status to the wear device. One scheduled task ends playback when the timer
 * runs out, and each start or stop sends PLAYING or STOPPED to the wearable.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Intent;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.velnebex.sleep.mujitosleep.appshare.SoundInfo;
import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlayState;
import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlaybackStatus;
import net.velnebex.sleep.mujitosleep.util.PreferenceUtil;
import net.velnebex.sleep.mujitosleep.util.WearableUtil;

public class SoundService extends Service {

    /**
     * onStartCommand compares against these actions. A null intent or any other action does
     * nothing and returns START_NOT_STICKY.
     */
    private static final String ACTION_START = "net.velnebex.sleep.goodsleep.sound.start";
    private static final String ACTION_STOP = "net.velnebex.sleep.goodsleep.sound.stop";
    private static final String ACTION_CHANGE_TIMER = "net.velnebex.sleep.goodsleep.sound.change.timer";
    private static final String ACTION_SEND_STATUS = "net.velnebex.sleep.goodsleepsound.status.send";
    private static final String KEY_SOUND_ID = "net.velnebex.sleep.goodsleep.sound.id";
    private static final String KEY_PLAY_MINUTE = "net.velnebex.sleep.goodsleep.sound.minute";
    private static final String KEY_STOP_NOTIFY = "net.velnebex.sleep.goodsleep.stop.notify";

    private WearableUtil wearableUtil;

    private List<SoundInfo> soundInfos;
    SoundPlayer soundPlayer;
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new SoundAudioFocusListener(this);
    /**
     * Foreground notification id. Every startPlayback call reuses it, so the shown notification is
     * replaced rather than added.
     */
    public static int notificationId = 101;

    /**
     * Set by setPlayTimer; the notification text and the stop task's delay both come from it.
     */
    private Date playEndTime;
    /**
     * -1 means nothing is held. A start request for the index already held only updates the timer.
     */
    private int currentSoundId = -1;

    private ScheduledExecutorService scheduler;
    /**
     * Pending end-of-timer task, kept so a new timer or a stop can cancel it.
     */
    private ScheduledFuture stopTask;

    /**
     * One object is reused for every wearable message, and its fields are updated in place.
     */
    private PlaybackStatus playState = new PlaybackStatus();

    /**
     * Pauses every player, rewinds it and resets the index to the first player, so the next play
     * starts from the beginning. It does nothing unless soundPlayer reports playing.
     */
    final void stopAllPlayers() {
        if (soundPlayer != null && soundPlayer.isPlaying()) {
            if (soundPlayer.switchFuture != null) {
                // Cancelled first so the switch task cannot start another player after the others
                // are paused.
                soundPlayer.switchFuture.cancel(true);
            }
            for (MediaPlayer mediaPlayer : soundPlayer.players) {
                if (mediaPlayer != null) {
                    if (mediaPlayer.isPlaying()) {
                        mediaPlayer.pause();
                    }
                    mediaPlayer.seekTo(0);
                }
            }

            soundPlayer.currentIndex = 0;
        }
    }

    // Restarts the current player if playback was paused and schedules the next step.
    void resumeSound() {
        if (soundPlayer != null && !soundPlayer.isPlaying()) {
            SoundPlayer player = soundPlayer;
            if (player.players[player.currentIndex] != null && !player.players[player.currentIndex].isPlaying()) {
                player.players[player.currentIndex].start();
                // The future is replaced, so a later stopAllPlayers cancels this new task.
                player.switchFuture = player.executor.schedule(player.switchTask, 57L, TimeUnit.SECONDS);
            }
        }
    }

    private void stopForegroundAndNotify() {
        // Passing true also removes the ongoing notification.
        stopForeground(true);

        playState.playState = PlayState.STOPPED;
        wearableUtil.sendMessageToStartPresetPlayActivity(playState);
    }

    /**
     * If stopNotify is true, the stop is also broadcast and recorded as stopped in preferences.
     */
    void stopSound(boolean stopNotify) {
        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.abandonAudioFocus(audioFocusListener);
        // Reset so that a later start request, even for the same index, plays again.
        currentSoundId = -1;
        stopForegroundAndNotify();

        if (stopNotify) {
            SoundCommands.broadcastStopNotify(getApplicationContext());
            PreferenceUtil preferenceUtil = new PreferenceUtil(getApplicationContext());
            preferenceUtil.setSoundStoped(true);
        }

        stopAllPlayers();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();

        soundInfos = SoundInfo.loadSounds(getApplicationContext());
        soundPlayer = new SoundPlayer(getApplicationContext());
        scheduler = Executors.newSingleThreadScheduledExecutor();

        wearableUtil = new WearableUtil(getApplicationContext());
        wearableUtil.connect();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        wearableUtil.dissConnect();

        AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
        audioManager.abandonAudioFocus(audioFocusListener);

        soundPlayer.stop();
        for (MediaPlayer mediaPlayer : soundPlayer.players) {
            mediaPlayer.release();
        }
        soundPlayer.currentIndex = 0;
        // shutdownNow interrupts the player's executor so no queued switch runs on the released
        // players.
        soundPlayer.executor.shutdownNow();
        soundPlayer = null;

        // Also tells the wearable that playback stopped.
        stopForegroundAndNotify();
        scheduler.shutdownNow();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if (ACTION_START.equals(intent.getAction())) {
                // Missing extras default to sound 0 and 30 minutes; an explicit 0 minutes is also
                // read as 30.
                int index = intent.getIntExtra(KEY_SOUND_ID, 0);
                int minute = intent.getIntExtra(KEY_PLAY_MINUTE, 30);

                if (minute == 0) {
                    minute = 30;
                }

                // The timer is set before the same-sound check, so repeating a start for the
                // playing sound only moves its end time. If a sound is playing, setPlayTimer also
                // redraws the notification and reschedules the stop.
                setPlayTimer(soundInfos.get(index), minute);

                playState.soundId = index;
                // The requested index is compared with the currently held sound id.
                if (currentSoundId != index){
                    SoundInfo sound = soundInfos.get(index);

                    AudioManager audioManager = (AudioManager) getSystemService(AUDIO_SERVICE);
                    int requestResult = audioManager.requestAudioFocus(audioFocusListener,
                            AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN);

                    currentSoundId = sound.soundId;

                    // 다른 음원이 서비스되고 있지 않다면
                    if (requestResult == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                        soundPlayer.play(sound);
                        // A file that fails to load plays nothing: it is stopped as at the timer's
                        // end, not reported as playing, and a later request for it tries again.
                        if (!soundPlayer.isPlaying()) {
                            stopSound(true);
                            return START_NOT_STICKY;
                        }
                        // Needs playEndTime, which setPlayTimer set above.
                        startPlayback(sound);

                        PreferenceUtil preferenceUtil = new PreferenceUtil(getApplicationContext());
                        preferenceUtil.setSoundStoped(false);
                        preferenceUtil.setSoundIndex(sound.soundId);
                    }
                }
            } else if (ACTION_STOP.equals(intent.getAction())) {
                // Defaults to false, so a plain stop intent neither broadcasts nor records the
                // stop; the notification's stop action sets it to true.
                boolean broadcast = intent.getBooleanExtra(KEY_STOP_NOTIFY, false);
                stopSound(broadcast);

                // Cancelling the pending timer keeps it from running another stop later.
                if (stopTask != null && !stopTask.isDone())
                    stopTask.cancel(true);

            } else if (ACTION_CHANGE_TIMER.equals(intent.getAction())) {
                // Unlike start, 0 minutes is kept here. The end time becomes now, so a playing
                // sound's stop task gets a zero or negative delay and runs at once.
                int minute = intent.getIntExtra(KEY_PLAY_MINUTE, 30);
                int index = intent.getIntExtra(KEY_SOUND_ID, 0);
                setPlayTimer(soundInfos.get(index), minute);

            } else if (ACTION_SEND_STATUS.equals(intent.getAction())) {
                wearableUtil.sendMessageStatusToWear();
            }
        }

        return START_NOT_STICKY;
    }

    private void startPlayback(SoundInfo info) {

        NotificationCompat.Builder notifyBuilder = new NotificationCompat.Builder(this);
        SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());

        Intent activityIntent = new Intent(getApplicationContext(), MainActivity.class);
        PendingIntent activityPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, activityIntent, 0);

        Intent stopIntent = new Intent(getApplicationContext(), SoundService.class);
        // FLAG_UPDATE_CURRENT puts this intent's extra into a PendingIntent that already exists.
        stopIntent.setAction(ACTION_STOP).putExtra(KEY_STOP_NOTIFY, true);
        PendingIntent stopPendingIntent = PendingIntent.getService(getApplicationContext(), 0,
                stopIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        notifyBuilder
                .setSmallIcon(R.drawable.icon_push_logo01)
                .setColor(Color.rgb(129, 0, 21));

        Resources res = getResources();

        TypedArray noticeIcons = getApplicationContext().getResources().obtainTypedArray(R.array.notice_icon);
        // The sound id indexes the notice_icon array; an entry with no resource falls back to a
        // transparent color.
        int resId = noticeIcons.getResourceId(info.soundId, android.R.color.transparent);
        noticeIcons.recycle();

        notifyBuilder
                .setLargeIcon(
                        BitmapFactory.decodeResource(res, resId)
                )
                .setContentTitle(getString(R.string.app_name))
                .setContentText(getString(R.string.notification_msg, dateFormat.format(playEndTime))) // 알람 끝나는 시간 표기
                .setContentIntent(activityPendingIntent)
                .addAction(R.drawable.notification_sound_stop, getString(R.string.sound_stop_title),
                        stopPendingIntent)
                .setAutoCancel(false)
                .setOngoing(true);

        startForeground(notificationId, notifyBuilder.build());

        // Any earlier timer is cancelled first, so only the latest end time stops playback.
        if (stopTask != null && !stopTask.isDone())
            stopTask.cancel(true);

        // Milliseconds left until the end. An end 30 minutes from now gives about 1,800,000.
        long delay = playEndTime.getTime() - System.currentTimeMillis();

        stopTask = scheduler.schedule(new SoundServiceStopRunnable(this), delay, TimeUnit.MILLISECONDS);

        playState.soundId = info.soundId;
        playState.playState = PlayState.PLAYING;
        wearableUtil.sendMessageToStartPresetPlayActivity(playState);
    }

    /**
     * Sets the end time to now plus the given minutes and stores it in the status object for the
     * wearable.
     */
    private void setPlayTimer(SoundInfo info, int minutes) {
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.MINUTE, minutes);

        playEndTime = calendar.getTime();

        // A sound already playing gets its notification and stop task refreshed now; otherwise
        // startPlayback does this once play begins.
        if (soundPlayer.isPlaying()) {
            startPlayback(info);
        }

        playState.stopPlaybackTime = playEndTime.getTime();
        // Play length in milliseconds: 30 minutes gives 1,800,000.
        playState.playTime = minutes * 1000 * 60;
    }
}

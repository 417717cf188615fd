/*
 * Foreground service that plays a TimeLineManager built from a TimeLineSeed and stops it at a set
 * time. onStartCommand handles four actions: start and restart build and start playback once audio
 * focus is granted, stop ends it, and change-timer moves the stop time. A single-thread scheduler
 * holds the pending stop task, which showNotification cancels and reschedules each time it posts
 * the ongoing notification. playState is one message object updated by the timer, the notification
 * and the stopped state and then sent to the wearable. Preferences record whether a created sound
 * is stopped and its bpm, which CreateActivity reads on resume.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.media.AudioManager;
import android.os.IBinder;
import android.support.v4.app.NotificationCompat;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages;
import net.velnebex.sleep.mujitosleep.heartbeat.sounds.TimeLineManager;
import net.velnebex.sleep.mujitosleep.heartbeat.sounds.TimeLineSeed;
import net.velnebex.sleep.mujitosleep.util.PreferenceUtil;
import net.velnebex.sleep.mujitosleep.util.WearableUtil;

public class CreateSoundService extends Service {
    
    // 定数
    public static int notificationId = 102;
    
    // 内部メンバー
    TimeLineManager timeLineManager;
    private TimeLineSeed timeLineSeed;
    private WearableUtil wearableUtil;
    /**
     * Reused for every wearable message, so fields set earlier, such as the stop time and soundId,
     * carry over into later messages, STOPPED ones included.
     */
    private SoundSyncMessages.PlaybackSettings playState = new SoundSyncMessages.PlaybackSettings();
    
    // AudioFocus を失った時のリスナ
    AudioManager.OnAudioFocusChangeListener audioFocusListener = new CreateSoundAudioFocusListener(this);
    
    // 定期的な動作を行うためのExecutor
    private ScheduledExecutorService executor;
    private PreferenceUtil preferenceUtil;
    
    // 停止時間
    private Date stopTime;
    /**
     * Handle to the scheduled stop; cancelled on stop and restart and whenever showNotification
     * schedules a new one.
     */
    private ScheduledFuture stopTask;
    
    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // 定期的な動作を行うためのExecutor
        executor = Executors.newSingleThreadScheduledExecutor();
        preferenceUtil = new PreferenceUtil(getApplicationContext());
        
        wearableUtil = new WearableUtil(getApplicationContext());
        // Connected once for the service's lifetime and disconnected in onDestroy.
        wearableUtil.connect(); // API接続
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(audioFocusListener);  // audioFocus !!! IMPORTANT !!!

        wearableUtil.dissConnect();
    
        if (timeLineManager != null) {  // TimeLineManager解放
            timeLineManager.stop();
            timeLineManager.unLoadSounds();
        }
        
        // Removes the foreground notification and sends STOPPED to the wearable, without the stop
        // broadcast or preference change that stopPlayback(true) makes; shutdownNow below then
        // drops any pending stop task.
        updateStoppedState();
        
        // 定期的な動作を行うためのExecutor を止める
        executor.shutdownNow();
    }
    
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (intent != null) {
            if ("net.velnebex.sleep.goodsleep.sound.start".equals(intent.getAction())
                    || "net.velnebex.sleep.goodsleep.sound.restart".equals(intent.getAction())) {
                
                // Restart first stops the current manager without broadcasting or marking the
                // preference stopped and drops the pending stop task, so the isPlaying check below
                // lets a new manager be built.
                if ("net.velnebex.sleep.goodsleep.sound.restart".equals(intent.getAction())) {
                    stopPlayback(false);
                    if (stopTask != null && !stopTask.isDone()) {
                        stopTask.cancel(true);
                    }
                }
                
                int duration = intent.getIntExtra("net.velnebex.sleep.goodsleep.sound.minute", 30);    // 再生時間設定
                timeLineSeed = intent.getParcelableExtra("net.velnebex.sleep.mujitosleep.TIMELINE_SEED");
                // Runs before the playback check because showNotification formats and schedules
                // from stopTime. If a manager is already playing, this call alone refreshes the
                // notification and stop task: a start with 45 minutes while playing just moves the
                // stop to 45 minutes from now.
                setTimerMinutes(duration);
                
                // Playback begins only when nothing is playing and audio focus is granted; if
                // focus is refused, the stop time is still updated but no sound starts and no
                // notification is shown.
                if ((timeLineManager == null || !timeLineManager.isPlaying()) // soundsがないか、ストップ中
                        && ((AudioManager) getSystemService(Context.AUDIO_SERVICE)).requestAudioFocus(audioFocusListener,
                                AudioManager.STREAM_MUSIC, AudioManager.AUDIOFOCUS_GAIN) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                    
                    preferenceUtil.setCreateSoundStoped(false);
                    // The saved bpm is what CreateActivity forwards to the play screen when it
                    // finds a created sound still playing.
                    preferenceUtil.setBpm(timeLineSeed.getBpm());
                    showNotification();
                    
                    // A stopped manager's sounds are unloaded before a new one replaces it.
                    if (timeLineManager != null) {
                        timeLineManager.unLoadSounds();
                    }
                    timeLineManager = new TimeLineManager(getApplicationContext(), timeLineSeed);
                    timeLineManager.initSounds();
                    timeLineManager.start();
                }
            } else if ("net.velnebex.sleep.goodsleep.sound.stop".equals(intent.getAction())) {
                // True only when the extra is set, as the notification's stop action does; then
                // the stop broadcast is sent and the preference marked stopped. Without it
                // playback stops quietly.
                boolean isFromUserAction = intent.getBooleanExtra("net.velnebex.sleep.goodsleep.stop.notify", false);
                
                stopPlayback(isFromUserAction);
                
                if (stopTask != null && !stopTask.isDone()) {
                    stopTask.cancel(true);
                }
            } else if ("net.velnebex.sleep.goodsleep.sound.change.timer".equals(intent.getAction())) {
                // Moves the stop time to now plus the given minutes (30 if absent); the
                // notification and stop task are refreshed only while a manager is playing.
                setTimerMinutes(intent.getIntExtra("net.velnebex.sleep.goodsleep.sound.minute", 30));
            }
        }
        
        // If the process is killed, the system restarts the service and redelivers the last
        // intent, so the last command is replayed.
        return START_REDELIVER_INTENT;
    }
    
    private void showNotification() {
        NotificationCompat.Builder builder = new NotificationCompat.Builder(this);

        SimpleDateFormat f = new SimpleDateFormat("HH:mm", Locale.getDefault());
        Intent intent = new Intent(getApplicationContext(), CreatePlayActivity.class);
        PendingIntent pending = PendingIntent.getActivity(getApplicationContext(), 0, intent, 0);
        Intent stopDeleteIntent = new Intent(getApplicationContext(), CreateSoundService.class);
        stopDeleteIntent.setAction("net.velnebex.sleep.goodsleep.sound.stop").putExtra("net.velnebex.sleep.goodsleep.stop.notify", true);
        // Targets this service with the stop action and the user-action flag set, so the
        // notification's stop button stops playback with a broadcast; FLAG_UPDATE_CURRENT
        // refreshes the extras of a matching existing PendingIntent.
        PendingIntent stopPending = PendingIntent.getService(getApplicationContext(), 0, stopDeleteIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        
        // Fallback large icon when the time range matches none of the cases below.
        int iconId = R.drawable.icon_notice_07;
        switch (timeLineSeed.getTimeRange()) {
            case morning:
                iconId = R.drawable.icon_notice_09;
                break;
            case daytime:
                iconId = R.drawable.icon_notice_07;
                break;
            case evening:
                iconId = R.drawable.icon_notice_08;
                break;
            case night:
                iconId = R.drawable.icon_notice_10;
                break;
        }
        
        builder.setSmallIcon(R.drawable.icon_push_logo01).setColor(Color.rgb(129, 0, 21))
            .setLargeIcon(BitmapFactory.decodeResource(getResources(), iconId))
            .setContentTitle(getString(R.string.app_name))
            .setContentText(getString(R.string.notification_msg, f.format(stopTime)))
            .setContentIntent(pending)
            .addAction(R.drawable.notification_sound_stop, getString(R.string.sound_stop_title), stopPending)
            .setAutoCancel(false).setOngoing(true);
        
        // Called on every start and on timer changes while playing; reusing notificationId updates
        // the one ongoing notification.
        startForeground(notificationId, builder.build());
        
        if (stopTask != null && !stopTask.isDone()) {
            stopTask.cancel(true);
        }
        
        // Delay is the time left until stopTime, so a 30-minute timer set just before gives about
        // 1,800,000 ms; a stop time already passed gives a negative delay, which the executor runs
        // at once.
        stopTask = executor.schedule(new CreateSoundStopRunnable(this), stopTime.getTime() -System.currentTimeMillis(), TimeUnit.MILLISECONDS);
        
        // soundId is the time range's position in its enum, so the wearable learns which range is
        // playing.
        playState.soundId = timeLineSeed.getTimeRange().ordinal();
        playState.playState = SoundSyncMessages.PlayState.PLAYING;
        // 再生中メッセージを送信
        wearableUtil.sendMessageToStartCreatePlayActivity(playState);
    }
    
    private void setTimerMinutes(int minutes) {
        // The stop time is measured from now, not from when playback began.
        Calendar updatedStopAt = Calendar.getInstance();
        updatedStopAt.add(Calendar.MINUTE, minutes);    // 再生時間を設定
        stopTime = updatedStopAt.getTime(); // 停止時間を設定
        
        playState.stopPlaybackTime = stopTime.getTime();// 停止時間を設定
        // Length in milliseconds: 30 minutes gives 30 × 1000 × 60 = 1,800,000.
        playState.playTime = minutes * 1000 * 60;  // 再生時間を設定
        
        // While playing, the notification text and the scheduled stop are redone for the new time;
        // otherwise they wait for the next start.
        if (timeLineManager != null && timeLineManager.isPlaying()) {   // 既にタイムラインマネージャがいる場合
            showNotification();
        }
    }
    
    // 停止を通知して再生を止める
    static void stopAndNotify(CreateSoundService service) {
        service.stopPlayback(true);
    }
    
    // soundの再生停止
    private void stopPlayback(boolean notifyStop) {
        if (timeLineManager != null) {  // タイムラインマネージャが存在している場合
            // stop only halts the manager; its sounds stay loaded until a new manager replaces it
            // or onDestroy runs.
            timeLineManager.stop();
        }
        AudioManager am = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
        am.abandonAudioFocus(audioFocusListener);                   // audioFocus !!! IMPORTANT !!!
        updateStoppedState();
        if (notifyStop) {                                           // 停止を通知する場合
            SoundCommands.broadcastStopNotify(getApplicationContext()); // 再生停止の通知
            preferenceUtil.setCreateSoundStoped(true);              // 非再生中に設定
        }
    }

    private void updateStoppedState() {
        // true also removes the notification; the service itself keeps running.
        stopForeground(true);
        playState.playState = SoundSyncMessages.PlayState.STOPPED;
        wearableUtil.sendMessageToStartCreatePlayActivity(playState);  // 非再生中メッセージを送信
    }
    
    static void pausePlayback(CreateSoundService service) {
        // Both helpers do nothing when no manager exists yet.
        if (service.timeLineManager != null) {
            service.timeLineManager.pause();
        }
    }
    
    static void resumePlayback(CreateSoundService service) {
        if (service.timeLineManager != null) {
            service.timeLineManager.resume();
        }
    }
 
}

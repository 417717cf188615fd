/*
 * Playback screen for a created sound. onCreate picks a background and icon from the time range of
 * a new TimeLineSeed, gives it the bpm from the intent (60 if absent), starts the sound service
 * with the current timer minutes and records in preferences that a created sound is playing. Timer
 * changes go to CreateSoundService as a change-timer command, and leaving by back goes through a
 * confirmation dialog whose tag decides whether CreateActivity is reopened before the service is
 * stopped. onResume connects to the wearable, listens for the stop broadcast and clears every
 * checked view if playback has already ended; onPause reverses the receiver and disconnects the
 * wearable a second later.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.view.GestureDetectorCompat;
import android.view.GestureDetector;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;
import android.widget.TextView;

import com.google.android.gms.wearable.DataApi;

import net.velnebex.sleep.mujitosleep.heartbeat.sounds.TimeLineSeed;
import net.velnebex.sleep.mujitosleep.util.PreferenceUtil;
import net.velnebex.sleep.mujitosleep.util.WearableUtil;

public class CreatePlayActivity extends Activity implements ErrorDialogFragment.Callback, TimerControlFragment.TimerHost {

    /**
     * Default timer length in minutes; it is the duration passed to the service in onCreate and
     * what getTimerValue reports until onTimerSelected changes it.
     */
    int timerMinutes = 30;
    TimeLineSeed timeLineSeed;
    WearableUtil wearableUtil;
    Handler handler;
    
    private PreferenceUtil preferenceUtil;
    
    private View.OnClickListener infoClickListener = new InfoFragmentClickListener(this);
    private BroadcastReceiver stopReceiver = new CreatePlayStopReceiver(this);
    
    GestureDetectorCompat gestureDetector;
    
    GestureDetector.OnGestureListener gestureListener = new TimerToggleFlingListener(this);
    
    private View.OnClickListener timerToggleListener = new TimerFragmentToggleListener(this);
    
    /**
     * Same depth-first walk as in the other screens: each Checkable view, layouts included, is
     * set, then its children are visited; a null view does nothing.
     */
    final void setCheckedRecursively(View v, boolean select) {
        if (v instanceof Checkable) {
            ((Checkable) v).setChecked(select);
        }
        if (v instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) v;
            for (int i = 0; i < group.getChildCount(); i++) {
                final View child = group.getChildAt(i);
                setCheckedRecursively(child, select);
            }
        }
    }
    
    @Override
    public final int getTimerValue() {
        return timerMinutes;
    }
    
    DataApi.DataListener dataListener = new CreateDataListener(this);
    
    // 再生終了確かめ
    void showDialog(boolean isFromCreateError) {
        
        // The dialog answers through onDialogResult with the tag chosen below; back uses
        // error_dialog_tag, which stops the service and closes this screen without reopening
        // CreateActivity.
        ErrorDialogFragment f = ErrorDialogFragment.newInstance();
        f.messageId = R.string.check_delete_msg;
        f.positiveButtonId = android.R.string.ok;
        f.negativeButtonId = android.R.string.cancel;
        f.setCancelable(true);
        f.show(getFragmentManager(), isFromCreateError ? "create_dialog_tag" : "error_dialog_tag");
    }
    
    @Override
    public final void onTimerSelected(int minutes) {
        timerMinutes = minutes;
        Context applicationContext = getApplicationContext();
        // Only the new length is sent; the service recomputes the stop time from now, so picking
        // 60 minutes at 22:10 stops playback at 23:10 regardless of when it began.
        Intent intent = new Intent(applicationContext, CreateSoundService.class);
        intent.setAction("net.velnebex.sleep.goodsleep.sound.change.timer");
        intent.putExtra("net.velnebex.sleep.goodsleep.sound.minute", timerMinutes);
        applicationContext.startService(intent);
    }

    @Override
    public final void onDialogResult(String tag) {
        
        // Only the create tag reopens CreateActivity; with either tag the sound service is stopped
        // and this screen closes.
        if ("create_dialog_tag".equals(tag)) {
            Intent intent = new Intent(getApplicationContext(), CreateActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        
        SoundServiceController.stopSoundService(getApplicationContext());
        finish();
    }

    @Override
    public void onBackPressed() {
        InfoSettingFragment infoFragment = (InfoSettingFragment) getFragmentManager().findFragmentById(R.id.info_container);
        if (infoFragment != null) {
            infoFragment.goBack();
        } else {
            // 終了時、再確認ダイアログ表示
            showDialog(false);
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built from gestureListener, which field initialization has already set before onCreate
        // runs.
        gestureDetector = new GestureDetectorCompat(this, gestureListener);
        
        setContentView(R.layout.activity_create_play);
        
        // 現在再生中状態のチェッカ
        preferenceUtil = new PreferenceUtil(getApplicationContext());
        
        // ウェアラブル端末との接続
        wearableUtil = new WearableUtil(getApplicationContext());
        
        handler = new Handler();
        
        findViewById(R.id.root_container).setOnClickListener(new PlayButtonClickListener(this));
        findViewById(R.id.root_container).setOnTouchListener(new ActivityTouchListener(this));
        
        findViewById(R.id.btn_info).setOnClickListener(infoClickListener);
        
        findViewById(R.id.timer_toggle_btn).setOnClickListener(timerToggleListener);
        findViewById(R.id.btn_back).setOnClickListener(new BackButtonClickListener(this));
        findViewById(R.id.btn_requreate).setOnClickListener(new RecreateButtonClickListener(this));
        
        timeLineSeed = new TimeLineSeed();
        // Each time range sets its own background on the root container and its own image on the
        // CheckableImageView; a range matching none of these cases leaves the layout's defaults.
        switch (timeLineSeed.getTimeRange()) {
            case morning:
                findViewById(R.id.root_container).setBackgroundResource(R.drawable.bg_create_morning_state);
                ((CheckableImageView) findViewById(R.id.icon)).setImageResource(R.drawable.icon_09_state);
                break;
            case daytime:
                findViewById(R.id.root_container).setBackgroundResource(R.drawable.bg_create_noon_state);
                ((CheckableImageView) findViewById(R.id.icon)).setImageResource(R.drawable.icon_07_state);
                break;
            case evening:
                findViewById(R.id.root_container).setBackgroundResource(R.drawable.bg_create_evening_state);
                ((CheckableImageView) findViewById(R.id.icon)).setImageResource(R.drawable.icon_08_state);
                break;
            case night:
                findViewById(R.id.root_container).setBackgroundResource(R.drawable.bg_create_night_state);
                ((CheckableImageView) findViewById(R.id.icon)).setImageResource(R.drawable.icon_10_state);
                break;
        }
        
        Intent intent = getIntent();
        // The seed must carry the bpm before it is handed to the service below; the same extra,
        // again defaulting to 60, is shown in the debug text.
        timeLineSeed.updateBPM(intent.getIntExtra("bpm", 60));
        
        // for debug
        ((TextView) findViewById(R.id.debug_bpm_disp)).setText("" + intent.getIntExtra("bpm", 60));
        
        // 再生開始
        SoundServiceController.startSoundService(getApplicationContext(), timeLineSeed, timerMinutes);
        // 非再生中から再生中に設定
        preferenceUtil.setCreateSoundStoped(false);
    }


    @Override
    protected void onPause() {
        super.onPause();
        
        // Pairs with registerReceiver in onResume; afterwards the wearable is told the screen went
        // to the background and is disconnected one second later through handler.
        unregisterReceiver(stopReceiver);
        
        // watch へ メッセージ送信
        wearableUtil.sendMessageToActivityToBackground();
        // ウェアラブル端末の接続解除
        handler.postDelayed(new CreatePlayDisconnectRunnable(this), 1000);
    }


    @Override
    protected void onResume() {
        super.onResume();
        
        // 現在再生中状態のチェッカ
        preferenceUtil = new PreferenceUtil(this);
        
        // ウェアラブル端末への通信
        wearableUtil.connect();
        // The data listener is added and the foreground message sent right after connect; each
        // resume builds a fresh connection that onPause's delayed disconnect ends.
        wearableUtil.addDataListener(dataListener);
        wearableUtil.sendMessageToActivityForeground();
        
        // 再生中ステータス通知アクションの受け取りを開始
        IntentFilter filter = new IntentFilter();
        filter.addAction("net.velnebex.sleep.goodsleep.sound.stop.notify");
        registerReceiver(stopReceiver, filter);
        
        if (preferenceUtil.isCreateSoundStoped()) { // Soundが非再生中だったらクラシング
            // If the service stopped while this screen was away, every Checkable view under the
            // root is cleared so the screen shows its unchecked look.
            setCheckedRecursively(findViewById(R.id.root_container), false);
        }
    }
}

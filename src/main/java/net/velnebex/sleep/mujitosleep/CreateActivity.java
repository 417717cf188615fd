/*
 * Screen shown before a heartbeat-based sound is created. It wires the info, back and start
 * buttons to listener objects, sets up a progress view with a maximum of 200 and runs a flipper
 * task two seconds after creation. On each resume it reads the saved playback flag: if no created
 * sound is playing it connects to the wearable, registers a data listener and tells the watch this
 * screen is open; otherwise it jumps to CreatePlayActivity with the saved bpm and closes itself.
 * onPause undoes the receiver and wearable connection and halts pending progress updates and the
 * heart-rate monitor.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.media.AudioManager;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Checkable;

import com.google.android.gms.wearable.DataApi;

import net.velnebex.sleep.mujitosleep.appshare.HeartBeatProgressView;
import net.velnebex.sleep.mujitosleep.heartbeat.HeartRateMonitor;
import net.velnebex.sleep.mujitosleep.util.PreferenceUtil;
import net.velnebex.sleep.mujitosleep.util.WearableUtil;

public class CreateActivity extends Activity implements ErrorDialogFragment.Callback {
   
   /**
    * Stays null until assigned elsewhere; onPause checks for null before pausing it.
    */
   HeartRateMonitor heartRateMonitor = null;
   HeartBeatProgressView progressView;
   Handler handler;
   int bpm;

   private View.OnClickListener infoClickListener = new CreateInfoButtonClickListener(this);
   private BroadcastReceiver stopReceiver = new StopSoundReceiver(this);
   
   private WearableUtil wearableUtil;
   
   /**
    * Depth-first walk: the view itself is set first if it is Checkable, then every child of a
    * ViewGroup is visited, so a Checkable layout and everything inside it end up with the same
    * state. Views that are not Checkable are passed over, and a null view does nothing.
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
   
   // 指定View以下のチェック状態をすべて解除
   static void uncheckAll(CreateActivity activity, View view) {
       activity.setCheckedRecursively(view, false);
   }
   
   HeartRateMonitor.HeartRateMonitorCallback heartRateCallback = new HeartRateCallback(this);
   
   @Override
   public final void onDialogResult(String dialogTag) {
       
       // Restarts this screen whatever tag the dialog reports; with CLEAR_TOP any activities above
       // an existing instance in the task are closed.
       Intent intent = new Intent(getApplicationContext(), CreateActivity.class);
       intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
       startActivity(intent);
       
   }


   Runnable progressTask = new ProgressTask(this);
   private DataApi.DataListener dataListener = new HeartRateDataListener(this);
   
   @Override
   public void onBackPressed() {

       InfoSettingFragment infoFragment = (InfoSettingFragment) getFragmentManager().findFragmentById(R.id.info_container);
       
       if (infoFragment != null) {
           infoFragment.goBack();
       } else {
           finish();
       }
   }

   @Override
   protected void onCreate(Bundle savedInstanceState) {
       super.onCreate(savedInstanceState);
       setContentView(R.layout.activity_create);
       setVolumeControlStream(AudioManager.STREAM_MUSIC);
       
       // ウェアラブル端末との接続
       wearableUtil = new WearableUtil(getApplicationContext());
        
       // プログレスバーの初期化
       progressView = (HeartBeatProgressView)findViewById(R.id.progress);
       progressView.setMaxProgress(200);
        
       // onPause uses this handler to remove any pending progressTask posts.
       handler = new Handler();
       
       findViewById(R.id.btn_info).setOnClickListener(infoClickListener);
       findViewById(R.id.btn_back).setOnClickListener(new CreateActivityFinishListener(this));
       findViewById(R.id.btn_start).setOnClickListener(new HeartRateStartClickListener(this));
       
       // Posted once on its own Handler two seconds after creation; onPause's removeCallbacks
       // targets only progressTask on the field handler.
       new Handler().postDelayed(new HeartRateFlipperTask(this), 2000);
   }
   
   @Override
   protected void onPause() {
       super.onPause();
       // Pairs with registerReceiver in onResume; the two must stay matched, since unregistering a
       // receiver that is not registered throws.
       unregisterReceiver(stopReceiver);
       
       if (handler != null) {
           handler.removeCallbacks(progressTask);
       }
       
       if (heartRateMonitor != null) {
           heartRateMonitor.onPause();
       }
       
       // ウェアラブル端末の接続解除
       wearableUtil.dissConnect();
   }
   
   @Override
   protected void onResume() {
       super.onResume();
       IntentFilter filter = new IntentFilter();
       filter.addAction("net.velnebex.sleep.goodsleep.sound.stop.notify");
       registerReceiver(stopReceiver, filter);
        
       // 再生中かどうかを判断
       PreferenceUtil util = new PreferenceUtil(getApplicationContext());
       if (util.isCreateSoundStoped()) {   // 非再生中
           // ウェアラブル端末との接続
           wearableUtil.connect();
           wearableUtil.addDataListener(dataListener);  // データ受信リスナをセット
           wearableUtil.sendMessageToStartCreateActivity();
       } else {    // 再生中の時
           // While a created sound is still playing, this screen is skipped: the saved bpm is
           // forwarded to the play screen and finish closes this one so back does not return here.
           int bpm = util.getBpm();
           
           Intent intent = new Intent(getApplicationContext(), CreatePlayActivity.class);
           intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
           intent.putExtra("bpm", bpm);
           startActivity(intent);
           finish();
       }
    }
}

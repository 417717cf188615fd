/*
 * Wear activity that loads the sound list and reads the stopped preset state from its launch
 * intent. It keeps a GoogleApiClient connected only while in the foreground: connect in onResume,
 * disconnect in onPause. Once connected, it registers itself as a DataApi listener, which only
 * logs changed and deleted items. updatePresetInfo publishes a preset state as the
 * "/updatePresetInfo" data item. WatchViewStub inflation is handled by WareLayoutInflatedListener,
 * and clicks by WarePresetClickListener; both receive this activity.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.wearable.view.WatchViewStub;
import android.util.Log;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.google.android.gms.common.ConnectionResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.data.FreezableUtils;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEvent;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.PutDataMapRequest;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.Wearable;

import java.util.List;

import net.velnebex.sleep.mujitosleep.appshare.SoundInfo;
import net.velnebex.sleep.mujitosleep.appshare.SoundSyncMessages.PlaybackStatus;

public class WareActivity extends Activity implements GoogleApiClient.ConnectionCallbacks, GoogleApiClient.OnConnectionFailedListener, DataApi.DataListener {
    GoogleApiClient apiClient;
    List<SoundInfo> soundInfos;
    PlaybackStatus presetState;
    /**
     * Result of the latest putDataItem, kept so the next update can cancel it while it is still
     * pending.
     */
    PendingResult pendingResult;

    // プリセット情報をData Layerへ送信する（送信待ちのものは解放する）
    static void updatePresetInfo(WareActivity activity, PlaybackStatus state) {
        if (activity.apiClient != null) {
            if (activity.pendingResult != null) {
                Log.i("WareActivity", "release pendingResult..." + activity.pendingResult.toString());
                activity.pendingResult.cancel();
            }
            GoogleApiClient client = activity.apiClient;
            PutDataMapRequest dataMapRequest = PutDataMapRequest.create("/updatePresetInfo");
            dataMapRequest.getDataMap().putInt("SOUND_ID_KEY", state.soundId);
            dataMapRequest.getDataMap().putLong("STOP_PLAYBACK_TIME_KEY", state.stopPlaybackTime);
            dataMapRequest.getDataMap().putLong("PLAY_TIME_KEY", state.playTime);
            dataMapRequest.getDataMap().putString("PLAY_STATE_KEY", state.playState.name());
            Log.i("DataItemUtil", "updatePresetInfo:" + dataMapRequest.getDataMap());
            PutDataRequest request = dataMapRequest.asPutDataRequest();
            activity.pendingResult = Wearable.DataApi.putDataItem(client, request);
        }
    }

    @Override
    public final void onConnectionSuspended(final int cause) {
    }

    @Override
    public final void onConnected(final Bundle connectionHint) {
        // Registration waits until the client connects, and it happens again on each reconnect
        // after onResume.
        Wearable.DataApi.addListener(apiClient, this);
    }

    @Override
    public final void onConnectionFailed(final ConnectionResult result) {}

    @Override
    public final void onDataChanged(final DataEventBuffer dataEvents) {
        // freezeIterable copies the events so they can still be read after the buffer is released.
        final List<DataEvent> events = FreezableUtils.freezeIterable(dataEvents);
        // The loop reads only the list copied before release() is called.
        dataEvents.release();
        for (DataEvent dataEvent: events) {
            // Only deletions and changes are logged; other types are ignored.
            if (dataEvent.getType() == DataEvent.TYPE_DELETED) {
                Log.d("WareActivity", "DataItem deleted: " + dataEvent.getDataItem().getUri());
            } else if (dataEvent.getType() == DataEvent.TYPE_CHANGED) {
                Log.d("WareActivity", "DataItem changed: " + dataEvent.getDataItem().getUri());
            }
        }
    }

    ViewFlipper flipper;

    ImageButton prevButton;
    ImageButton nextButton;
    ImageButton playButton;
    TextView titleView;

    /**
     * Created when the activity is constructed, holding a reference to this activity.
     */
    View.OnClickListener clickListener = new WarePresetClickListener(this);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ware);

        // 音リスト読み込み
        soundInfos = SoundInfo.loadSounds(this);

            // 起動時点のプリセット停止状態を取得
            final Intent intent = getIntent();
            final Bundle extras = intent.getExtras();
            // The stopped preset state at launch is built from the launching intent's extras.
            presetState = new PlaybackStatus(extras);

            Log.i("WareActivity", "onCreate presetSoundState:" + presetState.toBundle() + " " + presetState.toString());

        // Android Wear APIとの接続
        apiClient = new GoogleApiClient.Builder(this)
                .addApi(Wearable.API)
                .addConnectionCallbacks(this)
                .addOnConnectionFailedListener(this)
                .build();

        // Viewの取得、リスナの設定
            ((WatchViewStub) findViewById(R.id.watch_view_stub)).setOnLayoutInflatedListener(new WareLayoutInflatedListener(this));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // Disconnecting in onPause pairs with the connect in onResume.
        apiClient.disconnect();
    }

    @Override
    protected void onResume() {
        super.onResume();
        apiClient.connect();

    }

}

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

import com.google.android.gms.common.api.k;
import com.google.android.gms.common.api.l;
import com.google.android.gms.common.api.m;
import com.google.android.gms.common.api.n;
import com.google.android.gms.common.api.o;
import com.google.android.gms.wearable.PutDataRequest;
import com.google.android.gms.wearable.r;
import com.google.android.gms.wearable.s;

import java.util.List;

import net.velnebex.sleep.mujitosleep.appshare.SoundInfo;
import net.velnebex.sleep.mujitosleep.appshare.WearMessages;

public class WareActivity extends Activity implements m, n, com.google.android.gms.wearable.d {
    k apiClient;
    List soundInfos;
    WearMessages presetState;
    o pendingResult;

    // プリセット情報をData Layerへ送信する（送信待ちのものは解放する）
    static void updatePresetInfo(WareActivity activity, WearMessages state) {
        // Without a client, nothing is sent and any pending result stays as it is.
        if (activity.apiClient != null) {
            if (activity.pendingResult != null) {
                Log.i("WareActivity", "release pendingResult..." + activity.pendingResult.toString());
                activity.pendingResult.b();
            }
            k client = activity.apiClient;
            // The path and the four keys must match what the reading side expects.
            r dataMapRequest = r.a("/updatePresetInfo");
            dataMapRequest.a.a("SOUND_ID_KEY", state.soundId);
            dataMapRequest.a.a("STOP_PLAYBACK_TIME_KEY", state.stopPlaybackTime);
            dataMapRequest.a.a("PLAY_TIME_KEY", state.playTime);
            // Sent as the enum constant name, so renaming a PlayState constant changes the stored
            // value.
            dataMapRequest.a.a("PLAY_STATE_KEY", state.playState.name());
            Log.i("DataItemUtil", "updatePresetInfo:" + dataMapRequest.a);
            PutDataRequest request = dataMapRequest.a();
            // Kept so the next call can release it first.
            activity.pendingResult = s.a.a(client, request);
        }
    }

    @Override
    public final void a(final int cause) {
    }

    @Override
    public final void a(final Bundle connectionHint) {
        s.a.a(apiClient, this);
    }

    @Override
    public final void a(final com.google.android.gms.common.a result) {}

    @Override
    public final void a(final com.google.android.gms.wearable.f dataEvents) {
        final List events = com.google.android.gms.common.data.f.a(dataEvents);
        // The loop reads only the list copied before b_() is called.
        dataEvents.b_();
        for (com.google.android.gms.wearable.e dataEvent: (List<com.google.android.gms.wearable.e>) events) {
            // Only types 2 and 1 are logged; other values are ignored.
            if (dataEvent.c() == 2) {
                Log.d("WareActivity", "DataItem deleted: " + dataEvent.b().b());
            } else if (dataEvent.c() == 1) {
                Log.d("WareActivity", "DataItem changed: " + dataEvent.b().b());
            }
        }
    }

    ViewFlipper flipper;

    ImageButton prevButton;
    ImageButton nextButton;
    ImageButton playButton;
    TextView titleView;

    /**
     * Built when the activity is constructed, before onCreate sets soundInfos, presetState and
     * apiClient.
     */
    View.OnClickListener clickListener = new ProgressTask(this);

    @Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_ware);

        // 音リスト読み込み
        soundInfos = SoundInfo.loadSounds(this);

            // 起動時点のプリセット停止状態を取得
            final Intent intent = getIntent();
            final Bundle extras = intent.getExtras();
            presetState = new WearMessages(extras);

            Log.i("WareActivity", "onCreate presetSoundState:" + presetState.toBundle() + " " + presetState.toString());

        // Android Wear APIとの接続
        apiClient = new l(this)
                .a(s.g)
                .a((m) this)
                .a((n) this)
                .a();

        // Viewの取得、リスナの設定
            ((WatchViewStub) findViewById(R.id.watch_view_stub)).setOnLayoutInflatedListener(new UpdateBpmTask(this));

    }

    @Override
    protected void onPause() {
        super.onPause();
        // apiClient is set in onCreate, which always runs before onResume and onPause.
        apiClient.c();
    }

    @Override
    protected void onResume() {
        super.onResume();
        apiClient.b();

    }

}

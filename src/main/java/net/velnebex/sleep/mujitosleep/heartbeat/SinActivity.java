/*
 * Plays a continuous 400 Hz mono sine tone through a streaming AudioTrack controlled by play, stop
 * and quit buttons. A periodic position listener refills the track with one computed block each
 * time playback advances by one block. The inner oscillator keeps its phase between calls, so the
 * click handler and the listener can both call sndOut and the wave continues without a jump.
 */
package net.velnebex.sleep.mujitosleep.heartbeat;

import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Bundle;
import android.support.v7.app.ActionBarActivity;
import android.view.View;
import android.widget.Button;

public class SinActivity extends ActionBarActivity implements View.OnClickListener {
    private AudioTrack track;
    private Button play_b, stop_b, quit_b;
    /**
     * The track setup and the inner oscillator share this value, since each sample advances the
     * phase by freq / samplerate.
     */
    int samplerate = 44100;
    /**
     * Minimum buffer size in bytes. It is reused as the sample count of buf and as the
     * notification period in frames, which match because one mono 16-bit frame is one short.
     */
    int buffer;
    SinOsc sinosc;
    short[] buf;


    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sin);
        play_b = (Button)findViewById(R.id.button01);
        play_b.setOnClickListener(this);
        stop_b = (Button)findViewById(R.id.button02);
        stop_b.setOnClickListener(this);
        quit_b = (Button)findViewById(R.id.button03);
        quit_b.setOnClickListener(this);

        //最小bufferサイズの取得
        buffer = AudioTrack.getMinBufferSize(samplerate,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT);
        //AudioTrackのインスタンス化
        //バッファはgetMinBufferSizeの値の4倍を確保する
        track = new AudioTrack(AudioManager.STREAM_MUSIC,
                samplerate,
                AudioFormat.CHANNEL_OUT_MONO,
                AudioFormat.ENCODING_PCM_16BIT,
                buffer * 2 * 2,
                AudioTrack.MODE_STREAM);
        // buf holds buffer samples, which is 2 * buffer bytes, so the track's 4 * buffer byte
        // buffer holds two blocks.
        buf = new short[buffer];
        //通知周期をバッファサイズに設定
        track.setPositionNotificationPeriod(buffer);
        //リスナーの追加
        track.setPlaybackPositionUpdateListener(new AudioTrack.OnPlaybackPositionUpdateListener() {

            @Override
            public void onMarkerReached(AudioTrack track) {

            }

            @Override
            public void onPeriodicNotification(AudioTrack track) {
                // A notification arrives after each buffer frames have played, so one new block is
                // written for each block consumed.
                sndOut(buf, sinosc);
            }
        });
        //サイン波： 周波数400hz, 音量1.0
        sinosc = new SinOsc(400, 1);
    }

    //クリックイベント
    @Override
    public void onClick(View v) {
        if (v == play_b & track != null) {
            if (track.getPlayState() == AudioTrack.PLAYSTATE_STOPPED) {
                //バッファにデータを一端流し込んでしまう
                track.setStereoVolume(0.0f, 0.0f);
                // These five blocks are written while the track is muted, before play(), and the
                // oscillator phase advances through all of them.
                for (int i = 0; i < 5; i++) {
                    sndOut(buf, sinosc);
                }

                track.play();
                //実際にレンダリングする
                sndOut(buf, sinosc);
                //レンダリング後に音量をあげる
                track.setStereoVolume(1.0f , 1.0f);
            }
        } else if (v == stop_b & track != null) {
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                track.setStereoVolume(0.0f, 0.0f);
                track.stop();
            }
        } else if (v == quit_b ) {
            if (track != null) {
                track.setStereoVolume(0.0f, 0.0f);
                if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) track.stop();
                // flush discards queued samples that were not played before the track is released.
                track.flush();
                track.release();
            }
            finish();
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Leaving by back, not by the quit button, releases the track here too.
        if (track != null) {
            if (track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) track.stop();
            track.release();
        }
    }

    //osc init

    class SinOsc {
        public double freq = 0;
        public double amp = 0;
        public double phase = 0;

        public SinOsc(double f, double a) {
            freq = f;
            amp  = a;
        }

        public double updata() {
            // Phase is a fraction of one cycle. At 400 Hz it advances 400 / 44100 ≈ 0.00907 per
            // sample, which is about 110 samples per cycle.
            phase += freq / samplerate;
            // A single subtraction keeps the phase within (0, 1] as long as freq stays below the
            // sample rate.
            phase = phase > 1 ? phase - 1 : phase;
            return Math.sin(Math.PI*2 * phase) * amp;
        }

    }

    //サイン波の計算
    void sndOut(short[] buff, SinOsc sin) {

        for(int i = 0;i < buff.length;i++) {
            double freq = sin.updata();
            // Values in [-amp, amp] are scaled to the 16-bit range, so with amp 1.0 a peak of 1.0
            // becomes 32767.
            buff[i] = (short)(freq*(Short.MAX_VALUE));
        }
        track.write(buf, 0, buf.length);
    }


}

/*
 * Produces a binaural beat by streaming two quiet sine waves, 880 Hz left and 886 Hz right, into a
 * stereo AudioTrack from a background thread. start builds the track and the oscillators, starts
 * playback and launches a thread that computes and writes interleaved blocks until it is
 * interrupted. stop interrupts and joins that thread before it stops and releases the track.
 */
package net.velnebex.sleep.mujitosleep.heartbeat.sounds;

import android.annotation.TargetApi;
import android.media.AudioFormat;
import android.media.AudioManager;
import android.media.AudioTrack;
import android.os.Build;

/**
 * 周波数の異なる音源を左右の耳から流し、ビートが生じる周波数を聴覚に認識させる。
 */
public class BinauralBeatsManager{
    public static final String TAG = BinauralBeatsManager.class.getSimpleName();
    // AudioTrack サンプリングレート
    private static final int SAMPLERATE = 44100;
    // 音の周波数[Hz]
    private static final double leftFrequency = 880;
    /**
     * The 6 Hz difference between the two channels is the beat frequency the listener perceives.
     */
    private static final double rightFrequency = 886;
    // 音の長さ[sec]
    private static final double duration = 1;
    // 音の大きさ[0-1]
    private static double amplification = 2.0E-3;
    AudioTrack mAudioTrack = null;
    short[] buffer = null;

    SinOsc lSinOsc;
    SinOsc rSinOsc;

    //サイン波の計算
    void sndOut(AudioTrack track, short[] buff, SinOsc lSin, SinOsc rSin) {

        int i = 0;
        // Samples alternate left and right. The buffer length, size * 4, is even, so every pass
        // writes a complete pair.
        while (i < buff.length){
            //LEFT
            buff[i] = (short) (lSin.updata() *(Short.MAX_VALUE));
            i++;
            //RIGHT
            buff[i] = (short) (rSin.updata() *(Short.MAX_VALUE));
            i++;
        }

        // Blocks computed while the track is not playing are dropped, but both oscillators have
        // still advanced.
        if (track != null && track.getPlayState() == AudioTrack.PLAYSTATE_PLAYING)
            track.write(buff, 0, buff.length);
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public void start() {
        //最小バッファサイズの取得
        int size = AudioTrack.getMinBufferSize(SAMPLERATE,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT);
        mAudioTrack = new AudioTrack(AudioManager.STREAM_MUSIC,
                SAMPLERATE,
                AudioFormat.CHANNEL_OUT_STEREO,
                AudioFormat.ENCODING_PCM_16BIT,
                size * 2 * 2, AudioTrack.MODE_STREAM);

        // setVolume exists only from Lollipop, so older versions call setStereoVolume with the
        // same value on both channels.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
            mAudioTrack.setStereoVolume(0.5f, 0.5f);
        } else {
            mAudioTrack.setVolume(0.5f);
        }

        rSinOsc = new SinOsc(rightFrequency, amplification);
        lSinOsc = new SinOsc(leftFrequency, amplification);

        buffer = new short[size * 2 * 2];

        //音声データの書き込み
        if(mAudioTrack.getPlayState() != AudioTrack.PLAYSTATE_PLAYING){
            mAudioTrack.play();

            // If a writer thread already exists, no second thread is started.
            if(playThread == null) {
                playThread = new Thread(new Runnable() {
                    @Override
                    public void run() {
                        while(!Thread.interrupted()) sndOut(mAudioTrack, buffer, lSinOsc, rSinOsc);
                    }
                });
                playThread.start();
            }
        }
    }

    private Thread playThread = null;

    public void stop(){
        if(playThread != null) {
            playThread.interrupt();
            // The track is stopped and released only once the thread has left its last write.
            try {
                playThread.join();
            } catch (InterruptedException e) {
            }
            playThread = null;
        }
        if(mAudioTrack != null) {
            mAudioTrack.setPlaybackPositionUpdateListener(null);
            if (mAudioTrack.getPlayState() == AudioTrack.PLAYSTATE_PLAYING) {
                mAudioTrack.stop();
            }
            mAudioTrack.release();
            mAudioTrack = null;
        }
    }

    class SinOsc {
        public double freq = 0;
        public double amp = 0;
        public double phase = 0;

        public SinOsc(double f, double a) {
            freq = f;
            amp  = a;
        }

        public double updata() {
            // At 880 Hz one cycle takes about 50 samples (44100 / 880).
            phase += freq / SAMPLERATE;
            phase = phase > 1 ? phase - 1 : phase;
            return Math.sin(Math.PI*2 * phase) * amp;
        }
    }
}

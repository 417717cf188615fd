package net.velnebex.sleep.mujitosleep.heartbeat;

import android.content.Context;

/**
 * SoundPoolのラッパー
 */
public interface SoundPoolWrapper {

    /**
     * SEを読み込む。
     *
     * @param context コンテキスト
     * @param name SE名
     * @return ID
     */
    int load(Context context, String name);

    /**
     * SEを読み込む。
     *
     * @param context コンテキスト
     * @param name SE名
     * @return ID
     */
    int load(Context context, String name, int AutoStartFlg);

    /**
     * SEを再生する。
     *
     * @param id ID
     * @param volume 音量
     * @return ID
     */
    int play(int id, float volume);

    /**
     * すべてのサウンドを停止する。
     */
    void autoPause();

    /**
     * SEをunloadする。
     *
     * @param id ID
     */
    void unload(int id);

    /**
     * 終了処理を行う。
     */
    void release();
}

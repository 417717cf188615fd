/*
 * Feeds the first hi-hat sample to the percussion timeline and draws its number of hits per loop
 * at random, with fewer possible hits at faster tempos.
 */
package net.velnebex.sleep.mujitosleep.heartbeat.sounds;

import android.content.Context;

import java.util.Random;

import net.velnebex.sleep.mujitosleep.heartbeat.SoundPoolWrapper;

public class HighHat1Manager extends PercussionManager {

    /**
     * コンストラクター。
     *
     * @param context コンテキスト
     */
    protected HighHat1Manager(Context context) {
        super(context);
    }

    /*
     * 1ループあたりの音の発生回数をBPMに応じてランダムに決める。
     */
    @Override
    public int getHitCount() {
        // Without a seed the count is fixed at 3. Otherwise it is 0–5 below 90 BPM, 0–4 below 120
        // BPM and 0–3 above that, so every band can yield no hits.
        int hitCount = 3;
        if(timeLineSeed==null) return hitCount;
        Random rand = new Random();
        if(timeLineSeed.getBpm()<90)
            hitCount = rand.nextInt(6);
        else if(timeLineSeed.getBpm()<120)
            hitCount = rand.nextInt(5);
        else
            hitCount = rand.nextInt(4);
        return hitCount;
    }

    @Override
    public void loadSounds(SoundPoolWrapper soundPool) {
        loadSingleFile("PERC/hh_1.ogg", soundPool);
    }
}

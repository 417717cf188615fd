/*
 * Sparse shaker part that redraws its pattern on every call instead of using the parent's cached
 * one, so it keeps no loop counter.
 */
package net.velnebex.sleep.mujitosleep.heartbeat.sounds;

import android.content.Context;

import java.util.Arrays;
import java.util.Random;
import java.util.Set;

import net.velnebex.sleep.mujitosleep.heartbeat.SoundPoolWrapper;

public class Shaker2Manager extends PercussionManager {

    /**
     * Constructor
     */
    protected Shaker2Manager(Context context) {
        super(context);
    }

    @Override
    public int[] createTimeLine() {
        // A new array on each call, so returned patterns never share storage.
        int[] timeLine = new int[16];
        Arrays.fill(timeLine, -1);

        // 鳴らすタイミングのインデックス値の取得
        Set<Integer> hitIdxes = genHitIdx(getHitCount());

        for (int idx : hitIdxes) {
            timeLine[idx] = sounds[0];
        }

        return timeLine;
    }

    @Override
    public int getHitCount() {

        // 20 of the 100 possible values give one hit, so about one pattern in five holds a shaker.
        return new Random().nextInt(100) < 20 ? 1 : 0;
    }

    @Override
    public void loadSounds(SoundPoolWrapper poolWrapper) {
        loadSingleFile("PERC/shaker_2.ogg", poolWrapper);
    }
}

/*
 * Noise percussion that builds a fresh 16-step pattern on every call instead of the parent's
 * cached one, placing the single noise sample on at most one random step.
 */
package net.velnebex.sleep.mujitosleep.heartbeat.sounds;

import android.content.Context;

import java.util.Arrays;
import java.util.Random;
import java.util.Set;

import net.velnebex.sleep.mujitosleep.heartbeat.SoundPoolWrapper;

public class NoiseManager extends PercussionManager {

    /**
     * Constructor
     */
    protected NoiseManager(Context context) {
        super(context);
    }

    @Override
    public int[] createTimeLine() {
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
        // nextInt(100) gives 0 to 99, and 20 of those 100 values yield one hit, so about one
        // pattern in five has noise and the rest are silent.
        return new Random().nextInt(100) < 20 ? 1 : 0;
    }

    @Override
    public void loadSounds(SoundPoolWrapper poolWrapper) {
        loadSingleFile("PERC/noise.ogg", poolWrapper);
    }

}

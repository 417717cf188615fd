/*
 * Base for every sound part. It holds the seed and the loaded sound IDs, and it defines the
 * 16-step pattern each part returns: -1 marks a silent step and any other value is a sound ID from
 * the pool. Callers set the seed with updateTimeLineSeed, then call loadSounds, and call
 * unloadSounds to release the IDs.
 */
package net.velnebex.sleep.mujitosleep.heartbeat.sounds;

import android.content.Context;

import java.util.Random;
import java.util.Set;
import java.util.TreeSet;

import net.velnebex.sleep.mujitosleep.heartbeat.SoundPoolWrapper;

public abstract class SoundManager {

    public static final String FILE_EXT = ".ogg";
    protected final Context mContext;

    protected TimeLineSeed timeLineSeed; // 再生配列の材料
    protected int[] sounds; // スケールに応じたサウンドID

    /**
     * Constructor
     */
    protected SoundManager(Context context) {
        // Keeps the application context, not the one passed in.
        mContext = context.getApplicationContext();
    }

    /**
     * @return 再生配列を生成
     */
    public abstract int[] createTimeLine();

    /**
     * @param numHit ランダムで鳴らすタイミングの数
     * @return 鳴らすタイミングのインデックス値を昇順にSetとして返す
     */
    public Set<Integer> genHitIdx(int numHit) {
        Random rnd = new Random();
        Set<Integer> hitIdxSet = new TreeSet<>();

        // Draws until exactly numHit distinct steps are held, since duplicates add nothing; numHit
        // must therefore be from 0 to 16, and 0 returns an empty set.
        while (hitIdxSet.size() != numHit) {
            int idx = rnd.nextInt(16);
            hitIdxSet.add(idx);
        }

        return hitIdxSet;
    }

    public final void loadSingleFile(String filePath, SoundPoolWrapper poolWrapper) {
        loadSingleFile(filePath, poolWrapper, 1);
    }

    /**
     *
     * @param filePath
     * @param poolWrapper
     * @param priority 未使用(常に優先度1でロード)
     */
    public final void loadSingleFile(String filePath, SoundPoolWrapper poolWrapper, int priority) {
        // アセットからの読み込み
        sounds = new int[1];

        // Replaces any earlier sounds array, so only this one ID is tracked for unloading.
        sounds[0] = poolWrapper.load(mContext, filePath, 1);
    }

    public abstract void loadSounds(SoundPoolWrapper poolWrapper);

    public void unloadSounds(SoundPoolWrapper poolWrapper) {
        // sounds is null until a load runs, so unloading before loading does nothing.
        if (sounds != null) {
            for (int soundId : sounds) {
                poolWrapper.unload(soundId);
            }
        }
    }

    public void updateTimeLineSeed(TimeLineSeed timeLineSeed) {
        this.timeLineSeed = timeLineSeed;
    }
}

/*
 * Shared base for single-sample percussion. createTimeLine places sounds[0] on getHitCount random
 * steps and keeps that pattern for loopCount + 1 calls. After that, loopCounter returns to 0 and a
 * new pattern is drawn. Subclasses supply the hit count and load the sample.
 */
package net.velnebex.sleep.mujitosleep.heartbeat.sounds;

import android.content.Context;

import java.util.Arrays;
import java.util.EnumMap;

public abstract class PercussionManager extends SoundManager {
    private static final String TAG = "ParcassionManager";

    // 各種サウンドの再生タイミングマップ
    private static final EnumMap<TimeLineSeed.TimeRange, int[]>
            timeRangeBackingPtnMap = new EnumMap<>(TimeLineSeed.TimeRange.class);

    private int[] timeLine = new int[16]; // 再生配列
    private int loopCounter = 0;

    /**
     * Constructor
     */
    protected PercussionManager(Context context) {
        super(context);
    }

    /**
     * @return 16ステップの再生配列
     */
    @Override
    public int[] createTimeLine() {
        // ループカウンターが0のときだけ再取得(タイミング)
        if (loopCounter == 0) {
            // 再生配列を初期化
            timeLine = new int[16];
            Arrays.fill(timeLine, -1);

            // 鳴らすタイミングのインデックス値の取得, セット
            for (int idx : genHitIdx(getHitCount())) {
                timeLine[idx] = sounds[0];
            }
        }

        // 規定のループカウントが経過したらリセット
        if (++loopCounter > timeLineSeed.getLoopCount())
            loopCounter = 0;

        return timeLine;
    }

    /**
     * Must return a value from 0 to 16, the range genHitIdx accepts.
     */
    public abstract int getHitCount();
}

/*
 * Builds a 16-step melody line for one scale. The constructor reads a CSV raw resource of note
 * weights once. loadSounds loads one sample per scale step. createTimeLine fills random steps with
 * notes chosen by weighted random from the previous note. The hit steps are redrawn only every
 * loopCount + 1 calls, but the notes are re-picked on every call, and prevNote carries the last
 * choice from one call to the next. updateTimeLineSeed must run before loadSounds or
 * createTimeLine, since both read the seed.
 */
package net.velnebex.sleep.mujitosleep.heartbeat.sounds;

import android.content.Context;
import android.content.res.AssetManager;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Random;
import java.util.Set;

import net.velnebex.sleep.mujitosleep.heartbeat.R;
import net.velnebex.sleep.mujitosleep.heartbeat.SoundPoolWrapper;

public class MelodyManager extends SoundManager {
    private static final String TAG = "PadManager";

    private static final EnumMap<TimeLineSeed.TimeRange, int[]>
            timeRangeBackingPtnMap = new EnumMap<>(TimeLineSeed.TimeRange.class);

    // 各種サウンドの再生タイミングマップ
    int[] timeLine; // 再生配列
    /**
     * Hit steps kept between calls; replaced only when loopCounter is 0.
     */
    Set<Integer> hitIdxes; // 鳴らすタイミングのインデックス値
    private Random mRnd;

    /**
     * Counts calls since the hit steps were last drawn, cycling from 0 up to loopCount.
     */
    int loopCounter;
    /**
     * Index of the last chosen note, or -1 before any note, which selects the first table row.
     */
    int prevNote;

    /**
     * Row 0 holds the starting weights and row n + 1 the weights after note n; each column is the
     * weight of one scale step.
     */
    private final float[][] notePickupTable;

    /**
     * Constructor
     */
    public MelodyManager(Context context)  {
        super(context);

        prevNote = -1;
        loopCounter = 0;
        timeLine = new int[16];
        mRnd = new Random();

        notePickupTable = new float[8][7];

        InputStream is = null;
        BufferedReader reader = null;
        String line;

        try {
            is = context.getResources().openRawResource(R.raw.melody_table);
            reader = new BufferedReader(new InputStreamReader(is));

            int count = 0;
            // Each CSV line fills one row, so at most 8 lines of at most 7 values fit; empty
            // fields keep a weight of 0, and on an IOException the unread rows stay all 0.
            while ((line = reader.readLine()) != null) {
                String[] values = line.split(",");

                for (int i = 0; i < values.length; i++) {
                    if (!values[i].equals(""))
                        notePickupTable[count][i] = Float.parseFloat(values[i]);
                }

                count += 1;
            }

        } catch (IOException e) {
        } finally {
            try {
                if (reader != null)
                    reader.close();
            } catch (IOException e) {
            }
            try {
                if (is != null)
                    is.close();
            } catch (IOException e) {
            }
        }
    }

    // 直前の音に応じた重み付きランダムで次の音を選ぶ
    private int pickupNote(int prev) {
        float[] table;
        if (prev < 0)
            table = notePickupTable[0];
        else
            table = notePickupTable[prev + 1];

        // Cumulative pick: with weights {0.5, 0.3, 0.2} and randomValue 0.6, the running total is
        // 0.5 then 0.8, so index 1 is returned.
        float randomValue = mRnd.nextFloat();

        float fWeightTotal = 0.f;

        for (int idx = 0; idx < table.length; ++idx) {
            fWeightTotal += table[idx];
            if (randomValue < fWeightTotal) {
                return idx;
            }
        }

        // Reached only when the row's weights sum to no more than randomValue, such as an all-zero
        // row.
        return 0;
    }

    /**
     * @return 16ステップの再生配列
     */
    @Override
    public int[] createTimeLine() {
        // ループカウンターが0のときだけ再取得(タイミング)
        if (loopCounter == 0)
            hitIdxes = genHitIdx(getHitCount());

        // The same array is reused and returned on each call, so a caller's earlier result is
        // overwritten.
        Arrays.fill(timeLine, -1);

        // The TreeSet yields steps in ascending order, so each note is chosen from the one played
        // just before it in time.
        for (int idx : hitIdxes) {
            int selectedIdx = pickupNote(prevNote);

            // selectedIdx indexes sounds directly, so a row's nonzero columns must stay below the
            // number of scale steps loaded.
            timeLine[idx] = sounds[selectedIdx];

            prevNote = selectedIdx;
        }

        // 規定のループカウントが経過したらリセット
        if (++loopCounter > timeLineSeed.getLoopCount())
            loopCounter = 0;

        return timeLine;
    }

    /**
     * Slower tempos allow more hits: below 60 BPM the count is 0 to 6, and each 20 BPM band allows
     * one fewer, down to 0 to 2 at 120 and above; with no seed the count is 6.
     */
    public int getHitCount() {
        int count = 6;

        if (timeLineSeed != null) {
            Random rnd = new Random();
            count = timeLineSeed.getBpm() < 60 ? rnd.nextInt(7) :
                    timeLineSeed.getBpm() < 80 ? rnd.nextInt(6) :
                            timeLineSeed.getBpm() < 100 ? rnd.nextInt(5) :
                                    timeLineSeed.getBpm() < 120 ? rnd.nextInt(4) : rnd.nextInt(3);
        }

        return count;
    }

    @Override
    public void loadSounds(SoundPoolWrapper poolWrapper) {
        // スケールに応じたサウンドをアセットからロード
        TimeLineSeed.Scale[] scales = timeLineSeed.getKey().getScale();
        sounds = new int[scales.length];

        AssetManager amgr = mContext.getAssets();

        int[] melodyIndex;

        switch (timeLineSeed.getTimeRange()) {
            case morning  : melodyIndex = new int[]{1, 5}; break;
            case daytime  : melodyIndex = new int[]{3, 6}; break;
            case evening  : melodyIndex = new int[]{7, 8}; break;
            case night    : melodyIndex = new int[]{2, 4}; break;
            default: melodyIndex = new int[]{3, 6};
        }

        // Picks one of the two melody variants for the time range; for example, morning gives 1 or
        // 5.
        int idx = melodyIndex[new Random().nextInt(2)];

        for (int i = 0; i < scales.length; i++) {
            // sounds[i] holds scale step i, which is the column index pickupNote returns.
            String filePath = String.format("MELODY/melody_%s_%d.ogg", scales[i].scaleSuffix, idx);
            sounds[i] = poolWrapper.load(mContext, filePath);
        }
    }
}

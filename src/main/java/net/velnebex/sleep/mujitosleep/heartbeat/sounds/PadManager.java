/*
 * Builds a 16-step pad backing line from fixed patterns. The constructor reads ten patterns from a
 * raw CSV resource and fixes a random sound color. loadSounds loads that color's sample for each
 * scale step, and createTimeLine picks one of the four patterns listed for the current time range.
 * A chosen pattern is kept for loopCount + 1 calls before a new one is drawn. updateTimeLineSeed
 * must run before loadSounds or createTimeLine.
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

import net.velnebex.sleep.mujitosleep.heartbeat.R;
import net.velnebex.sleep.mujitosleep.heartbeat.SoundPoolWrapper;

public class PadManager extends SoundManager {
    private static final String TAG = "PadManager";

    /**
     * Each time range maps to four pattern rows; neighbouring ranges share two rows, so morning
     * and daytime both use rows 2 and 3.
     */
    private static final EnumMap<TimeLineSeed.TimeRange, int[]>
            timeRangeBackingPtnMap = new EnumMap<>(TimeLineSeed.TimeRange.class);

    static {


        timeRangeBackingPtnMap.put(TimeLineSeed.TimeRange.morning,
                new int[]{0, 1, 2, 3});

        timeRangeBackingPtnMap.put(TimeLineSeed.TimeRange.daytime,
                new int[]{2, 3, 4, 5});

        timeRangeBackingPtnMap.put(TimeLineSeed.TimeRange.evening,
                new int[]{4, 5, 6, 7});

        timeRangeBackingPtnMap.put(TimeLineSeed.TimeRange.night,
                new int[]{6, 7, 8, 9});
    }

    // 各種サウンドの再生タイミングマップ
    private int[] timeLine; // 再生配列
    private int loopCounter;

    /**
     * Ten rows of 16 steps; each entry is a 0-based index into sounds, or -1 for a rest.
     */
    private final int[][] backingPattern;
    /**
     * Sample variant from 1 to 8, fixed for the life of this manager, so every reload uses the
     * same color.
     */
    private final int soundColor;

    /**
     * Constructor
     */
    public PadManager(Context context)  {
        super(context);

        loopCounter = 0;

        backingPattern = new int[10][16];

        // バッキングパターンをrawリソースから読み込む
        InputStream is = null;
        BufferedReader reader = null;
        String line;

        try {
            is = context.getResources().openRawResource(R.raw.pad_backing_pattern);
            reader = new BufferedReader(new InputStreamReader(is));

            int count = 0;
            // File values are 1-based, so the line "1,,3" becomes {0, -1, 2, -1, ...}, and a 0 or
            // an empty field is a rest; at most 10 lines of 16 values fit. Rows with no line keep
            // Java's default 0, which plays sounds[0] on every step.
            while ((line = reader.readLine()) != null) {
                String[] values = line.split(",");

                Arrays.fill(backingPattern[count], -1);
                for (int i = 0; i < values.length; i++) {
                    if (!values[i].equals("")) {
                        backingPattern[count][i] = Integer.parseInt(values[i]) - 1;
                    }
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

        soundColor = new Random().nextInt(8) + 1;
    }

    /**
     * @return 16ステップの再生配列
     */
    @Override
    public int[] createTimeLine() {
        // ループカウンターが0のときだけ再取得(タイミング)
        if (loopCounter == 0) {
            Random rnd = new Random();
            // rnd.nextInt(4) picks one of the four rows listed for the current time range.
            int tone = timeRangeBackingPtnMap.get(timeLineSeed.getTimeRange())[rnd.nextInt(4)];

            // 再生配列を初期化
            timeLine = new int[16];
            Arrays.fill(timeLine, -1);

            for (int idx = 0; idx < 16; idx++) {
                int soundIdx = backingPattern[tone][idx];

                // A negative entry leaves the step at -1, so it is silent; any other entry must be
                // below the number of loaded scale sounds.
                if (soundIdx >= 0)
                    timeLine[idx] = sounds[soundIdx];
            }
        }

        // 規定のループカウントが経過したらリセット
        if (++loopCounter > timeLineSeed.getLoopCount())
            loopCounter = 0;

        // Between redraws the same array is returned again.
        return timeLine;
    }

    @Override
    public void loadSounds(SoundPoolWrapper poolWrapper) {
        // スケールに応じたサウンドをアセットからロード
        TimeLineSeed.Scale[] scales = timeLineSeed.getKey().getScale();
        sounds = new int[scales.length];

        AssetManager amgr = mContext.getAssets();

        for (int i = 0; i < scales.length; i++) {
            String filePath = String.format("PAD/pad_%s_%d.ogg", scales[i].scaleSuffix, soundColor);
            // Samples load in scale order at priority 1, so pattern value n plays scale step n.
            sounds[i] = poolWrapper.load(mContext, filePath, 1);
        }
    }
}

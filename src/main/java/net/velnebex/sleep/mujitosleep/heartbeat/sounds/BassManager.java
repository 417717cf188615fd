/*
 * Builds the 16-slot bass timeline for each loop from ten backing patterns that the constructor
 * reads from a raw resource. createTimeLine picks one of the four rows allowed for the seed's time
 * range and maps each note index to a sound id. loadSounds loads those ids, one for each scale
 * step of the seed's key, so it must run before the first createTimeLine. A chosen timeline is
 * returned again until the loop counter wraps.
 */
package net.velnebex.sleep.mujitosleep.heartbeat.sounds;

import android.content.Context;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.Arrays;
import java.util.EnumMap;
import java.util.Random;

import net.velnebex.sleep.mujitosleep.heartbeat.R;
import net.velnebex.sleep.mujitosleep.heartbeat.SoundPoolWrapper;

/**
 * ベースサウンドのループを管理するクラス
 */
public class BassManager extends SoundManager {
    private static final String TAG = BassManager.class.getSimpleName();
    private final
    @SuppressWarnings("MismatchedReadAndWriteOfArray")
    int[][] backingPattern;

    /*
     * タイムレンジ毎に呼び出すBackingPatternを決めるためのテーブル
     */
    @SuppressWarnings("UseOfObsoleteCollectionType")
    private final static EnumMap<TimeLineSeed.TimeRange, int[]> timeRangeBackingPtnMap =
            new EnumMap<TimeLineSeed.TimeRange, int[]>(TimeLineSeed.TimeRange.class);

    static {
        // Each time range may use four of the ten rows, and neighbouring ranges share two of them;
        // for example, daytime and evening both allow rows 4 and 5.
        timeRangeBackingPtnMap.put(TimeLineSeed.TimeRange.morning, new int[]{0, 1, 2, 3});
        timeRangeBackingPtnMap.put(TimeLineSeed.TimeRange.daytime, new int[]{2, 3, 4, 5});
        timeRangeBackingPtnMap.put(TimeLineSeed.TimeRange.evening, new int[]{4, 5, 6, 7});
        timeRangeBackingPtnMap.put(TimeLineSeed.TimeRange.night, new int[]{6, 7, 8, 9});
    }

    /*
     * ループの状態管理。loopCounter＝0→1→…→getLoopCount()→0・・・のようにループの中で循環している。
     * タイムライン構築時に利用し、ループの最初でループ内のタイムラインシーケンスを
     * Randomに選択する際のループカウンタとして利用する。
     */
    private int loopCounter = 0;

    /**
     * The last built timeline; the same array is returned on each call until a new pattern is
     * drawn.
     */
    private int[] timeLine;

    public BassManager(Context context) {
        super(context);
        timeLine = null;
        // Ten patterns of sixteen slots each, so the resource must supply at most 10 lines of at
        // most 16 comma-separated fields.
        backingPattern = new int[10][16];
        BufferedReader br = null;
        InputStream is = null;
        try {
            is = context.getResources().openRawResource(R.raw.bass_backing_pattern);
            br = new BufferedReader(new InputStreamReader(is));
            String line;
            int i = 0;
            while ((line = br.readLine()) != null) {
                String[] lineArray = line.split(",");
                // Fields that are empty or absent stay -1, which marks a slot with no note.
                Arrays.fill(backingPattern[i], -1);
                for (int j = 0; j < lineArray.length; j++) {
                    if (!lineArray[j].equals("")) {
                        // File values are 1-based: "3" is stored as index 2, which createTimeLine
                        // later turns into sounds[2].
                        backingPattern[i][j] = Integer.parseInt(lineArray[j]) - 1;
                    }
                }
                i++;
            }
        } catch (IOException e) {
            // 読み込みエラーは無視する
        } finally {
            try {
                if (br != null) br.close();
            } catch (IOException e) {
                // クローズ時のエラーは無視する
            }
            try {
                if (is != null) is.close();
            } catch (IOException e) {
                // クローズ時のエラーは無視する
            }
        }
    }

    /*
     * タイムライン・ループをベースサウンド用に構築する。
     * BackingPatternにはindexが格納されているのでindexをタイムライン・ループに詰める前に
     * 対応するBassサウンドのSoundIdに置き換える。
     */
    @Override
    public int[] createTimeLine() {
        // With getLoopCount() equal to 3, the counter runs 0, 1, 2, 3, 4 and resets to 0. One
        // pattern therefore serves four consecutive calls (getLoopCount() + 1) before a new one is
        // drawn.
        if (loopCounter == 0) {
            // 16拍のループを作成する

            Random rand = new Random();
            // The value 0–3 indexes the four rows allowed for the current range; evening with 1
            // selects row 5.
            int randValue = rand.nextInt(4);
            /*
               タイムレンジに従って選出されたBackingPatternの中からランダムにBackingPatternを選択する
             */
            int ptnToLoad = timeRangeBackingPtnMap.get(timeLineSeed.getTimeRange())[randValue];

            timeLine = new int[16];
            Arrays.fill(timeLine, -1);    // 16分音符スロット(stride)の配置

            for (int j = 0; j < 16; j++) {
                int soundId = backingPattern[ptnToLoad][j];
                // Slots of -1 stay silent, and every other slot receives the id of the bass file
                // for that scale step.
                if (soundId >= 0) {
                    // 有効なタイムライン・アドレスであれば指定したベースサウンドのIdを格納する。
                    timeLine[j] = sounds[soundId];
                }
            }
        }
        loopCounter++;
        if (loopCounter > timeLineSeed.getLoopCount()) {
            loopCounter = 0;
        }

        return timeLine;
    }

    /*
     * SEを読み込むメソッド
     * BassのKeyのスケールに従ってベース音源を読み込む。
     */
    @Override
    public void loadSounds(SoundPoolWrapper soundPool) {
        TimeLineSeed.Scale[] scale = timeLineSeed.getKey().getScale();
        sounds = new int[scale.length];
        for (int i = 0; i < scale.length; i++) {
            // Each scale step loads its own file named after its suffix, so index i in sounds
            // matches pattern value index i.
            String audioFilePath = String.format("BASS/bass_%s.ogg", scale[i].scaleSuffix);
            sounds[i] = soundPool.load(mContext, audioFilePath, 1);
        }
    }
}

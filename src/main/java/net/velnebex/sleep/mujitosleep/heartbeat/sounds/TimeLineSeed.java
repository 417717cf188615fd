/*
 * Holds the values that shape the generated music: tempo, key and a time-of-day range. It carries
 * them between components as a Parcelable. The default seed takes the range from the clock, picks
 * a random key and sets 60 bpm. The seed also derives a loop count from the tempo, and each key
 * can list its seven major-scale notes.
 */
package net.velnebex.sleep.mujitosleep.heartbeat.sounds;

import android.os.Parcel;
import android.os.Parcelable;

import java.util.Calendar;
import java.util.Random;

public class TimeLineSeed implements Parcelable {
    public static final Creator<TimeLineSeed> CREATOR = new Creator<TimeLineSeed>() {
        @Override
        public TimeLineSeed createFromParcel(Parcel in) {
            return new TimeLineSeed(in);
        }

        @Override
        public TimeLineSeed[] newArray(int size) {
            return new TimeLineSeed[size];
        }
    };
    private TimeRange timeRange;
    private int bpm;
    private Scale key;

    public TimeLineSeed() {
        //デフォルトシードを作成する 現在時間に基づいて TimeRangeを決定&KeyをRandomに選ぶ BPMは60
        updateTime();
        bpm = 60;

        Random random = new Random();
        key = Scale.values()[random.nextInt(Scale.values().length)];
    }

    /**
     * timeRangeIndex must be 0-3, and key must be a constant name such as "cSharp", not its suffix
     * "c#". Otherwise values()[] or valueOf() throws.
     */
    public TimeLineSeed(int timeRangeIndex, int bpm, String key) {
        this.timeRange = TimeRange.values()[timeRangeIndex];
        this.bpm = bpm;
        this.key = Scale.valueOf(key);
    }

    /**
     * Reads the fields in the same order writeToParcel() writes them: bpm, key name, then range
     * name.
     */
    public TimeLineSeed(Parcel in) {
        bpm = in.readInt();
        key = Scale.valueOf(in.readString());
        timeRange = TimeRange.valueOf(in.readString());
    }

    @Override
    public int describeContents() {
        return 0;
    }

    public int getBpm() {
        return bpm;
    }

    public Scale getKey() {
        return key;
    }

    /**
     * Below 60 bpm gives 4, 60-79 gives 6, 80-99 gives 8, 100-119 gives 12, and 120 and up gives
     * 16; for example, 90 bpm yields 8.
     */
    public int getLoopCount() {
        return getBpm() < 60 ? 4 : getBpm() < 80 ? 6 :
                getBpm() < 100 ? 8 : getBpm() < 120 ? 12 : 16;
    }

    public TimeRange getTimeRange() {
        return timeRange;
    }

    @Override
    public String toString() {
        return String.format(
                "{bpm:%d ,key:%s ,timeRange:%s}", bpm, key.name(), timeRange.name());
    }

    public void updateBPM(int bpm) {
        this.bpm = bpm;
    }

    public void updateTime() {
        Calendar cal = Calendar.getInstance();
        // Minutes since midnight: 300 is 05:00, 660 is 11:00, 960 is 16:00 and 1140 is 19:00. For
        // example, 07:30 is 450, which is morning. Anything from 19:00 through 04:59 falls to
        // night.
        int time = ((cal.get(Calendar.HOUR_OF_DAY) * 60) + cal.get(Calendar.MINUTE));

        if (time >= 300 && time < 660)
            timeRange = TimeRange.morning;
        else if (time >= 660 && time < 960)
            timeRange = TimeRange.daytime;
        else if (time >= 960 && time < 1140)
            timeRange = TimeRange.evening;
        else
            timeRange = TimeRange.night;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeInt(bpm);
        dest.writeString(key.name());
        dest.writeString(timeRange.name());
    }

    public enum TimeRange {
        morning,
        daytime,
        evening,
        night,
    }

    public enum Scale {
        c, cSharp("c#"), d, dSharp("d#"), e, f, fSharp("f#"), g, gSharp("g#"), a, aSharp("a#"), b;
        /**
         * One-based semitone positions of the major scale; minus one they are 0, 2, 4, 5, 7, 9,
         * 11.
         */
        private static final int[] majorScale = {1, 3, 5, 6, 8, 10, 12};
        public final String scaleSuffix;

        Scale() {
            this.scaleSuffix = name();
        }

        Scale(String scaleSuffix) {
            this.scaleSuffix = scaleSuffix;
        }

        /**
         * Offsets from this key's ordinal wrap modulo the 12 constants. For example, d (ordinal 2)
         * gives d, e, fSharp, g, a, b, cSharp.
         */
        public final Scale[] getScale() {
            Scale[] ret = new Scale[majorScale.length];
            for (int i = 0; i < majorScale.length; i++) {
                ret[i] = values()[(this.ordinal() + majorScale[i] - 1) % 12];
            }
            return ret;
        }
    }
}

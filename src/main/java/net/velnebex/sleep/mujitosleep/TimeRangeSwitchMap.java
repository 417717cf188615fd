/*
 * Maps each TimeRange ordinal to a fixed case number, filled once when the class initializes:
 * morning 1, daytime 2, evening 3, night 4; any other ordinal stays 0.
 */
package net.velnebex.sleep.mujitosleep;

import net.velnebex.sleep.mujitosleep.heartbeat.sounds.TimeLineSeed;

final class TimeRangeSwitchMap {
    // Case index per TimeRange ordinal; a range missing at runtime is skipped.
    static final int[] timeRangeCases = new int[TimeLineSeed.TimeRange.values().length];

    static {
        // Separate try blocks keep one missing constant from stopping the remaining assignments.
        try {
            timeRangeCases[TimeLineSeed.TimeRange.morning.ordinal()] = 1;
        } catch (NoSuchFieldError e) {
        }
        try {
            timeRangeCases[TimeLineSeed.TimeRange.daytime.ordinal()] = 2;
        } catch (NoSuchFieldError e) {
        }
        try {
            timeRangeCases[TimeLineSeed.TimeRange.evening.ordinal()] = 3;
        } catch (NoSuchFieldError e) {
        }
        try {
            timeRangeCases[TimeLineSeed.TimeRange.night.ordinal()] = 4;
        } catch (NoSuchFieldError e) {
        }
    }
}

package net.velnebex.sleep.mujitosleep.gcm;

/**
 * タイムゾーン情報
 */
public class TimeZoneInfo {

}

/*
 * Stores the playback state the watch face reads (playing flag, sound id and stop time, plus a
 * preset-mode flag) in the private "watch_face_pref" file. Each setter writes one key with apply.
 * The write reaches disk asynchronously but is visible to the getters in this process at once.
 * With nothing stored, the state reads as not playing, stop time 0 and sound id 0.
 */
package net.velnebex.sleep.mujitosleep.watchface;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The phone's playback state as the watch last heard it, for the watch face.
 */
public class WatchFacePrefs {

    private final static String KEY_PLAYING = "playing";
    private final static String KEY_PRESET_MODE = "preset_mode";
    private final static String KEY_STOP_PLAYBACK_TIME = "stop_playback_time";
    private final static String KEY_SOUND_ID = "sound_id";

    /**
     * Public, so callers can read or edit the file directly with these keys.
     */
    public final SharedPreferences preferences;

    public WatchFacePrefs(Context context) {
        preferences = context.getSharedPreferences("watch_face_pref", Context.MODE_PRIVATE);
    }

    public boolean isPlaying() {
        // The false default keeps the watch face to the plain clock until a playing state has been
        // written.
        return preferences.getBoolean(KEY_PLAYING, false);
    }

    public long getStopPlaybackTime() {
        return preferences.getLong(KEY_STOP_PLAYBACK_TIME, 0);
    }

    public int getSoundId() {
        // A stored id indexes WearNotificationUtil's background arrays, so it must be 0 to 5.
        return preferences.getInt(KEY_SOUND_ID, 0);
    }

    public void setPlaying(boolean playing) {
        preferences.edit().putBoolean(KEY_PLAYING, playing).apply();
    }

    public void setPresetMode(boolean presetMode) {
        preferences.edit().putBoolean(KEY_PRESET_MODE, presetMode).apply();
    }

    public void setStopPlaybackTime(long stopPlaybackTime) {
        preferences.edit().putLong(KEY_STOP_PLAYBACK_TIME, stopPlaybackTime).apply();
    }

    public void setSoundId(int soundId) {
        preferences.edit().putInt(KEY_SOUND_ID, soundId).apply();
    }
}

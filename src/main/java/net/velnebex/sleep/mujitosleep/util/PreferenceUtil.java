/*
 * Wraps one shared preferences file that holds playback state, tutorial progress and the asset
 * download records that DownloadChecker depends on. Each getter supplies its own default for a key
 * that was never written. Each setter writes a single key with apply, so the new value is visible
 * in memory at once while the disk write happens in the background.
 */
package net.velnebex.sleep.mujitosleep.util;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * This class manages SharedPreferences.
 */
public class PreferenceUtil {

    private final static String KEY_SOUND_STOPED = "sound_stopped";
    private final static String KEY_SOUND_INDEX = "sound_index";

    private final static String KEY_CREATE_SOUND_STOPED = "create_sound_stopped";
    private final static String KEY_CREATE_SOUND_BPM  = "create_sound_bpm";

    private final static String KEY_TUTORIAL_FINISHED = "tutorialFinished";
    private final static String KEY_TUTORIAL_NEW_ACTION_FINISHED = "tutorialNewActionFinished";

    /**
     * Download ids use -1 to mean no download is queued. It is both the default here and the value
     * DownloadChecker writes after a finished or reset download.
     */
    private final static String KEY_CREATE_DOWNLOAD_ID = "createDownloadId";
    private final static String KEY_PRESET_DOWNLOAD_ID = "presetDownloadId";

    /**
     * A download-state flag means the zip was fully downloaded and passed its entry check. An
     * extracted-state flag means its contents were found on disk. Both default to false.
     */
    private final static String KEY_CREATE_DOWNLOAD_STATE = "createDownloadState";
    private final static String KEY_PRESET_DOWNLOAD_STATE = "presetDownloadState";

    private final static String KEY_CREATE_EXTRACTED_STATE = "createExtractedState";
    private final static String KEY_PRESET_EXTRACTED_STATE = "presetExtractedState";

    private SharedPreferences mPref;

    private Context mContext;

    public PreferenceUtil(Context context) {
        mContext = context.getApplicationContext();
        // MODE_MULTI_PROCESS asks Android to check the file for changes made by other processes
        // when it is obtained.
        mPref = mContext.getSharedPreferences("muji_to_sleep_pref", Context.MODE_MULTI_PROCESS);
    }

    public int getBpm() {
        // Defaults to 60 when no value has been saved.
        return mPref.getInt(KEY_CREATE_SOUND_BPM, 60);
    }

    public long getCreateAssetDownolaodId() {
        return mPref.getLong(KEY_CREATE_DOWNLOAD_ID, -1);
    }

    public boolean getCreateDownloadState() {
        return mPref.getBoolean(KEY_CREATE_DOWNLOAD_STATE, false);
    }

    public boolean getCreateExtractedState() {
        return mPref.getBoolean(KEY_CREATE_EXTRACTED_STATE, false);
    }

    public long getPresetAssetDownolaodId() {
        return mPref.getLong(KEY_PRESET_DOWNLOAD_ID, -1);
    }

    public boolean getPresetDownloadState() {
        return mPref.getBoolean(KEY_PRESET_DOWNLOAD_STATE, false);
    }

    public boolean getPresetExtractedState() {
        return mPref.getBoolean(KEY_PRESET_EXTRACTED_STATE, false);
    }

    public int getSoundIndex() {
        // Defaults to 0 when nothing has been saved.
        return mPref.getInt(KEY_SOUND_INDEX, 0);
    }

    public boolean isCreateSoundStoped() {
        // Nothing has played yet on a fresh install, so it counts as stopped.
        return mPref.getBoolean(KEY_CREATE_SOUND_STOPED, true);
    }

    public boolean isSoundStoped() {
        // Unlike isCreateSoundStoped, this defaults to false.
        return mPref.getBoolean(KEY_SOUND_STOPED, false);
    }

    public boolean isTutorialFinished() {
        return mPref.getBoolean(KEY_TUTORIAL_FINISHED, false);
    }

    public boolean isTutorialNewActionFinished() {
        return mPref.getBoolean(KEY_TUTORIAL_NEW_ACTION_FINISHED, false);
    }

    public void setBpm(int bpm) {
        mPref.edit().putInt(KEY_CREATE_SOUND_BPM, bpm).apply();
    }

    public void setCreateAssetDownolaodId(long id) {
        mPref.edit().putLong(KEY_CREATE_DOWNLOAD_ID, id).apply();
    }

    public void setCreateDownloadState(boolean b) {
        mPref.edit().putBoolean(KEY_CREATE_DOWNLOAD_STATE, b).apply();
    }


    public void setCreateExtractedState(boolean b) {
        mPref.edit().putBoolean(KEY_CREATE_EXTRACTED_STATE, b).apply();
    }

    public void setCreateSoundStoped(boolean b) {
        mPref.edit().putBoolean(KEY_CREATE_SOUND_STOPED, b).apply();
    }

    public void setPresetAssetDownolaodId(long id) {
        mPref.edit().putLong(KEY_PRESET_DOWNLOAD_ID, id).apply();
    }

    public void setPresetDownloadState(boolean b) {
        mPref.edit().putBoolean(KEY_PRESET_DOWNLOAD_STATE, b).apply();
    }

    public void setPresetExtractedState(boolean b) {
        mPref.edit().putBoolean(KEY_PRESET_EXTRACTED_STATE, b).apply();
    }

    public void setSoundIndex(int index) {
        mPref.edit().putInt(KEY_SOUND_INDEX, index).apply();
    }

    public void setSoundStoped(boolean b) {
        mPref.edit().putBoolean(KEY_SOUND_STOPED, b).apply();
    }

    public void setTutorialFinished(boolean b) {
        mPref.edit().putBoolean(KEY_TUTORIAL_FINISHED, b).apply();
    }

    public void setTutorialNewActionFinished(boolean b) {
        mPref.edit().putBoolean(KEY_TUTORIAL_NEW_ACTION_FINISHED, b).apply();
    }
}

/*
 * Holds the playback settings and the playback status as plain fields. Each converts to a Bundle
 * with toBundle and back from a Bundle or a Wearable DataMap, under string keys. Missing keys fall
 * back to defaults. Both classes use the same key strings, so a Bundle from one can be read by the
 * other for the keys they share.
 */
package net.velnebex.sleep.mujitosleep.appshare;

import android.os.Bundle;

import com.google.android.gms.wearable.DataMap;

/**
 * Data structures describing playback, read from a Bundle.
 */
public final class SoundSyncMessages {
    public enum PlayState {
        PLAYING,
        STOPPED,
    }

    /**
     * The structure representing the bundle of information which describes the playback settings.
     */
    public static final class PlaybackSettings {
        public static final String SOUND_ID_KEY = "SOUND_ID_KEY";
        public static final String BPM_KEY = "BPM_KEY";
        public static final String SCALE_KEY = "SCALE_KEY";
        public static final String STOP_PLAYBACK_TIME_KEY = "STOP_PLAYBACK_TIME_KEY";
        public static final String PLAY_TIME_KEY = "PLAY_TIME_KEY";
        public static final String PLAY_STATE_KEY = "PLAY_STATE_KEY";

        public int soundId;
        public int bpm;
        public String scale;
        public long stopPlaybackTime;
        public long playTime;
        public PlayState playState;

        public PlaybackSettings() {
            // Do nothing.
        }

        /**
         * Converts the DataMap to a Bundle and hands it to the Bundle constructor.
         */
        public PlaybackSettings(DataMap dataItem) {
            this(dataItem.toBundle());
        }

        private PlaybackSettings(Bundle bundle) {
            this.soundId = bundle.getInt(SOUND_ID_KEY, 0);
            // Defaults for missing keys: 60 for bpm and "c" for scale.
            this.bpm = bundle.getInt(BPM_KEY, 60);
            this.scale = bundle.getString(SCALE_KEY, "c");
            // A missing stop time defaults to the moment this object is built, not to a fixed
            // value.
            this.stopPlaybackTime = bundle.getLong(STOP_PLAYBACK_TIME_KEY,
                    System.currentTimeMillis());
            // A missing play time defaults to 30 × 60 × 1000 = 1,800,000 ms, which is 30 minutes.
            // The product is computed as an int and fits.
            this.playTime = bundle.getLong(PLAY_TIME_KEY, 30 * 60 * 1000);
            // valueOf needs the exact constant name, which toBundle stores with name(). Any other
            // string throws IllegalArgumentException. A missing key means PLAYING here.
            this.playState = PlayState.valueOf(bundle.getString(PLAY_STATE_KEY,
                    PlayState.PLAYING.name()));
        }

        /** The Bundle the constructor reads, under the same keys. */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putInt(SOUND_ID_KEY, soundId);
            bundle.putInt(BPM_KEY, bpm);
            bundle.putString(SCALE_KEY, scale);
            bundle.putLong(STOP_PLAYBACK_TIME_KEY, stopPlaybackTime);
            bundle.putLong(PLAY_TIME_KEY, playTime);
            // playState must be set before this is called, because name() is called on it and the
            // no-argument constructor leaves it null.
            bundle.putString(PLAY_STATE_KEY, playState.name());
            return bundle;
        }
    }

    /**
     * The structure representing the bundle of information which describes the current state of
     * playback.
     */
    public static final class PlaybackStatus {
        public static final String SOUND_ID_KEY = "SOUND_ID_KEY";
        public static final String STOP_PLAYBACK_TIME_KEY = "STOP_PLAYBACK_TIME_KEY";
        public static final String PLAY_TIME_KEY = "PLAY_TIME_KEY";
        public static final String PLAY_STATE_KEY = "PLAY_STATE_KEY";

        public int soundId;
        public long stopPlaybackTime;
        public long playTime;
        public PlayState playState;

        public PlaybackStatus() {
            // Do nothing.
        }

        public PlaybackStatus(DataMap dataItem) {
            this(dataItem.toBundle());
        }

        public PlaybackStatus(Bundle bundle) {
            this.soundId = bundle.getInt(SOUND_ID_KEY, 0);
            this.stopPlaybackTime = bundle.getLong(STOP_PLAYBACK_TIME_KEY,
                    System.currentTimeMillis());
            this.playTime = bundle.getLong(PLAY_TIME_KEY, 30 * 60 * 1000);
            // A missing state defaults to STOPPED here, unlike PlaybackSettings, which defaults to
            // PLAYING.
            this.playState = PlayState.valueOf(bundle.getString(PLAY_STATE_KEY,
                    PlayState.STOPPED.name()));
        }

        /** The Bundle the constructor reads, under the same keys. */
        public Bundle toBundle() {
            Bundle bundle = new Bundle();
            bundle.putInt(SOUND_ID_KEY, soundId);
            bundle.putLong(STOP_PLAYBACK_TIME_KEY, stopPlaybackTime);
            bundle.putLong(PLAY_TIME_KEY, playTime);
            // As in PlaybackSettings, playState must be set before this runs, or name() is called
            // on null.
            bundle.putString(PLAY_STATE_KEY, playState.name());
            return bundle;
        }
    }
}

package net.velnebex.sleep.mujitosleep;

import android.media.AudioManager;

final class SoundAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final SoundService service;

    SoundAudioFocusListener(SoundService soundService) {
        this.service = soundService;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Only a transient loss, a gain and a loss are handled, and any other change leaves
        // playback as it is.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            this.service.stopAllPlayers();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            this.service.resumeSound();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            this.service.stopSound(true);
        }
    }
}

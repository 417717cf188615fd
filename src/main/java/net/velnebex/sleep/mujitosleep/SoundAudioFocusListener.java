package net.velnebex.sleep.mujitosleep;

import android.media.AudioManager;

final class SoundAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final SoundService service;

    SoundAudioFocusListener(SoundService soundService) {
        this.service = soundService;
    }

    @Override
    public final void onAudioFocusChange(int i) {
        // Only a transient loss, a gain and a loss are handled, and any other change leaves
        // playback as it is.
        if (i == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            this.service.stopAllPlayers();
        } else if (i == AudioManager.AUDIOFOCUS_GAIN) {
            this.service.resumeSound();
        } else if (i == AudioManager.AUDIOFOCUS_LOSS) {
            this.service.stopSound(true);
        }
    }
}

package net.velnebex.sleep.mujitosleep;

import android.media.AudioManager;

final class SoundAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final SoundService service;

    SoundAudioFocusListener(SoundService soundService) {
        this.service = soundService;
    }

    @Override
    public final void onAudioFocusChange(int i) {
        // Only -2, 1 and -1 are handled, and any other value leaves playback as it is.
        if (i == -2) {
            this.service.stopAllPlayers();
        } else if (i == 1) {
            this.service.resumeSound();
        } else if (i == -1) {
            this.service.stopSound(true);
        }
    }
}

package net.velnebex.sleep.mujitosleep;

import android.media.AudioManager;

final class SoundAudioFocusListener2 implements AudioManager.OnAudioFocusChangeListener {
    final CreateSoundService service;

    SoundAudioFocusListener2(CreateSoundService service) {
        this.service = service;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        // Transient loss and regain each have their own handler, and permanent loss stops
        // playback. Other changes, such as a duck-able loss, are ignored.
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            service.handleTransientLoss();
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            service.handleFocusGain();
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            service.handleStop();
        }
    }
}

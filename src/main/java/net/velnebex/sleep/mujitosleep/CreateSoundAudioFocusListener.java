/*
 * Routes audio focus changes to the service's static helpers: a transient loss pauses, gaining
 * focus resumes, and a permanent loss stops and notifies.
 */
package net.velnebex.sleep.mujitosleep;

import android.media.AudioManager;

final class CreateSoundAudioFocusListener implements AudioManager.OnAudioFocusChangeListener {
    final CreateSoundService service;

    CreateSoundAudioFocusListener(CreateSoundService service) {
        this.service = service;
    }

    @Override
    public final void onAudioFocusChange(int focusChange) {
        if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
            CreateSoundService.pausePlayback(service);
        } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
            CreateSoundService.resumePlayback(service);
        } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
            // Any other change, such as a transient loss that allows ducking, matches no branch
            // and is ignored.
            CreateSoundService.stopAndNotify(service);
        }
    }
}

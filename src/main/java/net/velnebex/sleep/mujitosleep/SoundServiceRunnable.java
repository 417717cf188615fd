package net.velnebex.sleep.mujitosleep;

final class SoundServiceRunnable implements Runnable {
    final CreateSoundService service;

    SoundServiceRunnable(CreateSoundService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        // Takes the same stop path as a permanent audio-focus loss.
        CreateSoundService.stopAndNotify(service);
    }
}

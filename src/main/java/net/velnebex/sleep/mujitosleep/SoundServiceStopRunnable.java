package net.velnebex.sleep.mujitosleep;

final class SoundServiceStopRunnable implements Runnable {
    final SoundService service;

    SoundServiceStopRunnable(SoundService soundService) {
        this.service = soundService;
    }

    @Override
    public final void run() {
        // Same call the audio-focus listener makes for a permanent loss.
        this.service.stopSound(true);
    }
}

/*
 * Runnable that calls the static stopAndNotify on the service it was constructed with.
 */
package net.velnebex.sleep.mujitosleep;

final class CreateSoundStopRunnable implements Runnable {
    final CreateSoundService service;

    CreateSoundStopRunnable(CreateSoundService service) {
        this.service = service;
    }

    @Override
    public final void run() {
        CreateSoundService.stopAndNotify(service);
    }
}

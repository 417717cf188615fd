/*
 * Removes the whole tutorial fragment once its last page is reached, then starts sound through
 * SoundCommands with arguments 0 and 30.
 */
package net.velnebex.sleep.mujitosleep;

final class RemoveTutorialTask implements Runnable {

    final TutorialPageChangeListener listener;

    RemoveTutorialTask(TutorialPageChangeListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        listener.fragment.getFragmentManager().beginTransaction().remove(listener.fragment).commit();
        SoundCommands.startSound(listener.fragment.getActivity(), 0, 30);
    }
}

/*
 * Runnable that checks every Checkable view in the fragment's view tree; if the fragment has no
 * view, the null passes no instanceof test and nothing changes.
 */
package net.velnebex.sleep.mujitosleep;

final class ShowCheckedRunnable implements Runnable {
    final SoundDetailFragment fragment;

    ShowCheckedRunnable(SoundDetailFragment soundDetailFragment) {
        this.fragment = soundDetailFragment;
    }

    @Override
    public final void run() {
        this.fragment.setCheckedRecursively(this.fragment.getView(), true);
    }
}

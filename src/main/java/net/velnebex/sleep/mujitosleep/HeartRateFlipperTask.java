/*
 * Posted runnable that moves the create screen's description flipper to its next child and then
 * starts automatic flipping from there.
 */
package net.velnebex.sleep.mujitosleep;

import android.widget.ViewFlipper;

final class HeartRateFlipperTask implements Runnable {

    final CreateActivity activity;

    HeartRateFlipperTask(CreateActivity activity) {
        this.activity = activity;
    }

    @Override
    public void run() {
        ViewFlipper flipper = (ViewFlipper) activity.findViewById(R.id.desc_flipper);
        flipper.showNext();
        flipper.startFlipping();
    }
}

/*
 * Ride cymbal part that uses the parent's cached pattern with a tempo-dependent hit count.
 */
package net.velnebex.sleep.mujitosleep.heartbeat.sounds;

import android.content.Context;

import java.util.Random;

import net.velnebex.sleep.mujitosleep.heartbeat.SoundPoolWrapper;

public class RideManager extends PercussionManager {

    /**
     * Constructor
     */
    protected RideManager(Context context) {
        super(context);
    }

    @Override
    public int getHitCount() {
        int count = 2;

        if (timeLineSeed != null) {
            Random rnd = new Random();
            // Below 90 BPM the count is 0 to 2 hits, otherwise 0 or 1; with no seed it is 2.
            count = timeLineSeed.getBpm() < 90 ? rnd.nextInt(3) :
                    timeLineSeed.getBpm() < 120 ? rnd.nextInt(2) : rnd.nextInt(2);
        }

        return count;
    }

    @Override
    public void loadSounds(SoundPoolWrapper poolWrapper) {
        loadSingleFile("PERC/ride.ogg", poolWrapper);
    }

}

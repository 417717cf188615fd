/*
 * Supplies a fixed 16-slot kick timeline whose number of hits drops as the tempo rises. It is
 * rebuilt when the sound is loaded or the seed changes.
 */
package net.velnebex.sleep.mujitosleep.heartbeat.sounds;

import android.content.Context;

import net.velnebex.sleep.mujitosleep.heartbeat.SoundPoolWrapper;

public class KickManager extends SoundManager {
    private static final String TAG = BassManager.class.getSimpleName();

    private int[] timeLine = null;

    public KickManager(Context context) {
        super(context);
    }

    private void updateTimeLine(){
        // Below 60 BPM the kick falls on slots 0, 4, 8 and 12, from 60 to 119 BPM on 0 and 8, and
        // from 120 BPM up only on 0; -1 marks a silent slot.
        if (timeLineSeed.getBpm() < 60) {
            timeLine = new int[]{sounds[0],-1,-1,-1,sounds[0],-1,-1,-1,sounds[0],-1,-1,-1,sounds[0],-1,-1,-1};
        } else if (timeLineSeed.getBpm() < 120) {
            timeLine = new int[]{sounds[0],-1,-1,-1,-1,-1,-1,-1,sounds[0],-1,-1,-1,-1,-1,-1,-1};
        } else {
            timeLine = new int[]{sounds[0],-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1,-1};
        }
    }

    @Override
    public int[] createTimeLine() {
        return timeLine;
    }

    @Override
    public void loadSounds(SoundPoolWrapper soundPool) {
        loadSingleFile("PERC/kick.ogg", soundPool);
        updateTimeLine();
    }

    @Override
    public void updateTimeLineSeed(TimeLineSeed newSeed) {
        super.updateTimeLineSeed(newSeed);
        // While sounds is still null, the timeline remains this array of 16 zeros until loadSounds
        // rebuilds it.
        timeLine = new int[16];
        if(sounds!=null) updateTimeLine();
    }
}

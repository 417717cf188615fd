/*
 * Plays a looping rhythm built from ten sound parts. A generator thread turns each sound manager's
 * timeline into one note group per step and pushes the groups through a bounded queue. A
 * fixed-rate timer pulls one group per sixteenth note and hands it to a single-thread executor,
 * which spreads the group's notes over a ten-thread pool. initSounds() must run before start(),
 * and start() before stop(). pause() and resume() simply call stop() and start(), so each resume
 * builds fresh executors and a fresh generator thread.
 */
package net.velnebex.sleep.mujitosleep.heartbeat.sounds;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;
import java.util.concurrent.ArrayBlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.ScheduledThreadPoolExecutor;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

import net.velnebex.sleep.mujitosleep.heartbeat.JSoundPool;
import net.velnebex.sleep.mujitosleep.heartbeat.OpenSLOggSoundPool;
import net.velnebex.sleep.mujitosleep.heartbeat.SoundPoolWrapper;

public class TimeLineManager {
    private static final String TAG = "TimeLineManager";
    private static final int TIMELINE_BUFFER_SIZE = 1;
    SoundManager[] mSoundManagers;
    boolean mTimeLineGenEnable = true;
    /**
     * Holds generated steps until they are played. With capacity 16, put() blocks the generator
     * once it is 16 steps ahead of playback, and stop() clears whatever is left.
     */
    ArrayBlockingQueue<PlayNotesTask> mTimeLineQueue = new ArrayBlockingQueue<>(16, true);
    BinauralBeatsManager mBinauralBeatsManager = new BinauralBeatsManager();
    Random mRandom = new Random();
    private TimeLineSeed mTimeLineSeed;
    private SoundPoolWrapper mSoundPool;
    private ScheduledThreadPoolExecutor mBpmTimerThread;
    private ScheduledFuture bpmTimerFuture = null;
    private ScheduledFuture binauralTimerFuture = null;
    private ExecutorService mPlayNotesThreadPool;
    private boolean playing = false;
    private Thread mTimeLineGenThread;
    private Runnable timelineGenerateTask = new Runnable() {
        public void run() {
            // The loop ends once mTimeLineGenEnable is false, or at stop()'s interrupt, which also
            // ends a bar's puts part way, so none lands in the cleared queue.
            while (mTimeLineGenEnable) {

                // Each manager gives an int array for one bar, with one entry per step; a negative
                // entry adds no note for that part.
                int[][] timeLines = new int[mSoundManagers.length][];
                for (int i = 0; i < mSoundManagers.length; i++) {
                    timeLines[i] = mSoundManagers[i].createTimeLine();
                }

                // 各stepのPlayNoteTaskを複数持つ
                List<PlayNotesTask> notesTasks = new ArrayList<>();
                // Steps are counted from the first timeline, so every other timeline must be at
                // least that long. A step with no notes still adds an empty group, so its tick
                // plays silence.
                for (int step = 0; step < timeLines[0].length; step++) {
                    List<PlayNoteTask> tasks = new ArrayList<>();
                    for (int[] timeLine : timeLines) {
                        if (timeLine[step] >= 0) {
                            // The step's value is used as both the sound id and the priority.
                            tasks.add(new PlayNoteTask(timeLine[step], timeLine[step]));
                        }
                    }
                    notesTasks.add(new PlayNotesTask(tasks));
                }

                for (PlayNotesTask task : notesTasks) {
                    try {
                        mTimeLineQueue.put(task);
                    }catch (InterruptedException e){
                        return;
                    }
                }
            }
        }
    };
    ThreadPoolExecutor mTimeLineThread;

    public TimeLineManager(Context context, TimeLineSeed seed) {
        this.mTimeLineSeed = seed;
        mSoundManagers = new SoundManager[]{
                new KickManager(context),
                new BassManager(context),
                new PadManager(context),
                new MelodyManager(context),
                new RideManager(context),
                new Shaker1Manager(context),
                new HighHat1Manager(context),
                new HighHat2Manager(context),
                new Shaker2Manager(context),
                new NoiseManager(context),
        };
    }

    @TargetApi(21)
    public void initSounds() {
        // Below Jelly Bean the OpenSL pool is used; otherwise a JSoundPool is built with 30.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.JELLY_BEAN) {
            mSoundPool = new OpenSLOggSoundPool();
        } else {
            mSoundPool = new JSoundPool(30);
        }

        for (SoundManager soundManager : mSoundManagers) {
            soundManager.updateTimeLineSeed(mTimeLineSeed);
            soundManager.loadSounds(mSoundPool);
        }
    }

    public boolean isPlaying() {
        return playing;
    }

    public void pause() {
        stop();
    }

    public void resume() {
        start();
    }

    public void start() {
        mBpmTimerThread = new ScheduledThreadPoolExecutor(1);
        // A single thread plays steps strictly in order, and each step holds that thread until all
        // of its notes have run.
        mTimeLineThread = new ThreadPoolExecutor(
                1, 1, 0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(16, true));

        // Ten threads let every note of one step start together, one for each of the ten sound
        // managers.
        mPlayNotesThreadPool = new ThreadPoolExecutor(
                10, 10, 0L, TimeUnit.MILLISECONDS,
                new ArrayBlockingQueue<Runnable>(160, true));
        mTimeLineGenEnable = true;
        mTimeLineGenThread = new Thread(timelineGenerateTask);
        mTimeLineGenThread.start();

        long initialDelay = 500;

        // one tick per 16th note
        bpmTimerFuture =
                mBpmTimerThread.scheduleAtFixedRate(new Runnable() {
                            public void run() {
                                try {
                                    if (!Thread.currentThread().isInterrupted()) {
                                        Thread.sleep(mRandom.nextInt(4 * 15));
                                        mTimeLineThread.execute(mTimeLineQueue.take());
                                    }
                                } catch (InterruptedException e) {
                                }
                            }
                        },
                        initialDelay, 60 * 1000 / mTimeLineSeed.getBpm() / 4, TimeUnit.MILLISECONDS);
        // Binaural beats start 6 s after playback, on the same scheduler thread.
        binauralTimerFuture = mBpmTimerThread.schedule(new Runnable() {
            @Override
            public void run() {
                mBinauralBeatsManager.start();
            }
        }, 6000, TimeUnit.MILLISECONDS);
        playing = true;
    }

    public void stop() {
        playing = false;

        // cancel(true) interrupts a tick blocked in sleep() or take(); the tick swallows the
        // interrupt.
        if (bpmTimerFuture != null) bpmTimerFuture.cancel(true);
        if (binauralTimerFuture != null) binauralTimerFuture.cancel(true);
        mPlayNotesThreadPool.shutdown();
        // Only shutdown() is called here, so steps already queued on this executor still run. Each
        // of them finds the note pool shut down and plays nothing.
        mTimeLineThread.shutdown();
        mBpmTimerThread.shutdown();
        mTimeLineGenEnable = false;
        // The interrupt releases a generator blocked in put() on a full queue.
        mTimeLineGenThread.interrupt();
        mTimeLineQueue.clear();

        mPlayNotesThreadPool.shutdownNow();
        mBpmTimerThread.shutdownNow();
        mBinauralBeatsManager.stop();
        mSoundPool.autoPause();
    }

    /**
     * Unloads each manager's sounds and then releases the pool. Call this after stop(), because
     * queued notes play through the same pool.
     */
    public void unLoadSounds() {
        for (SoundManager soundManager : mSoundManagers) {
            soundManager.unloadSounds(mSoundPool);
        }
        mSoundPool.release();
    }

    /**
     * Plays one sound at volume 1.0. It skips the sound when its thread is already interrupted, as
     * shutdownNow() does to running notes.
     */
    class PlayNoteTask implements Callable<Void> {
        final int soundId;
        final int priority;

        PlayNoteTask(int soundId, int priority) {
            this.soundId = soundId;
            this.priority = priority;
        }

        @Override
        public Void call() {
            if (!Thread.currentThread().isInterrupted()) {
                mSoundPool.play(soundId, 1.0F);
            }
            return null;
        }
    }

    /**
     * Plays one step: invokeAll() submits every note to the note pool and waits until all of them
     * finish. It does nothing once stop() has shut that pool down.
     */
    class PlayNotesTask implements Runnable {
        private static final String TAG = "PlayNotesTask";
        final List<PlayNoteTask> tasks;

        PlayNotesTask(List<PlayNoteTask> tasks) {
            this.tasks = tasks;
        }

        public void run() {
            if (!Thread.currentThread().isInterrupted() &&
                    mPlayNotesThreadPool != null &&
                    !mPlayNotesThreadPool.isShutdown()) {
                try {
                    mPlayNotesThreadPool.invokeAll(tasks);
                } catch (InterruptedException e) {
                }
            }
        }
    }
}

/*
 * Tests the generative sound classes without real audio. TimeLineSeed is checked for its
 * time-range choice from the local clock and for surviving a Parcel. Bass, pad and melody managers
 * load into the Pool fake, whose ids are load indices, so each timeline array shows which loaded
 * samples it plays. Their patterns and note choices are compared with the raw CSV tables read by
 * lines(). TimeLineManager runs against the shadowed SoundPool to check pause and resume.
 */
package net.velnebex.sleep.mujitosleep;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Context;
import android.media.SoundPool;
import android.os.Parcel;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.util.ReflectionHelpers;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import net.velnebex.sleep.mujitosleep.api.ApiInfo;
import net.velnebex.sleep.mujitosleep.heartbeat.SoundPoolWrapper;
import net.velnebex.sleep.mujitosleep.heartbeat.sounds.BassManager;
import net.velnebex.sleep.mujitosleep.heartbeat.sounds.MelodyManager;
import net.velnebex.sleep.mujitosleep.heartbeat.sounds.PadManager;
import net.velnebex.sleep.mujitosleep.heartbeat.sounds.SoundManager;
import net.velnebex.sleep.mujitosleep.heartbeat.sounds.TimeLineManager;
import net.velnebex.sleep.mujitosleep.heartbeat.sounds.TimeLineSeed;
import net.velnebex.sleep.mujitosleep.heartbeat.sounds.TimeLineSeed.Scale;
import net.velnebex.sleep.mujitosleep.heartbeat.sounds.TimeLineSeed.TimeRange;

@RunWith(RobolectricTestRunner.class)
public class SoundEngineTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void seedTakesTimeRangeFromLocalClockAndTravelsWhole() {
        // Each pair is a local time and the range expected for it, at both edges of every
        // boundary.
        String[][] cases = {{"04:59", "night"}, {"05:00", "morning"}, {"10:59", "morning"}, {"11:00", "daytime"},
                {"15:59", "daytime"}, {"16:00", "evening"}, {"18:59", "evening"}, {"19:00", "night"}};
        TimeZone zone = TimeZone.getDefault();
        try {
            for (String[] c : cases) {
                // A zone whose local time is half a minute into the case's minute.
                long minute = Integer.parseInt(c[0].substring(0, 2)) * 60 + Integer.parseInt(c[0].substring(3));
                // The offset makes local time equal the case's minute plus 30 s, reduced into one
                // day, 0 to 86,400,000 ms.
                long offset = Math.floorMod(minute * 60000 + 30000 - System.currentTimeMillis(), 86400000L);
                // Offsets over 12 h become negative, e.g. 20 h turns into -4 h, keeping the zone
                // within ±12 h.
                TimeZone.setDefault(new SimpleTimeZone((int) (offset > 43200000 ? offset - 86400000L : offset), "host"));
                assertEquals(c[0], TimeRange.valueOf(c[1]), new TimeLineSeed().getTimeRange());
            }
        } finally {
            TimeZone.setDefault(zone);
        }

        // The seed reaches the sound service inside an intent.
        TimeLineSeed seed = new TimeLineSeed(TimeRange.evening.ordinal(), 75, "cSharp");
        Parcel parcel = Parcel.obtain();
        seed.writeToParcel(parcel, 0);
        // The parcel must be rewound before it can be read back.
        parcel.setDataPosition(0);
        assertEquals(seed.toString(), TimeLineSeed.CREATOR.createFromParcel(parcel).toString());
    }

    @Test
    public void loopCountFollowsBpmAndHoldsEachBassPatternThatManyBars() {
        // Each pair is a bpm and the bars a bass pattern holds; e.g. at 80 bpm the first array
        // comes back for 8 more calls and the next call gets a different one.
        int[][] loops = {{59, 4}, {60, 6}, {79, 6}, {80, 8}, {99, 8}, {100, 12}, {119, 12}, {120, 16}};
        for (int[] loop : loops) {
            BassManager bass = loaded(new BassManager(app), new TimeLineSeed(0, loop[0], "c"), new Pool());
            int[] first = bass.createTimeLine();
            for (int bar = 1; bar <= loop[1]; bar++) {
                assertSame("bpm " + loop[0] + " bar " + bar, first, bass.createTimeLine());
            }
            // assertNotSame compares references, so only a new array object is required, not
            // different notes.
            assertNotSame("bpm " + loop[0], first, bass.createTimeLine());
        }
    }

    @Test
    public void scaleStepsTheMajorScaleAndEveryKeysSamplesAreInTheArchive() {
        // Whole and half steps of the major scale from D, wrapping past B back to C sharp.
        assertArrayEquals(new Scale[] {Scale.d, Scale.e, Scale.fSharp, Scale.g, Scale.a, Scale.b, Scale.cSharp},
                Scale.d.getScale());
        assertArrayEquals(new Scale[] {Scale.b, Scale.cSharp, Scale.dSharp, Scale.e, Scale.fSharp, Scale.gSharp,
                Scale.aSharp}, Scale.b.getScale());

        List<String> archive = Arrays.asList(ApiInfo.CreateAssets);
        for (Scale key : Scale.values()) {
            for (TimeRange range : TimeRange.values()) {
                TimeLineSeed seed = new TimeLineSeed(range.ordinal(), 75, key.name());
                // Pads and melodies pick one of several sample sets at random.
                for (int i = 0; i < 4; i++) {
                    // A fresh Pool each round, so the count below covers only this round's loads.
                    Pool pool = new Pool();
                    loaded(new BassManager(app), seed, pool);
                    loaded(new PadManager(app), seed, pool);
                    loaded(new MelodyManager(app), seed, pool);
                    // 21 samples loaded across bass, pads and melody, whichever sets were chosen.
                    assertEquals(21, pool.paths.size());
                    assertTrue(pool.paths.toString(), archive.containsAll(pool.paths));
                }
            }
        }
    }

    @Test
    public void backingPatternsAreTheTimeRangesRowsOfTheRawFiles() throws IOException {
        for (int raw : new int[] {R.raw.bass_backing_pattern, R.raw.pad_backing_pattern}) {
            List<String> rows = new ArrayList<String>();
            for (String[] cells : lines(raw)) {
                // Sixteen steps per bar; empty or missing cells become -1, and CSV numbers are
                // shifted down by one to match the Pool's 0-based ids.
                int[] row = new int[16];
                Arrays.fill(row, -1);
                for (int i = 0; i < cells.length; i++) {
                    row[i] = cells[i].isEmpty() ? -1 : Integer.parseInt(cells[i]) - 1;
                }
                rows.add(Arrays.toString(row));
            }
            for (TimeRange range : TimeRange.values()) {
                // Each time range takes four rows; neighbouring ranges share two.
                Set<String> allowed = new HashSet<String>(rows.subList(range.ordinal() * 2, range.ordinal() * 2 + 4));
                SoundManager manager = raw == R.raw.bass_backing_pattern ? new BassManager(app) : new PadManager(app);
                // 50 bpm is below 60, so a pattern holds only four bars and 500 bars draw many
                // patterns.
                loaded(manager, new TimeLineSeed(range.ordinal(), 50, "c"), new Pool());
                Set<String> drawn = new HashSet<String>();
                for (int bar = 0; bar < 500; bar++) {
                    drawn.add(Arrays.toString(manager.createTimeLine()));
                }
                // Set equality means every drawn pattern is an allowed row and every allowed row
                // was drawn.
                assertEquals(raw + " " + range, allowed, drawn);
            }
        }
    }

    @Test
    public void melodyNotesFollowTheRawNoteTable() throws IOException {
        List<String[]> table = lines(R.raw.melody_table);
        assertEquals(8, table.size());
        MelodyManager melody = loaded(new MelodyManager(app), new TimeLineSeed(0, 50, "c"), new Pool());
        // next[a][b] counts how often note b followed note a.
        int[][] next = new int[7][7];
        // Kept across bars so transitions over a bar line count; rests (-1) are skipped without
        // resetting it.
        int previous = -1;
        // 50,000 bars give enough transitions for the 0.03 tolerance below.
        for (int bar = 0; bar < 50000; bar++) {
            for (int note : melody.createTimeLine()) {
                if (note >= 0) {
                    if (previous >= 0) {
                        next[previous][note]++;
                    }
                    previous = note;
                }
            }
        }
        // Line n+1 of the table weighs the note after note n.
        for (int note = 0; note < 7; note++) {
            int total = 0;
            for (int count : next[note]) {
                total += count;
            }
            for (int after = 0; after < 7; after++) {
                assertEquals(note + "->" + after, Float.parseFloat(table.get(note + 1)[after]),
                        next[note][after] / (double) total, 0.03);
            }
        }
    }

    @Test
    public void pauseSilencesTheTimelineAndResumePlaysItAgain() throws Exception {
        // 240 bpm gives short bars, so plays show up quickly.
        TimeLineManager manager = new TimeLineManager(app, new TimeLineSeed(0, 240, "c"));
        manager.initSounds();
        // Reflection reaches the real SoundPool inside the wrapper so its shadow can report plays.
        SoundPool pool = ReflectionHelpers.getField(ReflectionHelpers.getField(manager, "mSoundPool"), "pool");
        manager.start();
        try {
            TestSupport.waitFor(() -> plays(pool) > 0);
            manager.pause();
            assertFalse(manager.isPlaying());
            // Lets plays already on their way land before the record is cleared.
            Thread.sleep(100);
            shadowOf(pool).clearPlayed();
            // Every bar, 16 steps of 62 ms, opens with the kick, bass and pad.
            Thread.sleep(1500);
            // Silence over 1.5 s, several bars, shows the pause held.
            assertEquals(0, plays(pool));

            manager.resume();
            assertTrue(manager.isPlaying());
            TestSupport.waitFor(() -> plays(pool) > 0);

            // A pause resumed at once ends the old generator, which would feed the queue too.
            Thread generator = ReflectionHelpers.getField(manager, "mTimeLineGenThread");
            manager.pause();
            manager.resume();
            // Waits at most 2 s for the old generator thread to end.
            generator.join(2000);
            assertFalse(generator.isAlive());
        } finally {
            // Stops the threads and frees the samples even when an assertion fails.
            manager.stop();
            manager.unLoadSounds();
        }
    }

    private static <T extends SoundManager> T loaded(T manager, TimeLineSeed seed, Pool pool) {
        // The seed is set before loading, since the samples loaded depend on its key and time
        // range.
        manager.updateTimeLineSeed(seed);
        manager.loadSounds(pool);
        return manager;
    }

    private List<String[]> lines(int raw) throws IOException {
        BufferedReader reader = new BufferedReader(new InputStreamReader(app.getResources().openRawResource(raw)));
        List<String[]> lines = new ArrayList<String[]>();
        // Each line is split on commas; empty cells stay as empty strings.
        for (String line = reader.readLine(); line != null; line = reader.readLine()) {
            lines.add(line.split(","));
        }
        reader.close();
        return lines;
    }

    /** Plays of the unpacked samples so far; a play landing while counting counts as none yet. */
    private int plays(SoundPool pool) {
        int plays = 0;
        try {
            for (String name : ApiInfo.CreateAssets) {
                plays += shadowOf(pool).getPathPlaybacks(new File(app.getFilesDir(), "assets/create/" + name).getPath()).size();
            }
        } catch (RuntimeException playedMeanwhile) {
            return 0;
        }
        return plays;
    }

    /** Hands out ids 0, 1, 2... in load order, so a timeline shows which loaded sample it plays. */
    private static final class Pool implements SoundPoolWrapper {
        /**
         * Paths in load order; a path's index is the id load returned for it.
         */
        final List<String> paths = new ArrayList<String>();

        @Override
        public int load(Context context, String name) {
            paths.add(name);
            // First load gets 0, second 1, and so on.
            return paths.size() - 1;
        }

        @Override
        public int load(Context context, String name, int flag) {
            return load(context, name);
        }

        @Override
        public int play(int id, float volume) { return 0; }

        @Override
        public void autoPause() { }

        @Override
        public void unload(int id) { }

        @Override
        public void release() { }
    }
}

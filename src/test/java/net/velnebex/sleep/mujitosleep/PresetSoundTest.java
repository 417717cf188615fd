/*
 * Robolectric tests that drive the main screen and the sound service together by swiping and
 * tapping pages, using the timer panel, sending the notification's stop action, changing audio
 * focus and breaking a sound file. Each test checks which preset file a service MediaPlayer plays,
 * the end time in the foreground notification, and the checked state of the screen's views.
 * openMain marks both tutorials finished and waits for the first page's bird.ogg. plays() matches
 * a playing player's data source against a preset path. assertStoppedAsByTheStopAction holds the
 * shared stopped outcome, and drag() sends a short synthetic swipe to the window's decor view.
 */
package net.velnebex.sleep.mujitosleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Fragment;
import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Checkable;
import android.widget.RadioGroup;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.ScheduledFuture;
import java.util.concurrent.TimeUnit;

import net.velnebex.sleep.mujitosleep.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class PresetSoundTest {

    private Application app;
    private PreferenceUtil prefs;

    @Before
    public void setUp() throws Exception {
        TestSupport.setUpHost();
        app = RuntimeEnvironment.getApplication();
        prefs = new PreferenceUtil(app);
    }

    @After
    public void tearDown() {
        // Ends the service's players, executors and pending stop.
        if (service() != null) {
            service().onDestroy();
        }
    }

    @Test
    public void swipingToAPagePlaysItsPresetUntilTheTimersEndWithAStopAction() throws Exception {
        MainActivity main = openMain();
        // Opens the timer panel; idling once lets the fragment transaction run so the panel's view
        // exists before its buttons are looked up.
        main.findViewById(R.id.timer_toggle_btn).performClick();
        TestSupport.idleFor(0);
        // Timer buttons are found by their minute tag, so "90" picks 90 minutes before any page
        // change.
        main.getFragmentManager().findFragmentById(R.id.timer_container).getView().findViewWithTag("90").performClick();
        // Taken after the pick; assertEnd accepts an end computed anywhere between this moment and
        // the check.
        long before = System.currentTimeMillis();

        // A right-to-left drag at one height (x 280 to 40) moves the pager to the next page, index
        // 1, whose preset the test expects to be bonfire.ogg.
        drag(main, 280, 200, 40, 200);

        TestSupport.waitFor(() -> plays("bonfire.ogg"));
        // Only one preset plays at a time, so the first page's sound must have stopped.
        assertFalse(plays("bird.ogg"));
        // The logo flipper follows the pager to the same child index.
        assertEquals(1, main.logoFlipper.getDisplayedChild());
        Notification notification = shadowOf(service()).getLastForegroundNotification();
        // The 90 minutes chosen on the first page still apply to the sound started by the swipe.
        assertEnd(notification, before, 90);
        // FLAG_ONGOING_EVENT keeps the notification from being swiped away while the sound runs.
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        assertEquals(app.getString(R.string.sound_stop_title), notification.actions[0].title.toString());
    }

    @Test
    public void tappingThePageStopsAndUnchecksThenTappingAgainPlays() throws Exception {
        MainActivity main = openMain();

        // Tapping the page of the sound that is playing stops it and unchecks the screen; a second
        // tap starts the same page's sound again.
        page(main).performClick();
        TestSupport.waitFor(() -> !service().soundPlayer.isPlaying());
        assertScreenChecked(main, false);

        page(main).performClick();
        TestSupport.waitFor(() -> plays("bird.ogg"));
        assertScreenChecked(main, true);
    }

    @Test
    public void notificationStopActionStopsSavesAndUnchecksTheOpenScreen() throws Exception {
        MainActivity main = openMain();

        // Sends the PendingIntent of the notification's first action, as the system does when that
        // button is tapped.
        shadowOf(service()).getLastForegroundNotification().actions[0].actionIntent.send();

        assertStoppedAsByTheStopAction(main);
    }

    @Test
    public void timerPanelShowsTheMinutesMovesTheEndAndTheEndStopsTheSound() throws Exception {
        MainActivity main = openMain();

        // An upward fling on the page opens the panel with the current minutes checked.
        drag(main, 160, 350, 160, 60);
        TestSupport.idleFor(0);
        Fragment timer = main.getFragmentManager().findFragmentById(R.id.timer_container);
        RadioGroup group = (RadioGroup) timer.getView();
        // Before any pick the panel checks 30 minutes, matching the end shown for a sound started
        // with no chosen length.
        assertEquals("30", group.findViewById(group.getCheckedRadioButtonId()).getTag());

        long before = System.currentTimeMillis();
        // A new pick moves the end to 60 minutes from now without restarting or changing the
        // sound.
        group.findViewWithTag("60").performClick();
        TestSupport.idleFor(0);
        assertEnd(shadowOf(service()).getLastForegroundNotification(), before, 60);
        assertTrue(plays("bird.ogg"));

        // The same toggle closes the panel and removes its fragment from the container.
        main.findViewById(R.id.timer_toggle_btn).performClick();
        TestSupport.idleFor(0);
        assertNull(main.getFragmentManager().findFragmentById(R.id.timer_container));

        // No button ends the timer now, so the host takes 0 minutes: the service's own scheduled
        // stop then falls due at once on its executor, as it does at any end time.
        main.onTimerSelected(0);
        assertStoppedAsByTheStopAction(main);
    }

    @Test
    public void firstRunTutorialSwipeStartsTheFirstSoundAndNewActionOpensCreate() throws Exception {
        // No openMain here, so both tutorial flags are unset and the first-run overlays appear.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        TestSupport.idleFor(0);
        Fragment tutorial = main.getFragmentManager().findFragmentById(R.id.tutorial_container);
        assertTrue(tutorial instanceof TutorialFragment);
        // The tutorial screen starts no sound, so the service doesn't exist yet.
        assertNull(service());
        // A pause and resume keeps the two overlays already up.
        controller.pause().resume();
        TestSupport.idleFor(0);
        int overlays = 0;
        // Both overlay types are counted together, so a duplicate of either after the resume would
        // push the count past two.
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            overlays += fragment instanceof TutorialFragment || fragment instanceof NewActionFragment ? 1 : 0;
        }
        assertEquals(2, overlays);

        // The same leftward swipe that changes pages here finishes the tutorial and starts the
        // first page's sound.
        drag(main, 280, 200, 40, 200);
        TestSupport.idleFor(300);

        TestSupport.waitFor(() -> plays("bird.ogg"));
        assertTrue(prefs.isTutorialFinished());
        // The new-action overlay takes over the container the tutorial used.
        Fragment newAction = main.getFragmentManager().findFragmentById(R.id.tutorial_container);
        assertTrue(newAction instanceof NewActionFragment);

        // The overlay's create button stops the sound, marks that tutorial finished, clears the
        // container and opens CreateActivity.
        newAction.getView().findViewById(R.id.btn_create).performClick();
        TestSupport.waitFor(() -> !service().soundPlayer.isPlaying());
        assertTrue(prefs.isTutorialNewActionFinished());
        assertNull(main.getFragmentManager().findFragmentById(R.id.tutorial_container));
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(CreateActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void audioFocusTransientLossPausesRegainResumesAndLossStops() throws Exception {
        MainActivity main = openMain();
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // The listener the app passed with its last focus request is called directly to simulate
        // the system's focus changes.
        AudioManager.OnAudioFocusChangeListener focus = shadowOf(audio).getLastAudioFocusRequest().listener;

        // A transient loss only pauses; the gain resumes the same file.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS_TRANSIENT);
        assertFalse(service().soundPlayer.isPlaying());
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_GAIN);
        assertTrue(plays("bird.ogg"));

        // A permanent loss ends the sound exactly as the stop action does.
        focus.onAudioFocusChange(AudioManager.AUDIOFOCUS_LOSS);
        assertStoppedAsByTheStopAction(main);
    }

    @Test
    public void startRulesZeroMinutesMeansThirtyAndRepeatingTheCurrentSoundOnlyResetsItsTimer() throws Exception {
        long before = System.currentTimeMillis();
        // Sound index 3 is expected to be river.ogg; 0 minutes is taken as 30.
        SoundCommands.startSound(app, 3, 0);
        TestSupport.waitFor(() -> plays("river.ogg"));
        assertEnd(shadowOf(service()).getLastForegroundNotification(), before, 30);
        // Kept so the test can show the second start reuses this player instead of reloading it.
        MediaPlayer player = service().soundPlayer.players[0];

        TestSupport.idleFor(5000);
        before = System.currentTimeMillis();
        SoundCommands.startSound(app, 3, 60);
        // Delivers the second start command, for the sound already playing, to the service.
        TestSupport.runStartedServices();

        assertEnd(shadowOf(service()).getLastForegroundNotification(), before, 60);
        assertTrue(player.isPlaying());
        // A position of at least 5000 ms after 5 s of playback shows the sound kept running
        // instead of restarting from 0.
        assertTrue(player.getCurrentPosition() >= 5000);
    }

    @Test
    public void playerSwitchStartsTheOtherPlayerEvery57SecondsFromTheStart() throws Exception {
        // Sound index 4 is expected to be sea.ogg.
        SoundCommands.startSound(app, 4, 30);
        TestSupport.waitFor(() -> plays("sea.ogg"));
        SoundPlayer sound = service().soundPlayer;
        MediaPlayer first = sound.players[0];
        MediaPlayer second = sound.players[1];
        // At the start only the first of the two players runs.
        assertFalse(second.isPlaying());
        long delay = sound.switchFuture.getDelay(TimeUnit.SECONDS);
        // The switch is due 57 s after the start; the lower bound of 50 leaves room for time spent
        // before this check.
        assertTrue(delay > 50 && delay <= 57);

        // What the player's executor runs 57 s after the start, and again 57 s later.
        TestSupport.idleFor(57000);
        // Kept to show the task schedules its next run with a new future.
        ScheduledFuture<?> pending = sound.switchFuture;
        // Runs the task on the test thread instead of waiting for the player's executor.
        sound.switchTask.run();
        assertNotSame(pending, sound.switchFuture);
        // During the switch both players run for a short overlap.
        assertTrue(second.isPlaying());
        assertTrue(first.isPlaying());
        TestSupport.idleFor(3000);
        // The overlap ends within 3 s, leaving only the second player.
        assertFalse(first.isPlaying());
        // The finished pass is rewound.
        assertEquals(0, first.getCurrentPosition());
        // 54 s plus the 3 s above puts the second switch 114 s after the start, 57 s after the
        // first.
        TestSupport.idleFor(54000);
        sound.switchTask.run();
        // The roles swap back: the rewound first player restarts from near its beginning.
        assertTrue(first.isPlaying());
        assertTrue(first.getCurrentPosition() < 1000);
    }

    @Test
    public void anUnreadableSoundFileStartsNothingAndStopsAsAtTheTimersEnd() throws Exception {
        MainActivity main = openMain();
        // The first player is the one holding bird.ogg after openMain.
        MediaPlayer player = service().soundPlayer.players[0];
        // Both the file now playing and the one started below get a failing data source, so any
        // reload of either throws IOException.
        for (String name : new String[] {"bird.ogg", "forest.ogg"}) {
            ShadowMediaPlayer.addException(DataSource.toDataSource(new File(app.getFilesDir(), "assets/preset/" + name).getPath()),
                    new IOException("unreadable"));
        }

        // A playback error whose file can't be reloaded; a start without a file would fail.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.ASSERT);
        shadowOf(player).invokeErrorListener(MediaPlayer.MEDIA_ERROR_UNKNOWN, 0);
        assertFalse(player.isPlaying());
        // Back to SILENT so later invalid-state calls, such as those during tear-down, don't
        // throw.
        shadowOf(player).setInvalidStateBehavior(ShadowMediaPlayer.InvalidStateBehavior.SILENT);

        // A new start whose file can't be loaded must end in the same stopped state as the timer's
        // end.
        SoundCommands.startSound(app, 2, 30);
        TestSupport.runStartedServices();
        assertStoppedAsByTheStopAction(main);
    }

    /** Main screen after the tutorials, playing its first page. */
    private MainActivity openMain() throws Exception {
        // With both tutorials marked done, the main screen shows no overlay and starts its first
        // page's sound at once.
        prefs.setTutorialFinished(true);
        prefs.setTutorialNewActionFinished(true);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> plays("bird.ogg"));
        return main;
    }

    private static SoundService service() {
        return TestSupport.service(SoundService.class);
    }

    private boolean plays(String name) {
        // The player's data source is compared with the unpacked preset path under the app's files
        // directory.
        DataSource file = DataSource.toDataSource(new File(app.getFilesDir(), "assets/preset/" + name).getPath());
        // Returns false instead of failing while the service or its player doesn't exist yet, so
        // it can be polled from the start.
        if (service() == null || service().soundPlayer == null) {
            return false;
        }
        // Either player counts, since during a switch the second one may hold the sound.
        for (MediaPlayer player : service().soundPlayer.players) {
            if (player.isPlaying() && file.equals(shadowOf(player).getDataSource())) {
                return true;
            }
        }
        return false;
    }

    private void assertStoppedAsByTheStopAction(MainActivity main) throws Exception {
        // The saved stopped flag and the unchecked page are both waited for before the immediate
        // checks below.
        TestSupport.waitFor(() -> prefs.isSoundStoped());
        TestSupport.waitFor(() -> !((Checkable) page(main)).isChecked());
        assertFalse(service().soundPlayer.isPlaying());
        assertTrue(shadowOf(service()).isForegroundStopped());
        assertScreenChecked(main, false);
    }

    private static void assertScreenChecked(MainActivity main, boolean checked) {
        // The logo flipper holds one child per page, so the current pager index picks the logo
        // that must match.
        int current = main.pager.getCurrentItem();
        assertEquals(checked, ((Checkable) page(main)).isChecked());
        assertEquals(checked, ((Checkable) main.logoFlipper.getChildAt(current).findViewById(R.id.item_icon)).isChecked());
        assertEquals(checked, ((Checkable) main.findViewById(R.id.btn_info)).isChecked());
        assertEquals(checked, ((Checkable) main.findViewById(R.id.btn_create)).isChecked());
    }

    private static View page(MainActivity main) {
        // FragmentPagerAdapter tags its pages "android:switcher:<pager id>:<position>", which
        // finds the current page's fragment.
        return main.getFragmentManager().findFragmentByTag(
                "android:switcher:" + R.id.pager + ":" + main.pager.getCurrentItem()).getView();
    }

    /** The notification shows the end, minutes after a time between before and now. */
    private void assertEnd(Notification notification, long before, int minutes) {
        String text = notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
        // HH:mm in the default locale, as the notification text is compared character for
        // character.
        SimpleDateFormat format = new SimpleDateFormat("HH:mm", Locale.getDefault());
        String early = app.getString(R.string.notification_msg, format.format(new Date(before + minutes * 60000L)));
        // Two candidates because the end may be computed anywhere in the window; if a minute
        // boundary falls inside it, e.g. before at 22:59:58 and now at 23:00:01 with 30 minutes,
        // the text may read 23:29 or 23:30.
        String late = app.getString(R.string.notification_msg, format.format(new Date(System.currentTimeMillis() + minutes * 60000L)));
        assertTrue(text, text.equals(early) || text.equals(late));
    }

    /** A quick finger movement across the screen. */
    private static void drag(MainActivity main, float x0, float y0, float x1, float y1) {
        View root = main.getWindow().getDecorView();
        // Every event shares this down time, as one gesture's events do.
        long t = SystemClock.uptimeMillis();
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x0, y0, 0));
        // Four moves 10 ms apart, evenly spaced: from x 280 to 40 they land at 220, 160, 100 and
        // 40, so 240 px pass in 40 ms.
        for (int i = 1; i <= 4; i++) {
            root.dispatchTouchEvent(MotionEvent.obtain(t, t + 10 * i, MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / 4, y0 + (y1 - y0) * i / 4, 0));
        }
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 40, MotionEvent.ACTION_UP, x1, y1, 0));
    }
}

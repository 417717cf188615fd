/*
 * Robolectric tests of the info panel fragment that the info button puts into info_container.
 * setUp sets the default zone to Tokyo and the locale to Japanese, and stores a confirmed push
 * registration for region 440 before building MainActivity, which reads those preferences. The
 * tests drive the panel's views and check both what it shows and what the backend's registration
 * map receives. Loads and registrations are asynchronous, so results are polled with
 * TestSupport.waitFor; tearDown restores the defaults and stops the shared request queue.
 */
package net.velnebex.sleep.mujitosleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;

import backend.BackendServer;
import net.velnebex.sleep.mujitosleep.gcm.GcmPreferenceUtil;
import net.velnebex.sleep.mujitosleep.util.VolleyQueueManager;

/** The info panel against the backend stand-in: notice, pages, region choice and web link. */
@RunWith(RobolectricTestRunner.class)
public class InfoPanelTest {

    /**
     * The notice text the tests expect the panel to show for region 440 under the Japanese locale.
     */
    private static final String TOKYO_JA =
            "\u65b0\u3057\u3044\u30b5\u30a6\u30f3\u30c9\u304c\u5c4a\u304d\u307e\u3057\u305f\u3002";

    private BackendServer backend;
    private Application app;
    private GcmPreferenceUtil prefs;
    private TimeZone zone;
    private Locale locale;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.setUpHost();
        app = RuntimeEnvironment.getApplication();
        // The zone and locale are global to the JVM, so both are saved here and restored in
        // tearDown.
        zone = TimeZone.getDefault();
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        locale = Locale.getDefault();
        Locale.setDefault(Locale.JAPANESE);
        // A device already registered for push, with Tokyo chosen.
        prefs = new GcmPreferenceUtil(app);
        // The regionChoice test waits for this id to change, which shows that a new one was
        // fetched.
        prefs.storeRegistrationId("token-1");
        prefs.updateStoreBackend(true);
        prefs.storeRegionCode("440");
        prefs.storeTimeZone("+0900");
        // Built last so that its onCreate sees the preferences stored above.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        Locale.setDefault(locale);
        // Stops the shared queue so its threads don't keep delivering responses into later tests.
        VolleyQueueManager.getInstance(app).getRequestQueue().stop();
    }

    @Test
    public void infoButtonShowsNoticeInDeviceLanguage_cautionBackAndClose() throws Exception {
        InfoSettingFragment panel = open(main);
        // The notice arrives asynchronously, so the text is polled.
        waitForText(panel, R.id.notice_message, TOKYO_JA);
        assertEquals("2024.01.01", text(panel, R.id.notice_date));
        assertEquals("Tokyo", text(panel, R.id.notice_language));

        ViewSwitcher pages = (ViewSwitcher) panel.getView().findViewById(R.id.info_viewswitcher);
        panel.getView().findViewById(R.id.caution_link).performClick();
        assertEquals(1, pages.getDisplayedChild());
        // The first back only turns the switcher back to page 0 and keeps the panel. The second
        // back removes the panel, and idling the looper lets that removal commit.
        main.onBackPressed();
        assertEquals(0, pages.getDisplayedChild());
        assertTrue(panel.isAdded());
        main.onBackPressed();
        ShadowLooper.idleMainLooper();
        assertNull(main.getFragmentManager().findFragmentById(R.id.info_container));

        panel = open(main);
        waitForText(panel, R.id.notice_message, TOKYO_JA);
        panel.getView().findViewById(R.id.caution_link).performClick();
        // Close works from the caution page too, removing the panel in one step.
        panel.getView().findViewById(R.id.btn_info_close).performClick();
        ShadowLooper.idleMainLooper();
        assertNull(main.getFragmentManager().findFragmentById(R.id.info_container));

        // The create and play screens open the same panel.
        assertPanelLoads(Robolectric.buildActivity(CreateActivity.class).setup().get());
        assertPanelLoads(Robolectric.buildActivity(CreatePlayActivity.class).setup().get());
    }

    @Test
    public void noNoticeOrFailedRequestShowsEmptyNotice() throws Exception {
        // The backend has no notice for this pair.
        prefs.storeRegionCode("999");
        InfoSettingFragment panel = open(main);
        assertEmptyNotice(panel);
        // Each case closes the panel and opens a new one after changing the stored region.
        panel.getView().findViewById(R.id.btn_info_close).performClick();
        // A region the notice URL can't hold: the backend answers 404.
        prefs.storeRegionCode("4/40");
        panel = open(main);
        assertEmptyNotice(panel);
        panel.getView().findViewById(R.id.btn_info_close).performClick();
        // A notice in Spanish alone: neither the device's Japanese nor English.
        prefs.storeRegionCode("311");
        prefs.storeTimeZone("-0500");
        assertEmptyNotice(open(main));
    }

    @Test
    public void regionChoiceStoresRegistersAndReloads_defaultClearsAndUnregisters() throws Exception {
        // An install the backend has not confirmed: the start gets and stores a new GCM id but,
        // with no SIM region, clears the region and sends nothing.
        prefs.updateStoreBackend(false);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitFor(() -> !"token-1".equals(prefs.getStoredRegistrationId()));
        final String token = prefs.getStoredRegistrationId();
        // The new id has the form package name, colon, and then the rest.
        assertTrue(token.startsWith(app.getPackageName() + ":"));
        assertNull(prefs.getStoredRegionCode());
        // Nothing was registered under the device's uuid.
        assertFalse(backend.getRegistrations().containsKey(prefs.getUUID()));
        InfoSettingFragment panel = open(main);
        assertEmptyNotice(panel);

        AlertDialog dialog = regionDialog(panel);
        assertEquals(Arrays.asList("Not set", "Tokyo", "Taipei / Hong Kong", "Paris", "New York"),
                items(dialog.getListView()));
        // Position 0, "Not set", is checked because the start cleared the region.
        assertEquals(0, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(3);
        // Region code and zone are stored as soon as the item is clicked, before any network
        // reply.
        assertEquals("208", prefs.getStoredRegionCode());
        assertEquals("+0100", prefs.getStoredTimeZone());
        // The notice for Paris has no Japanese text, so it shows in English.
        waitForText(panel, R.id.notice_message, "New sounds are ready for Paris.");
        assertEquals(View.VISIBLE, panel.getView().findViewById(R.id.notice_message).getVisibility());
        assertEquals(View.GONE, panel.getView().findViewById(R.id.notice_message_empty).getVisibility());
        assertEquals("Paris", text(panel, R.id.notice_language));
        // Polls until the backend has a registration for this uuid, since it arrives
        // asynchronously.
        Map<String, String> sent = registration(prefs.getUUID());
        assertEquals(token, sent.get("deviceToken"));
        assertEquals("208", sent.get("regionCode"));
        // The language sent is the device's, ja, even though the notice shows in English.
        assertEquals("ja", sent.get("language"));
        assertEquals("+0100", sent.get("timezone"));

        dialog = regionDialog(panel);
        // The dialog reopens with the stored choice, Paris, checked.
        assertEquals(3, dialog.getListView().getCheckedItemPosition());
        shadowOf(dialog).clickOnItem(0);
        assertNull(prefs.getStoredRegionCode());
        TestSupport.waitFor(() -> !backend.getRegistrations().containsKey(prefs.getUUID()));
        assertEmptyNotice(panel);
        assertEquals("Not set", text(panel, R.id.notice_language));
    }

    @Test
    public void refusedRegisterOrUnregisterLeavesTokenUnsent() throws Exception {
        // An empty uuid, which the backend refuses.
        app.getSharedPreferences(MainActivity.class.getSimpleName(), 0).edit().putString("uuid", "").commit();
        InfoSettingFragment panel = open(main);
        waitForText(panel, R.id.notice_language, "Tokyo");
        shadowOf(regionDialog(panel)).clickOnItem(3);
        // A refused register clears the confirmed flag.
        TestSupport.waitFor(() -> !prefs.getStoreBackend());

        // The choice still shows Paris even though the register was refused.
        waitForText(panel, R.id.notice_language, "Paris");
        // Set back to true so that the refused unregister can be seen flipping it to false again.
        prefs.updateStoreBackend(true);
        shadowOf(regionDialog(panel)).clickOnItem(0);
        TestSupport.waitFor(() -> !prefs.getStoreBackend());
        assertEmptyNotice(panel);
    }

    @Test
    public void webLinkOpensWebPage() throws Exception {
        InfoSettingFragment panel = open(main);
        waitForText(panel, R.id.notice_message, TOKYO_JA);
        panel.getView().findViewById(R.id.web_link).performClick();
        // The click must start a view intent for the web_url string.
        Intent web = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, web.getAction());
        assertEquals(main.getString(R.string.web_url), web.getDataString());
    }

    private static InfoSettingFragment open(Activity activity) {
        activity.findViewById(R.id.btn_info).performClick();
        // Idles the looper so the fragment transaction commits before the container is checked.
        // The cast fails if some other fragment holds the container.
        ShadowLooper.idleMainLooper();
        assertEquals(View.VISIBLE, activity.findViewById(R.id.info_container).getVisibility());
        return (InfoSettingFragment) activity.getFragmentManager().findFragmentById(R.id.info_container);
    }

    /** Opens the panel and lets its notice load, running no started service (the play sound). */
    private static void assertPanelLoads(Activity activity) throws Exception {
        InfoSettingFragment panel = open(activity);
        // Polls up to 1000 times 10 ms apart, about 10 s, idling only the main looper. The final
        // assertEquals reports the last text if it never matched.
        for (int i = 0; i < 1000 && !TOKYO_JA.equals(text(panel, R.id.notice_message)); i++) {
            Thread.sleep(10);
            ShadowLooper.idleMainLooper();
        }
        assertEquals(TOKYO_JA, text(panel, R.id.notice_message));
    }

    private static AlertDialog regionDialog(InfoSettingFragment panel) {
        panel.getView().findViewById(R.id.notice_language_select_btn).performClick();
        ShadowLooper.idleMainLooper();
        // Returns the newest dialog, so it must be called right after the click that opens the
        // region dialog.
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    private static List<String> items(ListView list) {
        List<String> items = new ArrayList<String>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Uses each adapter item's toString, which matches the labels the region dialog shows.
            items.add(list.getAdapter().getItem(i).toString());
        }
        return items;
    }

    private Map<String, String> registration(final String uuid) throws Exception {
        TestSupport.waitFor(() -> backend.getRegistrations().containsKey(uuid));
        // Returns the field map the backend stored for that uuid.
        return backend.getRegistrations().get(uuid);
    }

    private static String text(InfoSettingFragment panel, int id) {
        return ((TextView) panel.getView().findViewById(id)).getText().toString();
    }

    private static void waitForText(final InfoSettingFragment panel, final int id, final String text) throws Exception {
        TestSupport.waitFor(() -> text.equals(text(panel, id)));
    }

    private static void assertEmptyNotice(final InfoSettingFragment panel) throws Exception {
        final View view = panel.getView();
        // The view is captured once. The check waits for the empty view, then requires the message
        // and date to be hidden as well.
        TestSupport.waitFor(() -> view.findViewById(R.id.notice_message_empty).getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, view.findViewById(R.id.notice_message).getVisibility());
        assertEquals(View.GONE, view.findViewById(R.id.notice_date).getVisibility());
    }
}

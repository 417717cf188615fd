/*
 * Tests of push registration and notices run against a local BackendServer. The default time zone
 * is set to Asia/Tokyo so the app reports and asks for "+0900". A listener on the app's Volley
 * queue records every queued and finished request URL, letting a test wait for a given request to
 * finish or prove that none was sent. Tear-down restores the time zone, stops the queue and
 * destroys any GcmIntentService left running.
 */
package net.velnebex.sleep.mujitosleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.android.volley.RequestQueue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.TimeZone;
import java.util.concurrent.CopyOnWriteArrayList;

import backend.BackendServer;
import net.velnebex.sleep.mujitosleep.gcm.GcmIntentService;
import net.velnebex.sleep.mujitosleep.gcm.GcmPreferenceUtil;
import net.velnebex.sleep.mujitosleep.util.VolleyQueueManager;

/** Push registration at start, and pushes turned into notifications. */
@RunWith(RobolectricTestRunner.class)
public class PushNoticeTest {

    private BackendServer backend;
    private Application app;
    private GcmPreferenceUtil prefs;
    private TimeZone zone;
    private RequestQueue queue;
    /** URLs of the app's requests: "queued ..." and "finished ...". */
    private final List<String> requests = new CopyOnWriteArrayList<String>();

    @Before
    public void setUp() throws Exception {
        backend = TestSupport.setUpHost();
        app = RuntimeEnvironment.getApplication();
        zone = TimeZone.getDefault();
        // The original zone is saved first and restored in tearDown, since the default is shared
        // by every later test.
        TimeZone.setDefault(TimeZone.getTimeZone("Asia/Tokyo"));
        prefs = new GcmPreferenceUtil(app);
        queue = VolleyQueueManager.getInstance(app).getRequestQueue();
        queue.addRequestEventListener((request, event) -> {
            if (event == RequestQueue.RequestEvent.REQUEST_QUEUED) {
                requests.add("queued " + request.getUrl());
            } else if (event == RequestQueue.RequestEvent.REQUEST_FINISHED) {
                requests.add("finished " + request.getUrl());
            }
        });
    }

    @After
    public void tearDown() {
        TimeZone.setDefault(zone);
        queue.stop();
        GcmIntentService service = TestSupport.service(GcmIntentService.class);
        if (service != null) {
            service.onDestroy();
        }
    }

    @Test
    public void startRegistersWithSimRegionLanguageAndTimeZone() throws Exception {
        // Expected to give region code "440", the operator string's first three characters.
        simOperator("44010");
        Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitFor(() -> !prefs.getRegistrationId().isEmpty());

        // The backend keeps the last registration sent for each device UUID.
        Map<String, String> sent = backend.getRegistrations().get(prefs.getUUID());
        assertEquals(prefs.getRegistrationId(), sent.get("deviceToken"));
        assertEquals("440", sent.get("regionCode"));
        assertEquals(Locale.getDefault().getLanguage(), sent.get("language"));
        // Asia/Tokyo is nine hours ahead of UTC with no daylight saving, hence "+0900".
        assertEquals("+0900", sent.get("timezone"));
        assertEquals("440", prefs.getStoredRegionCode());

        // After an app update the confirmed id no longer counts: the next start registers again
        // and sends the new id.
        final String first = prefs.getRegistrationId();
        // A stored app version of -1 can't match the running app, which counts as an update.
        app.getSharedPreferences(MainActivity.class.getSimpleName(), 0).edit().putInt("appVersion", -1).commit();
        Robolectric.buildActivity(MainActivity.class).setup();
        // Waits until the backend holds a token other than the first one.
        TestSupport.waitFor(() -> !first.equals(backend.getRegistrations().get(prefs.getUUID()).get("deviceToken")));
        assertEquals(prefs.getRegistrationId(), backend.getRegistrations().get(prefs.getUUID()).get("deviceToken"));
    }

    @Test
    public void startWithoutSimRegionSendsNothing() throws Exception {
        // An empty operator gives no region code.
        simOperator("");
        Robolectric.buildActivity(MainActivity.class).setup();
        // The id is stored after the send was decided.
        TestSupport.waitFor(() -> !app.getSharedPreferences(MainActivity.class.getSimpleName(), 0)
                .getString(GcmPreferenceUtil.PROPERTY_REG_ID, "").isEmpty());

        // No request of any state may have gone to the registration endpoint.
        for (String request : requests) {
            assertFalse(request, request.contains("registerPushToken"));
        }
        assertFalse(prefs.getStoreBackend());
        assertNull(prefs.getStoredRegionCode());
    }

    @Test
    public void pushPostsNoticeWhenIdMatches_noneWhenItDiffers() throws Exception {
        // Stands in for the region and zone a past registration would have stored.
        prefs.storeRegionCode("440");
        prefs.storeTimeZone("+0900");
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);

        // The backend's notice for Tokyo has id 1.
        push("2", "Old news");
        // Waiting until the notice fetch finishes keeps the empty check from passing before the
        // push was handled.
        TestSupport.waitFor(() -> requests.contains("finished " + noticeUrl()));
        assertTrue(shadowOf(notifications).getAllNotifications().isEmpty());

        // The matching id posts a notification whose title comes from the push and whose text
        // comes from the fetched notice.
        push("1", "New sounds");
        TestSupport.waitFor(() -> shadowOf(notifications).getAllNotifications().size() == 1);
        Notification posted = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("New sounds", posted.extras.getCharSequence(Notification.EXTRA_TITLE).toString());
        assertEquals("New sounds are ready for Tokyo.",
                posted.extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // The notice for this pair is in Spanish alone, with no text for the device: none posted.
        prefs.storeRegionCode("311");
        prefs.storeTimeZone("-0500");
        push("7", "Nuevos sonidos");
        // "-0500" appears unencoded in the path, unlike the plus sign.
        TestSupport.waitFor(() -> requests.contains("finished " + backend.getBaseUrl() + "v1/311/-0500/pushDescription.json"));
        assertEquals(1, shadowOf(notifications).getAllNotifications().size());
    }

    private void simOperator(String operator) {
        shadowOf((TelephonyManager) app.getSystemService(Context.TELEPHONY_SERVICE)).setSimOperator(operator);
    }

    private String noticeUrl() {
        // The "+" of "+0900" is percent-encoded as %2B in the path.
        return backend.getBaseUrl() + "v1/440/%2B0900/pushDescription.json";
    }

    /** A GCM message as Play services delivers it, to the app's receiver. */
    private void push(String id, String title) {
        // The package-name category addresses only this app's receiver; id and title ride as
        // extras.
        app.sendBroadcast(new Intent("com.google.android.c2dm.intent.RECEIVE")
                .addCategory(app.getPackageName())
                .putExtra("id", id)
                .putExtra("title", title));
    }
}

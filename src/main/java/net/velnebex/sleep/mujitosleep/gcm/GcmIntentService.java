/*
 * Turns an incoming GCM push into a system notification whose body text is fetched from the
 * server. onHandleIntent accepts only RECEIVE intents of the plain message type and passes the
 * push's numeric id and title to sendNotification. sendNotification queues a Volley GET for the
 * push descriptions of the stored region and time zone. When the response arrives, the listener
 * picks the text in the device language, falling back to English, and posts it only if the first
 * description's id matches the push id.
 */
package net.velnebex.sleep.mujitosleep.gcm;

import android.app.IntentService;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.v4.app.NotificationCompat;

import com.android.volley.Request;
import com.android.volley.Response;
import com.android.volley.VolleyError;
import com.google.android.gms.gcm.GoogleCloudMessaging;
import com.google.gson.reflect.TypeToken;

import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import net.velnebex.sleep.mujitosleep.MainActivity;
import net.velnebex.sleep.mujitosleep.R;
import net.velnebex.sleep.mujitosleep.api.ApiInfoFactory;
import net.velnebex.sleep.mujitosleep.api.PushDescription;
import net.velnebex.sleep.mujitosleep.util.GsonRequest;
import net.velnebex.sleep.mujitosleep.util.VolleyQueueManager;

/**
 * This {@code IntentService} does the actual handling of the GCM message.
 * {@code GcmBroadcastReceiver} (a {@code WakefulBroadcastReceiver}) holds a partial wake
 * lock for this service while the service does its work. When the service is finished, it calls
 * {@code completeWakefulIntent()} to release the wake lock.
 */
public class GcmIntentService extends IntentService {
    public static final int NOTIFICATION_ID = 1;
    public static final String TAG = "GCM Demo";
    NotificationManager mNotificationManager;
    private NotificationCompat.Builder builder;
    /**
     * Set at the start of each onHandleIntent call; sendNotification relies on that having
     * happened before it adds its request.
     */
    private VolleyQueueManager mVolleyQueueManager;


    public GcmIntentService() {
        super("GcmIntentService");
    }


    /**
     * id is the push's numeric id and message is its title, used as the notification title and
     * ticker. The request runs asynchronously, so this method returns before the listener runs.
     */
    private void sendNotification(final int id, final String message) {
        final GcmPreferenceUtil gcmPreferenceUtil = new GcmPreferenceUtil(getApplicationContext());
        Response.Listener<List<PushDescription>> listener = new Response.Listener<List<PushDescription>>() {
            @Override
            public void onResponse(List<PushDescription> response) {
                // Only the first description is examined; a null or empty list, or a first entry
                // with no messages, posts nothing.
                if (response != null && response.size()>0) {
                    PushDescription point = response.get(0);
                    if(point != null && point.item.size()>0 ) {
                        String languageCode = Locale.getDefault().getLanguage();
                        // Indexes the messages by language code; if two share a code, the later
                        // one wins.
                        Map<String, PushDescription.PushMessage> map = new HashMap<>();
                        for(PushDescription.PushMessage mess:point.item) {
                            map.put(mess.languageCode, mess);
                        }

                        // Example: on a device set to Japanese this looks up "ja", and if no
                        // message has that code the "en" one is used instead.
                        PushDescription.PushMessage mes = map.get(languageCode);
                        if(mes == null) {
                            mes = map.get("en");
                        }
                        // With neither there is no text to show, so nothing is posted.
                        if(mes == null) {
                            return;
                        }

                        mNotificationManager = (NotificationManager)
                                getSystemService(Context.NOTIFICATION_SERVICE);

                        // Tapping the notification opens MainActivity; with request code 0 and
                        // flags 0, an equal existing PendingIntent is returned unchanged.
                        PendingIntent contentIntent = PendingIntent.getActivity(getApplicationContext(), 0,
                                new Intent(getApplicationContext(), MainActivity.class), 0);

                        // The title and ticker come from the push extras; the collapsed and
                        // expanded body come from the chosen server message.
                        NotificationCompat.Builder mBuilder =
                                new NotificationCompat.Builder(getApplicationContext())
                                        .setSmallIcon(R.drawable.icon_push_logo01)
                                        .setColor(Color.rgb(0x81,0,0x15))
                                        .setContentTitle(message)
                                        .setTicker(message)
                                        .setStyle(new NotificationCompat.BigTextStyle()
                                                .bigText(mes.message))
                                        .setContentText(mes.message);

                        mBuilder.setContentIntent(contentIntent);
                        // A response whose first description has a different id posts nothing. The
                        // fixed id 5 makes each new notification replace the previous one.
                        if(id == point.id)
                            mNotificationManager.notify(5,mBuilder.build());
                    }
                }
            }
        };
        // A failed fetch leaves no notification and is not retried.
        Response.ErrorListener errorListener = new Response.ErrorListener() {
            @Override
            public void onErrorResponse(VolleyError error) {
                // errors are ignored
            }
        };

        // The region code is null until registration has stored one; the time zone getter fills in
        // and saves the device offset if none is stored.
        final String url = ApiInfoFactory.getApiInfo().getPublishDescriptionUrl(gcmPreferenceUtil.getStoredRegionCode(), gcmPreferenceUtil.getStoredTimeZone());
        GsonRequest<List<PushDescription>> request = new GsonRequest<>(Request.Method.GET, url, new TypeToken<List<PushDescription>>() {}.getType(), null, listener, errorListener);
        mVolleyQueueManager.addToRequestQueue(request);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        Bundle extras = intent.getExtras();
        mVolleyQueueManager = VolleyQueueManager.getInstance(getApplicationContext());

        GoogleCloudMessaging.getInstance(this);
        // Determine the message type from the received intent.
        String messageType;
        // Any other action leaves messageType null, so nothing is posted; a RECEIVE intent without
        // a message_type extra counts as a regular message.
        if (!"com.google.android.c2dm.intent.RECEIVE".equals(intent.getAction())) {
            messageType = null;
        } else {
            messageType = intent.getStringExtra("message_type");
            if (messageType == null) {
                messageType = "gcm";
            }
        }

        // If it's a regular GCM message, post a notification.
        if (!extras.isEmpty() && "gcm".equals(messageType)) {
            // Integer.parseInt throws NumberFormatException if the id extra is absent or not a
            // decimal integer.
            int id = Integer.parseInt(extras.getString("id"));
            sendNotification(id,extras.getString("title"));
        }
        // Release the wake lock provided by the WakefulBroadcastReceiver.
        GcmBroadcastReceiver.completeWakefulIntent(intent);
    }
}

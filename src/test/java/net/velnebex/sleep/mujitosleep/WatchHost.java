package net.velnebex.sleep.mujitosleep;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.wearable.DataApi;
import com.google.android.gms.wearable.DataEventBuffer;
import com.google.android.gms.wearable.MessageEvent;
import com.google.android.gms.wearable.StandInWatch;
import com.google.android.gms.wearable.Wearable;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowCanvas;
import org.robolectric.shadows.ShadowLooper;

import java.util.List;

import net.velnebex.sleep.mujitosleep.watchface.WatchFaceEngine;
import net.velnebex.sleep.mujitosleep.watchface.WatchFacePrefs;
import net.velnebex.sleep.mujitosleep.watchface.WatchFaceService;

/**
 * Starts the watch's side beside the phone's, with Robolectric as the host of both: a watch
 * node is connected, the phone starts and stops a preset through its own classes, and this class
 * plays the watch's Play services (it hands the phone's messages to MujiDataListenerService, and
 * the watch's data items to the phone's WearDataListenerService) and the watch's system (it opens
 * the notification's page and creates the watch face's engine). It prints what the watch shows.
 * It is not a test: run it with {@code mvn -q test-compile exec:exec@watch}.
 */
@RunWith(RobolectricTestRunner.class)
public class WatchHost {

    static final String WATCH = "watch-node";

    public static void main(String[] args) {
        Result result = new JUnitCore().run(WatchHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * The watch's Play services: waits until the phone has sent a new message at the path, then
     * hands every message not yet handed (from index handed on) to the handler. Answers the new
     * count.
     */
    static int handMessages(MujiDataListenerService handler, final int handed, final String path) throws Exception {
        TestSupport.waitFor(() -> {
            List<MessageEvent> sent = StandInWatch.messagesFor(WATCH);
            for (int i = handed; i < sent.size(); i++) {
                if (sent.get(i).getPath().equals(path)) {
                    return true;
                }
            }
            return false;
        });
        List<MessageEvent> messages = StandInWatch.messagesFor(WATCH);
        for (int i = handed; i < messages.size(); i++) {
            handler.onMessageReceived(messages.get(i));
        }
        ShadowLooper.idleMainLooper();
        return messages.size();
    }

    /** The phone's Play services: each data item the watch puts goes to WearDataListenerService. */
    static WearDataListenerService listenOnPhone(Context context) {
        final WearDataListenerService service = Robolectric.buildService(WearDataListenerService.class).create().get();
        GoogleApiClient phoneClient = new GoogleApiClient.Builder(context).addApi(Wearable.API).build();
        Wearable.DataApi.addListener(phoneClient, new DataApi.DataListener() {
            @Override
            public void onDataChanged(DataEventBuffer dataEvents) {
                service.onDataChanged(dataEvents);
            }
        });
        return service;
    }

    static Notification watchNotification(Context context) {
        return shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE))
                .getNotification(WearNotificationUtil.NOTIFICATION_ID);
    }

    /** What the page of the notification opens. */
    static Intent pageIntent(Notification notification, int page) {
        Notification pageNotification = new NotificationCompat.WearableExtender(notification).getPages().get(page);
        return shadowOf(new Notification.WearableExtender(pageNotification).getDisplayIntent()).getSavedIntent();
    }

    /** The face's last frame: its background (a resource's bitmap, or none), then its texts. */
    static String describeFrame(WatchFaceEngine face) {
        ShadowCanvas frame = shadowOf(face.getFrame());
        String drawn = frame.getDescription();
        StringBuilder description = new StringBuilder(drawn.contains("resource:")
                ? drawn.substring(drawn.indexOf("resource:") + 9, drawn.indexOf(" at (")) : "plain face");
        for (int i = 0; i < frame.getTextHistoryCount(); i++) {
            description.append(", \"").append(frame.getDrawnTextEvent(i).text).append('"');
        }
        return description.toString();
    }

    private static void printNotification(Context context) {
        Notification notification = watchNotification(context);
        Intent page = pageIntent(notification, 0);
        System.out.println("Watch notification: " + notification.extras.getString(Notification.EXTRA_TITLE)
                + " / " + notification.extras.getString(Notification.EXTRA_TEXT)
                + " / page opens " + page.getComponent().getShortClassName() + " " + page.getExtras());
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        TestSupport.setUpHost();
        StandInWatch.addNode(WATCH);
        MujiDataListenerService handler = Robolectric.buildService(MujiDataListenerService.class).create().get();
        WatchFaceEngine face = (WatchFaceEngine) Robolectric.buildService(WatchFaceService.class).create().get().onCreateEngine();
        face.onTimeTick();
        System.out.println("Watch face before the start: " + describeFrame(face));

        SoundCommands.startSound(app, 1, 30);
        int handed = handMessages(handler, 0, "/PHONE/PresetStart");
        printNotification(app);
        System.out.println("Watch face state: " + new WatchFacePrefs(app).preferences.getAll());
        System.out.println("Watch face while it plays: " + describeFrame(face));

        SoundCommands.stopSound(app);
        handed = handMessages(handler, handed, "/PHONE/PresetStop");
        printNotification(app);
        System.out.println("Watch face after the stop: " + describeFrame(face));

        listenOnPhone(app);
        WareActivity ware = Robolectric.buildActivity(WareActivity.class, pageIntent(watchNotification(app), 0)).setup().get();
        System.out.println("Watch screen opened on " + ware.titleView.getText()
                + (ware.playButton.isSelected() ? ", playing" : ", stopped"));
        ware.nextButton.performClick();
        ware.playButton.performClick();
        TestSupport.runStartedServices();
        final SoundPlayer player = TestSupport.service(SoundService.class).soundPlayer;
        TestSupport.waitFor(() -> player.isPlaying());
        System.out.println("Tapped next and play on " + ware.titleView.getText() + ": the phone plays "
                + player.currentSound.soundName);
        ware.playButton.performClick();
        TestSupport.waitFor(() -> !player.isPlaying());
        System.out.println("Tapped play again: the phone " + (player.isPlaying() ? "still plays" : "stopped"));
        face.onDestroy();
        TestSupport.service(SoundService.class).onDestroy();
    }
}

package net.velnebex.sleep.mujitosleep;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Service;
import android.content.Intent;

import com.google.android.gms.wearable.StandInWatch;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowLooper;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Callable;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import net.velnebex.sleep.mujitosleep.util.DownloadChecker;

/**
 * Test helpers: the host's parts that tests share (backend on loopback, unpacked sound files,
 * started services run as the system would) and a bounded wait for work on other threads.
 */
final class TestSupport {

    /** Started services, one instance per class, as the system keeps them. */
    private static final Map<Class<?>, ServiceController<? extends Service>> services =
            new HashMap<Class<?>, ServiceController<? extends Service>>();

    private TestSupport() {
    }

    /**
     * Backend on loopback, no watch connected, and the sound archives downloaded and unpacked by
     * the app's DownloadChecker.
     */
    static BackendServer setUpHost() throws Exception {
        BackendServer backend = AppHost.startBackend();
        StandInWatch.clear();
        services.clear();
        Application app = RuntimeEnvironment.getApplication();
        DownloadChecker checker = new DownloadChecker(app);
        checker.isDownloadStateOK();
        AppHost.completeDownloads(app);
        assertTrue(checker.isDownloadStateOK());
        AppHost.registerMediaInfo(app);
        return backend;
    }

    /**
     * Hands each startService intent sent so far to its service, creating it on first use.
     */
    @SuppressWarnings("unchecked")
    static void runStartedServices() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent;
        while ((intent = shadowOf(app).getNextStartedService()) != null) {
            Class<? extends Service> type;
            try {
                type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
            } catch (ClassNotFoundException e) {
                throw new AssertionError(e);
            }
            ServiceController<? extends Service> controller = services.get(type);
            if (controller == null) {
                controller = Robolectric.buildService(type, intent).create();
                services.put(type, controller);
            }
            controller.withIntent(intent).startCommand(0, 1);
        }
    }

    @SuppressWarnings("unchecked")
    static <T extends Service> T service(Class<T> type) {
        ServiceController<? extends Service> controller = services.get(type);
        return controller == null ? null : (T) controller.get();
    }

    /**
     * Runs the main looper (and started services) until the condition holds, for at most about
     * ten seconds of real time.
     */
    static void waitFor(Callable<Boolean> condition) throws Exception {
        for (int i = 0; i < 1000; i++) {
            ShadowLooper.idleMainLooper();
            runStartedServices();
            if (condition.call()) {
                return;
            }
            Thread.sleep(10);
        }
        throw new AssertionError("condition not met in time");
    }

    /**
     * Moves the main looper's clock on, running what falls due.
     */
    static void idleFor(long millis) {
        ShadowLooper.idleMainLooper(millis, TimeUnit.MILLISECONDS);
        runStartedServices();
    }
}

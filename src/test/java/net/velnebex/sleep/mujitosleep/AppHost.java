package net.velnebex.sleep.mujitosleep;

import static org.robolectric.Shadows.shadowOf;

import android.app.DownloadManager;
import android.app.Fragment;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import org.junit.Test;
import org.junit.runner.JUnitCore;
import org.junit.runner.Result;
import org.junit.runner.RunWith;
import org.junit.runner.notification.Failure;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDownloadManager;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.util.concurrent.TimeUnit;

import backend.BackendServer;
import net.velnebex.sleep.mujitosleep.appshare.SoundInfo;

/**
 * Starts the app as a user would, with Robolectric as its host: the backend stand-in runs on
 * loopback and the app's settings point at it, SplashActivity downloads and unpacks the sound
 * archives, and the main screen it opens is printed. This class plays the host's parts that
 * Robolectric leaves open (the DownloadManager's transfers, the media service's file info).
 * It is not a test: run it with {@code mvn -q test-compile exec:exec@start}.
 */
@RunWith(RobolectricTestRunner.class)
public class AppHost {

    static BackendServer backend;

    public static void main(String[] args) {
        Result result = new JUnitCore().run(AppHost.class);
        for (Failure failure : result.getFailures()) {
            System.out.println(failure.getTrace());
        }
        System.exit(result.wasSuccessful() ? 0 : 1);
    }

    /**
     * Starts the backend stand-in on loopback, once, and points the app's two hosts at it.
     */
    static synchronized BackendServer startBackend() throws IOException {
        if (backend == null) {
            BackendServer.trustKeyStore();
            backend = BackendServer.start(0);
            System.setProperty("mujitosleep.apiHost", "127.0.0.1:" + backend.getPort());
            System.setProperty("mujitosleep.assetsBase", backend.getBaseUrl());
        }
        return backend;
    }

    /**
     * The DownloadManager's part: fetches each enqueued request's URI into its destination, marks
     * it successful and sends ACTION_DOWNLOAD_COMPLETE.
     */
    static void completeDownloads(Context context) throws IOException {
        ShadowDownloadManager manager = shadowOf((DownloadManager) context.getSystemService(Context.DOWNLOAD_SERVICE));
        int seen = 0;
        for (long id = 0; seen < manager.getRequestCount() && id < 1000; id++) {
            DownloadManager.Request request = manager.getRequest(id);
            if (request == null) {
                continue;
            }
            seen++;
            ShadowDownloadManager.ShadowRequest shadow = shadowOf(request);
            if (shadow.getStatus() == DownloadManager.STATUS_SUCCESSFUL) {
                continue;
            }
            InputStream in = new URL(shadow.getUri().toString()).openStream();
            OutputStream out = new FileOutputStream(shadow.getDestination().getPath());
            byte[] buf = new byte[8192];
            int len;
            while ((len = in.read(buf)) != -1) {
                out.write(buf, 0, len);
            }
            out.close();
            in.close();
            shadow.setStatus(DownloadManager.STATUS_SUCCESSFUL);
            context.sendBroadcast(new Intent(DownloadManager.ACTION_DOWNLOAD_COMPLETE)
                    .putExtra(DownloadManager.EXTRA_DOWNLOAD_ID, id));
        }
    }

    /**
     * The media service's part: each unpacked sound file is known to the media player.
     */
    static void registerMediaInfo(Context context) {
        registerMediaInfo(new File(context.getFilesDir(), "assets"));
    }

    private static void registerMediaInfo(File dir) {
        File[] files = dir.listFiles();
        for (int i = 0; files != null && i < files.length; i++) {
            if (files[i].isDirectory()) {
                registerMediaInfo(files[i]);
            } else {
                ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(files[i].getPath()),
                        new ShadowMediaPlayer.MediaInfo(60000, 0));
            }
        }
    }

    /**
     * Runs the splash screen until it opens the next screen, doing the downloads it asks for.
     */
    static Intent runSplash(SplashActivity splash) throws Exception {
        Intent next = null;
        for (int i = 0; next == null && i < 500; i++) {
            completeDownloads(splash);
            Thread.sleep(10);
            ShadowLooper.idleMainLooper(100, TimeUnit.MILLISECONDS);
            next = shadowOf(splash).getNextStartedActivity();
        }
        return next;
    }

    @Test
    public void start() throws Exception {
        startBackend();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        Intent next = runSplash(splash);
        System.out.println("Splash opened: " + (next == null ? "nothing" : next.getComponent().getShortClassName()));
        if (next == null) {
            return;
        }
        registerMediaInfo(RuntimeEnvironment.getApplication());
        MainActivity main = Robolectric.buildActivity(MainActivity.class, next).setup().get();
        ShadowLooper.idleMainLooper();

        StringBuilder pages = new StringBuilder();
        for (SoundInfo sound : SoundInfo.loadSounds(main)) {
            pages.append(sound.soundId == main.pager.getCurrentItem() ? " [" + sound.soundName + "]" : " " + sound.soundName);
        }
        System.out.println("Main screen pages:" + pages);
        StringBuilder overlays = new StringBuilder();
        for (Fragment fragment : main.getFragmentManager().getFragments()) {
            if (!(fragment instanceof SoundDetailFragment)) {
                overlays.append(" ").append(fragment.getClass().getSimpleName());
            }
        }
        System.out.println("Overlays up:" + (overlays.length() == 0 ? " none" : overlays));
        System.out.println("Logo shows sound " + main.logoFlipper.getDisplayedChild());
    }
}

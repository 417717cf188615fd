/*
 * Tests the splash flow against the backend AppHost starts. The first test runs the whole splash
 * and expects every preset and create asset unpacked before MainActivity opens. The others call
 * DownloadChecker.isDownloadStateOK directly: it reports false while a download is lost or its
 * archive is incomplete, and true once AppHost.completeDownloads has finished fresh downloads and
 * both archives are unpacked.
 */
package net.velnebex.sleep.mujitosleep;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.FileOutputStream;

import net.velnebex.sleep.mujitosleep.api.ApiInfo;
import net.velnebex.sleep.mujitosleep.util.DownloadChecker;
import net.velnebex.sleep.mujitosleep.util.PreferenceUtil;

@RunWith(RobolectricTestRunner.class)
public class SplashTest {

    private Application app;

    @Before
    public void setUp() throws Exception {
        AppHost.startBackend();
        app = RuntimeEnvironment.getApplication();
    }

    @Test
    public void splashDownloadsAndUnpacksBothArchivesThenOpensMain() throws Exception {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();

        // Returns the intent the splash started when it finished.
        android.content.Intent next = AppHost.runSplash(splash);

        assertNotNull(next);
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        // Every listed preset file must exist as a file after unpacking.
        for (String name : ApiInfo.PresetAssets) {
            assertTrue(name, new File(app.getFilesDir(), "assets/preset/" + name).isFile());
        }
        for (String name : ApiInfo.CreateAssets) {
            assertTrue(name, new File(app.getFilesDir(), "assets/create/" + name).isFile());
        }
    }

    @Test
    public void downloadsTheDownloadManagerNoLongerHoldsAreRequestedAgain() throws Exception {
        // Ids stored for downloads that were cleared from the download manager.
        PreferenceUtil prefs = new PreferenceUtil(app);
        prefs.setPresetAssetDownolaodId(900);
        prefs.setCreateAssetDownolaodId(901);
        DownloadChecker checker = new DownloadChecker(app);

        // The stale ids count as not done, so the check must request the downloads again.
        assertFalse(checker.isDownloadStateOK());
        AppHost.completeDownloads(app);
        assertTrue(checker.isDownloadStateOK());
    }

    @Test
    public void incompleteArchiveIsDownloadedAgainAndNotUnpacked() throws Exception {
        DownloadChecker checker = new DownloadChecker(app);
        // Result ignored: the call is made so that completeDownloads has downloads to finish.
        checker.isDownloadStateOK();
        // The preset archive arrives without its last file.
        AppHost.completeDownloads(app);
        File preset = new File(app.getExternalFilesDir("assets"), "preset.zip");
        // Overwrites the downloaded preset archive with one empty entry, the first listed file
        // only.
        java.util.zip.ZipOutputStream zip = new java.util.zip.ZipOutputStream(new FileOutputStream(preset));
        zip.putNextEntry(new java.util.zip.ZipEntry(ApiInfo.PresetAssets[0]));
        zip.closeEntry();
        zip.close();

        assertFalse(checker.isDownloadStateOK());
        // A broken archive must not be unpacked at all, so the preset directory stays absent.
        assertFalse(new File(app.getFilesDir(), "assets/preset").exists());
        // The retry fetches the whole archive again, and then both are unpacked.
        AppHost.completeDownloads(app);
        assertTrue(checker.isDownloadStateOK());
        assertTrue(checker.checkExtractedPresetFiles());
        assertTrue(checker.checkExtractedCreateFiles());
    }
}

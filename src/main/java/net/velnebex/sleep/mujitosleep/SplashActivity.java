/*
 * Splash screen that waits for the sound assets before moving on. onResume registers a receiver
 * for DownloadManager broadcasts and starts SoundAssetLoader. A true result posts the move to the
 * main screen after 1.5 seconds; a false result forces the loader to run again. onPause undoes all
 * of this and finishes the activity, so the splash is never returned to.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.Activity;
import android.app.DownloadManager;
import android.app.LoaderManager;
import android.content.BroadcastReceiver;
import android.content.IntentFilter;
import android.content.Loader;
import android.os.Bundle;
import android.os.Handler;

import net.velnebex.sleep.mujitosleep.loader.SoundAssetLoader;
import net.velnebex.sleep.mujitosleep.util.DownloadChecker;
import net.velnebex.sleep.mujitosleep.util.PreferenceUtil;

public class SplashActivity extends Activity implements LoaderManager.LoaderCallbacks {

    private static final long SPLASH_DELAY = 1500L;
    static final int SOUND_ASSET_LOADER_ID = 100;

    private BroadcastReceiver downloadReceiver = new SplashReceiver(this);

    private DownloadChecker downloadChecker;
    PreferenceUtil preferenceUtil;

    private Handler handler;
    private Runnable navigateRunnable;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash);

        downloadChecker = new DownloadChecker(getApplicationContext());
        preferenceUtil = new PreferenceUtil(getApplicationContext());
    }

    @Override
    public Loader<Boolean> onCreateLoader(int id, Bundle bundle) {
        Loader<Boolean> loader = new SoundAssetLoader(getApplicationContext());
        // forceLoad starts the work at once instead of waiting for a content change.
        loader.forceLoad();

        return loader;
    }

    @Override
    public void onLoadFinished(Loader loader, Object data) {
        if ((Boolean) data) {
            // handler and navigateRunnable are created in onStart, which runs before onResume
            // starts the loader.
            handler.postDelayed(navigateRunnable, SPLASH_DELAY);
        } else {
            // Loads again on the same loader until it reports true.
            loader.forceLoad();
        }
    }

    @Override
    public void onLoaderReset(Loader loader) {

    }

    @Override
    protected void onPause() {
        super.onPause();

        if(handler != null && navigateRunnable != null) {
            handler.removeCallbacks(navigateRunnable);
        }

        // Pairs with the registration in onResume, so each resume and pause registers and
        // unregisters once.
        unregisterReceiver(downloadReceiver);

        getLoaderManager().destroyLoader(SOUND_ASSET_LOADER_ID);

        finish();
    }

    @Override
    protected void onResume()
    {
        super.onResume();

        IntentFilter intentFilter = new IntentFilter();

        intentFilter.addAction(DownloadManager.ACTION_DOWNLOAD_COMPLETE);
        intentFilter.addAction(DownloadManager.ACTION_NOTIFICATION_CLICKED);
        intentFilter.addAction(DownloadManager.ACTION_VIEW_DOWNLOADS);

        registerReceiver(downloadReceiver, intentFilter);

        // Same id that onPause destroys.
        getLoaderManager().initLoader(SOUND_ASSET_LOADER_ID, null, this);
    }

    @Override
    protected void onStart() {
        super.onStart();

        handler = new Handler();
        navigateRunnable = new SplashToMainRunnable(this);
    }
}

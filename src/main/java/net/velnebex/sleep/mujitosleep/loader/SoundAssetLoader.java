/*
 * Runs DownloadChecker's download-state check on a loader background thread and delivers the
 * result as a Boolean.
 */
package net.velnebex.sleep.mujitosleep.loader;

import android.content.AsyncTaskLoader;
import android.content.Context;

import net.velnebex.sleep.mujitosleep.util.DownloadChecker;

public class SoundAssetLoader extends AsyncTaskLoader<Boolean> {
    private DownloadChecker mDownloadChecker;
    public SoundAssetLoader(Context context) {
        super(context);
        mDownloadChecker = new DownloadChecker(context);
    }

    @Override
    public Boolean loadInBackground() {
        // The check runs on the worker thread, so it can take time without stalling the UI thread.
        return mDownloadChecker.isDownloadStateOK();
    }
}

/*
 * Reacts to DownloadManager broadcasts for the splash screen. A completed download whose id
 * matches the stored preset or create asset download id makes the splash activity init its sound
 * asset loader; any other completed download is ignored. Clicking a download notification or
 * opening the downloads view starts SplashActivity again.
 */
package net.velnebex.sleep.mujitosleep;

import android.app.DownloadManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * ダウンロード関連のレシーバ
 * ・DOWNLOAD_COMPLETE
 *   対象IDがPreset/Createであるか判定
 *   Loaderに再ロードを依頼します
 * ・DOWNLOAD_NOTIFICATION_CLICKED
 *   通知からの復帰用に新規呼び出しします
 * ・VIEW_DOWNLOADS
 *   これも復帰用に新規呼び出しします
 */
final class SplashReceiver extends BroadcastReceiver {

    final SplashActivity activity;

    SplashReceiver(SplashActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onReceive(final Context context, Intent intent) {
        final String action = intent.getAction();
        if (DownloadManager.ACTION_DOWNLOAD_COMPLETE.equals(action)) {
            // -1 is the fallback when the extra is absent; it matches only if a stored id is also
            // -1.
            final long downloadId = intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1);

            if (downloadId == activity.preferenceUtil.getPresetAssetDownolaodId() ||
                    downloadId == activity.preferenceUtil.getCreateAssetDownolaodId()) {

                // The splash's loader, with the activity as its callbacks.
                activity.getLoaderManager().initLoader(SplashActivity.SOUND_ASSET_LOADER_ID, null, activity);
            }
        } else if (DownloadManager.ACTION_NOTIFICATION_CLICKED.equals(action)) {

            // Started from the activity itself, so no NEW_TASK flag is set.
            Intent startIntent = new Intent(activity.getApplicationContext(), SplashActivity.class);
            activity.startActivity(startIntent);

        } else if (DownloadManager.ACTION_VIEW_DOWNLOADS.equals(action)) {
            Intent startIntent = new Intent(activity.getApplicationContext(), SplashActivity.class);
            activity.startActivity(startIntent);
        }
    }
}

/*
 * Keeps two asset archives, a preset set and a create set, downloaded through the system
 * DownloadManager and unpacked into app-private storage, checking each stage against the name
 * lists in ApiInfo. isDownloadStateOK is the entry point. It first trusts extracted files on disk,
 * then falls back to the saved download state and id in PreferenceUtil. It queues a new download
 * when the id is missing or failed, or when the zip lacks an expected entry, and calls extractFile
 * only when both archives are ready. Ids and done/extracted flags live in shared preferences, so
 * progress carries over between calls and app restarts; -1 means no download is tracked.
 */
package net.velnebex.sleep.mujitosleep.util;

import android.app.DownloadManager;
import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashSet;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

import net.velnebex.sleep.mujitosleep.R;
import net.velnebex.sleep.mujitosleep.api.ApiInfo;
import net.velnebex.sleep.mujitosleep.api.ApiInfoFactory;

/**
 * This class handles download stuff
 */
public class DownloadChecker {

    private static final String TAG = "DownloadChecker";

    private Context mContext;
    private DownloadManager mDownloadManager;

    private PreferenceUtil mPreferenceUtil;

    private File presetFile;
    private File createFile;
    private File extractBaseDir;
    private File extractPresetDir;
    private File extractCreateDir;

    public DownloadChecker(Context context) {
        mContext = context.getApplicationContext();
        mPreferenceUtil = new PreferenceUtil(mContext);
        mDownloadManager = (DownloadManager)mContext.getSystemService(Context.DOWNLOAD_SERVICE);

        // The download targets live in app-specific external storage, and the folder is created up
        // front so the zip paths below point into an existing directory.
        File filesDir = mContext.getExternalFilesDir("assets");
        if (!filesDir.exists()) {
            filesDir.mkdirs();
        }
        presetFile = new File(filesDir, "preset.zip");
        createFile = new File(filesDir, "create.zip");
        // Extracted contents go to internal storage instead. extractPresetDir and extractCreateDir
        // must match the names extract() derives from the zip names, so preset.zip becomes preset
        // and create.zip becomes create.
        extractBaseDir = new File(mContext.getFilesDir(), "assets");
        extractPresetDir = new File(extractBaseDir, "preset");
        extractCreateDir = new File(extractBaseDir, "create");
    }

    /**
     * Streams through every entry of create.zip to collect the entry names, and returns true only
     * when each name in ApiInfo.CreateAssets is among them; extra entries are allowed. A missing
     * or unreadable file, or an IOException partway through, gives false, which callers treat as a
     * reason to download again.
     */
    private boolean checkCreateFile() {

        ZipInputStream zis = null;

        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(createFile)));

            ZipEntry entry;
            Set<String> entries = new HashSet<>();

            while ((entry = zis.getNextEntry()) != null) {
                entries.add(entry.getName());
                zis.closeEntry();
            }

            for (int i = 0; i < ApiInfo.CreateAssets.length; i++) {

                if (!entries.contains(ApiInfo.CreateAssets[i])) {
                    return false;
                }
            }

            return true;
        } catch (IOException e) {
        } finally {
            // The finally block also runs on the early return inside the loop, so the stream is
            // closed on every path.
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                }
            }
        }

        return false;
    }

    /**
     * Does the same entry-name check as checkCreateFile, against presetFile and
     * ApiInfo.PresetAssets.
     */
    private boolean checkPresetFile() {

        ZipInputStream zis = null;

        try {
            zis = new ZipInputStream(new BufferedInputStream(new FileInputStream(presetFile)));

            ZipEntry entry;
            Set<String> entries = new HashSet<>();

            while ((entry = zis.getNextEntry()) != null) {
                entries.add(entry.getName());
                zis.closeEntry();
            }

            for (int i = 0; i < ApiInfo.PresetAssets.length; i++) {

                if (!entries.contains(ApiInfo.PresetAssets[i])) {
                    return false;
                }
            }

            return true;
        } catch (IOException e) {
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                }
            }
        }

        return false;
    }

    /**
     * Removes the folder the zip was unpacked into, e.g. .../assets/preset.zip -> filesDir/assets/
     * preset. It clears only files directly inside it and files inside its immediate subfolders.
     */
    private void deleteOldExtractFiles(File zipFile) {

        // Delete old dir
        String dirName = zipFile.getName().replace(".zip","");
        File baseDir = new File(extractBaseDir, dirName);
        if (baseDir.exists()) {
            // Contents are removed before their folders because File.delete removes a directory
            // only when it is empty.
            for (File file : baseDir.listFiles()) {
                if (file.isDirectory()) {
                    for (File f : file.listFiles()) {
                        if (f.isFile()) f.delete();
                    }
                    file.delete();
                } else {
                    file.delete();
                }
            }
            baseDir.delete();
        }

        return;
    }

    /**
     * Decides whether create.zip is downloaded and complete, and starts a new download as a side
     * effect when it is not and nothing is pending. If the saved state says done, it only checks
     * the zip again; otherwise it looks up the saved download id. It returns true only for a
     * checked zip. Pending, paused and running downloads return false without queuing anything, so
     * repeated calls during a download leave it alone.
     */
    private boolean isCreateDownloadStateOK() {

        if (!mPreferenceUtil.getCreateDownloadState()) {
            long id = mPreferenceUtil.getCreateAssetDownolaodId();

            // -1 is the preference default and also the value written after success or before a
            // retry, so here it means no download is queued.
            if (id == -1) {
                retryCreateDownload();
                return false;
            }

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            Cursor cursor = mDownloadManager.query(query);
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            // An id the download manager no longer holds, e.g. a download the user cleared, counts
            // as failed, so a fresh download replaces it.
            int status = DownloadManager.STATUS_FAILED;
            if (cursor.moveToFirst()) {
                status = cursor.getInt(columnIndex);
            }

            boolean ret = false;

            cursor.close();

            // Check status
            switch (status) {
                // The download is still in progress, so it stays queued and the archive counts as
                // not ready.
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                // The done flag is set only after the zip passes the entry check, and the id is
                // cleared so that later calls take the done branch.
                case DownloadManager.STATUS_SUCCESSFUL:
                    if (checkCreateFile()) {
                        mPreferenceUtil.setCreateDownloadState(true);
                        mPreferenceUtil.setCreateAssetDownolaodId(-1);
                        ret = true;
                    } else {
                        retryCreateDownload();
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    // Drops the failed entry from the download manager before a new one is queued,
                    // so only the new id is tracked.
                    mDownloadManager.remove(id);
                    retryCreateDownload();
                    break;
            }
            return ret;
        } else {

            // The archive is already marked done, but the file may have been deleted or damaged
            // since, so it is checked again.
            if (checkCreateFile()) {
                return true;
            } else {
                retryCreateDownload();
                return false;
            }
        }
    }

    /**
     * Follows isCreateDownloadStateOK step for step for the preset archive, using the preset id
     * and flag, checkPresetFile and retryPresetDownload.
     */
    private boolean isPresetDownloadStateOK() {

        if (!mPreferenceUtil.getPresetDownloadState()) {
            long id = mPreferenceUtil.getPresetAssetDownolaodId();

            if (id == -1) {
                retryPresetDownload();
                return false;
            }

            DownloadManager.Query query = new DownloadManager.Query();
            query.setFilterById(id);
            Cursor cursor = mDownloadManager.query(query);
            int columnIndex = cursor.getColumnIndex(DownloadManager.COLUMN_STATUS);
            // An id the download manager no longer holds, e.g. a download the user cleared, counts
            // as failed, so a fresh download replaces it.
            int status = DownloadManager.STATUS_FAILED;
            if (cursor.moveToFirst()) {
                status = cursor.getInt(columnIndex);
            }

            boolean ret = false;

            cursor.close();

            // Check status
            switch (status) {
                case DownloadManager.STATUS_PENDING:
                    break;
                case DownloadManager.STATUS_PAUSED:
                    break;
                case DownloadManager.STATUS_RUNNING:
                    break;
                case DownloadManager.STATUS_SUCCESSFUL:
                    if (checkPresetFile()) {
                        mPreferenceUtil.setPresetDownloadState(true);
                        mPreferenceUtil.setPresetAssetDownolaodId(-1);
                        ret = true;
                    } else {
                        retryPresetDownload();
                    }
                    break;
                case DownloadManager.STATUS_FAILED:
                    mDownloadManager.remove(id);
                    retryPresetDownload();
                    break;
            }
            return ret;
        } else {

            if (checkPresetFile()) {
                return true;
            } else {
                retryPresetDownload();
                return false;
            }
        }
    }

    /**
     * Resets the stored flag and id before queuing. requestCreateDownload then stores the fresh
     * id, which replaces the -1 straight away.
     */
    private void retryCreateDownload() {
        mPreferenceUtil.setCreateDownloadState(false);
        mPreferenceUtil.setCreateAssetDownolaodId(-1);
        requestCreateDownload();
    }

    private void retryPresetDownload() {
        mPreferenceUtil.setPresetDownloadState(false);
        mPreferenceUtil.setPresetAssetDownolaodId(-1);
        requestPresetDownload();
    }

    /**
     * Builds the relative names of what is on disk, going one subfolder deep as "folder/name", and
     * compares them with ApiInfo.CreateAssets. It writes the result to the create-extracted
     * preference on both the pass and fail paths. A missing directory gives an empty set, which
     * fails unless the asset list is empty.
     */
    public boolean checkExtractedCreateFiles() {

        Set<String> extractFiles = new HashSet<String>();
        if (extractCreateDir.exists()) {
            for (File file : extractCreateDir.listFiles()) {
                if (file.isDirectory()) {
                    for (File f : file.listFiles()) {
                        extractFiles.add(file.getName() + "/" + f.getName());
                    }
                } else {
                    extractFiles.add(file.getName());
                }
            }
        }

        for (int i = 0; i < ApiInfo.CreateAssets.length; i++ ) {

            if (!extractFiles.contains(ApiInfo.CreateAssets[i])) {
                mPreferenceUtil.setCreateExtractedState(false);
                return false;
            }
        }

        mPreferenceUtil.setCreateExtractedState(true);
        return true;
    }

    /**
     * Works like checkExtractedCreateFiles, but it collects only the names directly inside the
     * preset folder, and each ApiInfo.PresetAssets name must match one of them exactly.
     */
    public boolean checkExtractedPresetFiles() {

        Set<String> extractFiles = new HashSet<String>();
        if (extractPresetDir.exists()) {
            for (File file : extractPresetDir.listFiles()) {
                extractFiles.add(file.getName());
            }
        }

        for (int i = 0; i < ApiInfo.PresetAssets.length; i++ ) {

            if (!extractFiles.contains(ApiInfo.PresetAssets[i])) {
                mPreferenceUtil.setPresetExtractedState(false);
                return false;
            }
        }

        mPreferenceUtil.setPresetExtractedState(true);
        return true;
    }

    /**
     * Replaces the archive's extract folder with the zip's contents. The old contents are wiped
     * first so that files from an earlier archive do not remain, and then each entry is written
     * under the folder named after the zip. A read or write error ends extraction without a
     * report; the checkExtracted call made afterwards in extractFile is what finds any missing
     * files.
     */
    public void extract(File file) {

        // This is the same path as extractBaseDir.
        File baseDir = new File(mContext.getFilesDir(), "assets");

        deleteOldExtractFiles(file);

        // Create new dir
        File dir = new File(baseDir, file.getName().replace(".zip",""));
        if (!dir.exists()) {
            dir.mkdirs();
        }

        ZipInputStream zis = null;

        try {
            zis = new ZipInputStream(new FileInputStream(file));

            ZipEntry entry;

            while ((entry = zis.getNextEntry()) != null) {
                // Directory entries only create their folder. A file entry's parent folder is not
                // created below, so it must be dir itself or come from an earlier directory entry.
                if (entry.isDirectory()) {
                    File d = new File(dir, entry.getName());
                    d.mkdirs();
                    continue;
                }

                File f = new File(dir, entry.getName());

                // Skip entries that would be written outside the target directory
                if (!f.getCanonicalPath().startsWith(dir.getCanonicalPath() + File.separator)) {
                    zis.closeEntry();
                    continue;
                }

                // FileOutputStream truncates any existing file with the same name.
                BufferedOutputStream bos = new BufferedOutputStream(new FileOutputStream(f));

                // Copies in 1 KB chunks until read returns -1, which ZipInputStream reports at the
                // end of the current entry rather than the whole archive.
                byte[] buf = new byte[1024];
                int len;

                // The file is closed even when a read or write fails.
                try {
                    while ((len = zis.read(buf)) != -1) {
                        bos.write(buf, 0, len);
                    }

                    zis.closeEntry();
                } finally {
                    bos.close();
                }
            }
        } catch (IOException e) {
        } finally {
            if (zis != null) {
                try {
                    zis.close();
                } catch (IOException e) {
                }
            }
        }
    }

    /**
     * For each archive, extracts only if the check on disk fails, then checks again so that the
     * extracted flag records whether extraction produced every expected file. Preset is handled
     * before create, and neither step depends on the other.
     */
    public void extractFile() {

        if (!checkExtractedPresetFiles()) {
            extract(presetFile);
            checkExtractedPresetFiles();
        }

        if (!checkExtractedCreateFiles()) {
            extract(createFile);
            checkExtractedCreateFiles();
        }
    }

    /**
     * Returns true when both archives are usable. An extracted flag is trusted only after a fresh
     * disk scan confirms it; an archive whose flag is false or whose scan fails moves on to the
     * download check, which may queue a new download. Example: preset is extracted and confirmed,
     * and the create flag is false. isPresetOK stays true and isCreateOK comes from
     * isCreateDownloadStateOK. If create.zip is complete, extractFile re-extracts only create. The
     * return value reflects the download checks, not whether that extraction succeeded.
     */
    public boolean isDownloadStateOK() {

        boolean isPresetExtractedOk = false;
        if (mPreferenceUtil.getPresetExtractedState()) {
            isPresetExtractedOk = checkExtractedPresetFiles();
        }

        boolean isCreateExtractedOk = false;
        if (mPreferenceUtil.getCreateExtractedState()) {
            isCreateExtractedOk = checkExtractedCreateFiles();
        }

        if (isPresetExtractedOk && isCreateExtractedOk) {
            return true;
        } else {
            boolean isPresetOK = true;
            if (!isPresetExtractedOk) {
                mPreferenceUtil.setPresetExtractedState(false);
                isPresetOK = isPresetDownloadStateOK();
            }

            boolean isCreateOK = true;
            if (!isCreateExtractedOk) {
                mPreferenceUtil.setCreateExtractedState(false);
                isCreateOK = isCreateDownloadStateOK();
            }

            if (isPresetOK && isCreateOK) {
                extractFile();
            }
            return (isPresetOK && isCreateOK);
        }
    }

    /**
     * Deletes any earlier create.zip so that the new download goes to the same path that
     * checkCreateFile and extract read. The returned id is saved for isCreateDownloadStateOK to
     * query. The download may use mobile data or Wi-Fi and shows a notification titled with the
     * app name.
     */
    public long requestCreateDownload() {

        if (createFile.exists()) {
            createFile.delete();
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ApiInfoFactory.getApiInfo().getCreateAssetsPath()));
        request.setDestinationUri(Uri.fromFile(createFile));
        request.setTitle(mContext.getString(R.string.app_name));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setMimeType("application/zip");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);

        final long downloadId = mDownloadManager.enqueue(request);
        mPreferenceUtil.setCreateAssetDownolaodId(downloadId);

        return downloadId;
    }

    /**
     * Does the same as requestCreateDownload for the preset archive and the preset id.
     */
    public long requestPresetDownload() {

        if (presetFile.exists()) {
            presetFile.delete();
        }

        DownloadManager.Request request = new DownloadManager.Request(Uri.parse(ApiInfoFactory.getApiInfo().getPresetAssetsPath()));
        request.setDestinationUri(Uri.fromFile(presetFile));
        request.setTitle(mContext.getString(R.string.app_name));
        request.setAllowedNetworkTypes(DownloadManager.Request.NETWORK_MOBILE | DownloadManager.Request.NETWORK_WIFI);
        request.setMimeType("application/zip");
        request.setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE);
        request.setVisibleInDownloadsUi(true);

        final long downloadId = mDownloadManager.enqueue(request);
        mPreferenceUtil.setPresetAssetDownolaodId(downloadId);

        return downloadId;
    }
}

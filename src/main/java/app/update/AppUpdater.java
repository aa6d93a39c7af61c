/*
 * Checks a remote list for a named app's update, downloads its APK into the app's external
 * Downloads folder, verifies it against the MD5 in the list, and installs it. The check methods
 * call requestUpdateInfo, which stores the matching AppUpdateVersion in updateVersion. The
 * download, delete and install methods depend on that state and do nothing until a successful
 * check has set it. Results reach callers only through the UpdateListener. Without a listener, the
 * update response is not even parsed. Request tags kept in pendingCalls let cancelRequest cancel
 * checks that are still in flight.
 */
package app.update;

import android.Manifest;
import android.content.Context;
import android.os.Build;
import android.os.Environment;

import java.io.File;
import java.util.ArrayList;
import java.util.Iterator;

import okhttp3.Call;
import okhttp3.Response;

import telvebex.model.system.ActionWith;
import telvebex.model.update.AppUpdateVersion;

import com.telvebex.core.net.HttpHelper;

import app.net.DownloadCallback;
import app.net.HttpCallback;

import pub.devrel.easypermissions.EasyPermissions;

import app.util2.AndroidUtils;
import app.util2.JsonParser;
import app.util2.Md5Util;
import app.util2.StringUtils;

public class AppUpdater {
    /**
     * Callbacks for check and download results. onDownloadingAppFile carries both progress and
     * completion: isFinish false with successful true is a progress tick with rate text, and
     * isFinish true reports the outcome, with a file only when the download succeeded.
     */
    public interface UpdateListener {
        void onBeforeCheckingInfo();
        void onCheckingUpdateInfoFailed(String message);
        void onCheckAppUpdateInfoSuccess(boolean hasNewVersion, boolean supportBreakpointDownload, AppUpdateVersion appUpdateVersion, int currentVersionCode);
        void onBeforeDownloadAppFile(boolean supportBreakpointDownload, AppUpdateVersion newVersionInfo);
        void onDownloadingAppFile(boolean isFinish, boolean successful, String rate, String failedMsg, File appFile, boolean supportBreakpointDownload, AppUpdateVersion newVersionInfo);
    }

    private final HttpHelper apiClient;
    /**
     * Raw list of request tags. A tag is added before each update-info request and removed when
     * its callback runs, so cancelRequest only sees requests still pending.
     */
    private final ArrayList pendingCalls;
    private final Context context;
    private UpdateListener listener;

    /**
     * Chosen once, when the class loads, from the API level. Android 13 (TIRAMISU) and later use
     * the three media read permissions; earlier versions use the external-storage write
     * permission.
     */
    private static String[] updatePermissions = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU
            ? new String[]{
            Manifest.permission.READ_MEDIA_IMAGES,
            Manifest.permission.READ_MEDIA_AUDIO,
            Manifest.permission.READ_MEDIA_VIDEO
    }
            : new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    /**
     * Selects the download path in downloadAppFile: true resumes from an existing partial file,
     * false downloads the whole file. Only the two-argument constructor sets it; otherwise it is
     * false.
     */
    private boolean supportBreakpointDownload;
    /**
     * Set only when a successful update response contains an entry whose AppName equals the
     * requested name.
     */
    private AppUpdateVersion updateVersion;
    /**
     * Set only after a download has passed matchesExpectedMd5, or an existing file matched the
     * expected MD5, and only while a listener is registered. install reads it.
     */
    private File downloadedFile;

    public static String[] getUpdatePermissions() {
        return updatePermissions;
    }

    public AppUpdater(Context context) {
        this.apiClient = HttpHelper.getApiServiceOKHttpHelperInstance();
        this.pendingCalls = new ArrayList();
        this.context = context;
    }

    public AppUpdater(Context context, boolean supportBreakpointDownload) {
        this.apiClient = HttpHelper.getApiServiceOKHttpHelperInstance();
        this.pendingCalls = new ArrayList();
        this.context = context;
        this.supportBreakpointDownload = supportBreakpointDownload;
    }

    public AppUpdateVersion getAppUpdateVersion() { return updateVersion; }

    /**
     * checkJxsAppUpdateInfo and checkZzdcUpdateInfo pass fixed names. checkSkzlUpdateInfo and
     * checkFwyzlUpdateInfo pass the caller's name unchanged.
     */
    public void checkJxsAppUpdateInfo(Object tag) {
        requestUpdateInfo(tag, "jxsapp");
    }

    public void checkSkzlUpdateInfo(Object tag, String appName) {
        requestUpdateInfo(tag, appName);
    }

    public void checkFwyzlUpdateInfo(Object tag, String appName) {
        requestUpdateInfo(tag, appName);
    }

    public void checkZzdcUpdateInfo(Object tag) {
        requestUpdateInfo(tag, "zzdc");
    }

    /**
     * Every call fetches the whole update list from one fixed address and picks the first entry
     * whose AppName equals appName exactly, case-sensitively. tag identifies the request for
     * cancellation.
     */
    private void requestUpdateInfo(Object tag, String appName) {
        pendingCalls.add(tag);
        if (listener != null) {
            listener.onBeforeCheckingInfo();
        }

        apiClient.startAsyncGetRequest(tag, "https://www.app-vendor.example/update/AppUpdate.txt", new HttpCallback() {
            /**
             * 请求失败回调方法
             */
            @Override
            public void onFailure(Call call, Response missingResponse, String responseContent, Exception ex) {
                // The tag is removed in both callbacks, so cancelRequest only touches requests
                // still in flight.
                pendingCalls.remove(tag);
                if (listener != null) {
                    listener.onCheckingUpdateInfoFailed(responseContent);
                }
            }

            /**
             * 请求成功回调方法
             */
            @Override
            public void onSuccess(Call call, Response missingResponse, boolean fromLocalData, String responseContent) {
                pendingCalls.remove(tag);
                if (listener != null) {
                    try {
                        JsonParser jsonParser = JsonParser.defaultInstance();
                        java.util.List<AppUpdateVersion> appUpdateVersions = jsonParser.fromJsonArray(responseContent, AppUpdateVersion.class);
                        for(AppUpdateVersion version : appUpdateVersions) {
                            // A matching entry is reported with hasNewVersion true without any
                            // version comparison. The listener receives the installed version code
                            // and compares it itself. For example, checkZzdcUpdateInfo reports
                            // true for any entry named "zzdc".
                            if (appName.equals(version.AppName)) {
                                updateVersion = version;
                                listener.onCheckAppUpdateInfoSuccess(true, supportBreakpointDownload, version, AndroidUtils.getVersionCode(context));
                                return;
                            }
                        }

                        // With no matching entry, hasNewVersion is false and the version is null.
                        // updateVersion keeps whatever an earlier check stored.
                        listener.onCheckAppUpdateInfoSuccess(false, supportBreakpointDownload, null, AndroidUtils.getVersionCode(context));
                    }
                    catch (Exception ex) {
                        // A parse failure uses the same callback as a network failure, passing the
                        // exception message in place of the response body.
                        listener.onCheckingUpdateInfoFailed(ex.getMessage());
                    }
                }
            }
        });
    }

    /**
     * Downloads without checking permissions; the deprecated overload below performs that check.
     */
    public void downloadAppFile() {
        if (supportBreakpointDownload) {
            downloadResumableApk();
        } else {
            downloadFullApk();
        }
    }

    /**
     * 检查权限后下载 Apk 文件
     */
    @Deprecated
    public void downloadAppFile(ActionWith<String[]> reRequestPermission) {
        // If a permission is missing, nothing is downloaded. The permission array goes to
        // reRequestPermission, and the caller must invoke this method again once access is
        // granted.
        if (!EasyPermissions.hasPermissions(context, updatePermissions)) {
            if (reRequestPermission != null) {
                reRequestPermission.doAction(updatePermissions);
            }
        } else {
            if (supportBreakpointDownload) {
                downloadResumableApk();
            } else {
                downloadFullApk();
            }
        }
    }

    public File getDownloadFile() {
        return downloadedFile;
    }

    /**
     * 下载完整 Apk 文件
     */
    private void downloadFullApk() {
        // Nothing can be downloaded until a check has stored a matching version.
        if (updateVersion == null) {
            return;
        }
        if (listener != null) {
            listener.onBeforeDownloadAppFile(supportBreakpointDownload, updateVersion);
        }

        // The name depends only on AppName, so every version of one app maps to the same path. The
        // exists check below therefore finds any earlier download.
        String fileName = updateVersion.AppName + ".apk";
        String filePathNoName;
        try {
            File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            filePathNoName = folder.getPath() +  File.separator;
            String downloadFilePath = String.format("%s%s", filePathNoName, fileName);
            File file = new File(downloadFilePath);
            // An existing file is reused only when the list gives a non-blank MD5 that equals the
            // file's hash, ignoring case. Otherwise the file is downloaded again.
            if (file.exists()) {
                String md5Hash = Md5Util.getFileMD5(downloadFilePath);
                if (!StringUtils.isNullOrTrimEmpty(updateVersion.Md5) && updateVersion.Md5.equalsIgnoreCase(md5Hash)) {
                    // 本地已经下载正确的文件
                    if (listener != null) {
                        downloadedFile = file;
                        listener.onDownloadingAppFile(true, true, "100", StringUtils.emptyString(), file, supportBreakpointDownload, updateVersion);
                    }
                    return;
                }
            }
        } catch (Exception ignore) {
            if (listener != null) {
                // Failures while preparing the path are reported with isFinish false and
                // successful false. These include a null folder from getExternalFilesDir, which
                // makes getPath throw. Network failures below use isFinish true instead.
                listener.onDownloadingAppFile(false, false ,"0", StringUtils.emptyString(), null, supportBreakpointDownload, updateVersion);
            }
            return;
        }

        apiClient.startAsyncDownloadFile(updateVersion.Url, filePathNoName, fileName, new DownloadCallback() {
            @Override
            public void onFailure(Call call, Response missingResponse, String responseContent, Exception ex) {
                if (listener != null) {
                    listener.onDownloadingAppFile(true, false ,"0", responseContent, null, supportBreakpointDownload, updateVersion);
                }
            }

            @Override
            public void onSuccess(Call call, Response missingResponse, boolean fromLocalData, String responseContent, File localFile) {
                // matchesExpectedMd5 returns true when the list gives no MD5, so in that case any
                // downloaded file is accepted.
                if (!matchesExpectedMd5(localFile)) {
                    if (listener != null) {
                        listener.onDownloadingAppFile(true, false ,"0", StringUtils.emptyString(), null, supportBreakpointDownload, updateVersion);
                    }
                    return;
                }
                if (listener != null) {
                    downloadedFile = localFile;
                    listener.onDownloadingAppFile(true, true, "100", StringUtils.emptyString(), localFile, supportBreakpointDownload, updateVersion);
                }
            }

            @Override
            public void downloadProgress(long downloadBytes, long totalBytes, float progressRate, long networkSpeed, String progressRateText) {
                if (listener != null) {
                    listener.onDownloadingAppFile(false, true, progressRateText, StringUtils.emptyString(), null, supportBreakpointDownload, updateVersion);
                }
            }
        });
    }

    /**
     * 下载断点续传 Apk 文件
     */
    private void downloadResumableApk() {
        if (updateVersion == null) {
            return;
        }
        if (listener != null) {
            listener.onBeforeDownloadAppFile(supportBreakpointDownload, updateVersion);
        }

        String fileName = updateVersion.AppName + ".apk";
        String filePathNoName;
        // -1 means no resume offset. It becomes the existing file's length only when the file
        // exists, a non-blank MD5 is listed and the hashes differ. For example, a 3,000,000-byte
        // partial file gives resumeFromByte 3000000. With no MD5 listed, it stays -1 even if the
        // file exists.
        long resumeFromByte = -1L;
        try {
            File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            filePathNoName = folder.getPath() +  File.separator;
            String downloadFilePath = String.format("%s%s", filePathNoName, fileName);
            File file = new File(downloadFilePath);
            if (file.exists()) {
                String md5Hash = Md5Util.getFileMD5(downloadFilePath);
                if (!StringUtils.isNullOrTrimEmpty(updateVersion.Md5)) {
                   if (updateVersion.Md5.equalsIgnoreCase(md5Hash)) {
                       // 本地已经下载正确的文件
                       if (listener != null) {
                           downloadedFile = file;
                           listener.onDownloadingAppFile(true, true, "100", StringUtils.emptyString(), file, supportBreakpointDownload, updateVersion);
                       }
                       return;
                   } else {
                       resumeFromByte = file.length();
                   }
                }
            }
        } catch (Exception ignore) {
            if (listener != null) {
                listener.onDownloadingAppFile(false, false ,"0", StringUtils.emptyString(), null, supportBreakpointDownload, updateVersion);
            }
            return;
        }

        apiClient.startAsyncResumeDownloadFile(updateVersion.Url, filePathNoName, fileName, resumeFromByte, new DownloadCallback() {
            @Override
            public void onFailure(Call call, Response missingResponse, String responseContent, Exception ex) {
                if (listener != null) {
                    listener.onDownloadingAppFile(true, false ,"0", responseContent, null, supportBreakpointDownload, updateVersion);
                }
            }

            @Override
            public void onSuccess(Call call, Response missingResponse, boolean fromLocalData, String responseContent, File localFile) {
                if (!matchesExpectedMd5(localFile)) {
                    // A mismatched file is deleted, so the next attempt finds no file and starts
                    // again with resumeFromByte -1.
                    if (localFile != null) {
                        localFile.delete();
                    }
                    if (listener != null) {
                        listener.onDownloadingAppFile(true, false ,"0", StringUtils.emptyString(), null, supportBreakpointDownload, updateVersion);
                    }
                    return;
                }
                // As in downloadFullApk, downloadedFile is stored only while a listener is
                // registered.
                if (listener != null) {
                    downloadedFile = localFile;
                }
            }

            @Override
            public void downloadProgress(long downloadBytes, long totalBytes, float progressRate, long networkSpeed, String progressRateText) {
                if (listener != null) {
                    listener.onDownloadingAppFile(false, true, progressRateText, StringUtils.emptyString(), null, supportBreakpointDownload, updateVersion);
                }
            }
        });
    }

    /**
     * Returns true when there is no version or no MD5 to compare against. It returns false for a
     * null file or a hashing error. Otherwise it compares the hashes ignoring case.
     */
    private boolean matchesExpectedMd5(File file) {
        if (updateVersion == null || StringUtils.isNullOrTrimEmpty(updateVersion.Md5)) {
            return true;
        }
        if (file == null) {
            return false;
        }
        try {
            return updateVersion.Md5.equalsIgnoreCase(Md5Util.getFileMD5(file.getPath()));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * 删除下载的apk文件
     */
    public void deleteDownloadApkFile() {
        // The path is rebuilt from AppName in the same way as the downloads, so a prior successful
        // check is needed. Errors are ignored, and downloadedFile is left unchanged.
        if (updateVersion == null) {
            return;
        }

        String fileName = updateVersion.AppName + ".apk";
        try {
            File folder = context.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS);
            String filePathNoName = folder.getPath() +  File.separator;
            String downloadFilePath = String.format("%s%s", filePathNoName, fileName);
            File file = new File(downloadFilePath);
            if (file.exists()) {
                file.delete();
            }
        } catch (Exception ignore) {
        }
    }

    public void install() {
        // Does nothing until a download or a matching existing file has set downloadedFile.
        if (downloadedFile != null) {
            AndroidUtils.installApk(downloadedFile.getPath(), context);
        }
    }

    public void cancelRequest() {
        // Only tags from update-info requests are in the list; the download calls above pass no
        // tag.
        Iterator iterator = pendingCalls.iterator();

        while(iterator.hasNext()) {
            Object tag = iterator.next();
            apiClient.cancel(tag);
        }
    }

    /**
     * The listener may be replaced or set to null at any time, because every callback reads the
     * field and tests it for null when it runs.
     */
    public void setUpdateListener(UpdateListener listener) {
        this.listener = listener;
    }
}

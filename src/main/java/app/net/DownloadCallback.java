/*
 * Declares the callbacks a download caller implements: success with a new-version flag, response
 * text and update file; failure with the base URL; and progress with byte counts, percent and
 * remaining time.
 */
package app.net;

import java.io.File;

import okhttp3.Call;
import okhttp3.Response;

public abstract class DownloadCallback {

    public abstract void onSuccess(Call call, Response response, boolean hasNewVersion, String response_data, File file_update_apk);

    public abstract void onFailure(Call call, Response response, String base_url, Exception exception);

    public abstract void downloadProgress(long currentBytes, long totalBytes, float percent, long remainTime, String path);

}

/*
 * Receives an HTTP call's outcome: success with a flag and body text, or failure with the base URL
 * and exception.
 */
package app.net;

import okhttp3.Call;
import okhttp3.Response;

public abstract class HttpCallback {

    public abstract void onSuccess(Call call, Response response, boolean httpSuccess, String responseStr);

    public abstract void onFailure(Call call, Response response, String base_url, Exception exception);

}

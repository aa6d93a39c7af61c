/*
 * onSuccess returns a boolean, which TasteListPresenterImpl sets to whether the business result
 * succeeded.
 */
package app.net;

public interface ResponseCallback {

    boolean onSuccess(String body, ResponseInfo respInfo);

    void onFailure(String errorMessage, Exception exception, ResponseInfo respInfo);

}

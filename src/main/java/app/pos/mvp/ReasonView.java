/*
 * Requests the reason list for a paramFlag value, optionally showing a loading indicator.
 */
package app.pos.mvp;

import app.version.BasePresenter;

public interface ReasonView extends BasePresenter {
    void getReasonList(boolean isLoading, String paramFlag);

    @Override
    void onDestroy();
}

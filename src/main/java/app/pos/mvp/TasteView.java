/*
 * Requests a shop's full taste list, optionally showing a loading indicator.
 */
package app.pos.mvp;

import app.version.BasePresenter;

public interface TasteView extends BasePresenter {
    void getAllTasteList(boolean isLoading, String shopNo);

    @Override
    void onDestroy();
}

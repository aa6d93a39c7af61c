/*
 * Requests POS location info; the connection state is passed as a string.
 */
package app.pos.mvp;

import app.version.BasePresenter;

public interface PosLocateView extends BasePresenter {
    void getPosLocateInfo(String isConnected);

    @Override
    void onDestroy();
}

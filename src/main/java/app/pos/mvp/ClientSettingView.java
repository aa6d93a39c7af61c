/*
 * Requests a client's settings by client number, optionally showing loading; the three overloads
 * add setFlag and then an extra parameter map step by step.
 */
package app.pos.mvp;

import app.version.BasePresenter;

import java.util.HashMap;

public interface ClientSettingView extends BasePresenter {
    void getClientSetting(boolean isLoading, String clientNo);

    void getClientSetting(boolean isLoading, String clientNo, int setFlag);

    void getClientSetting(boolean isLoading, String clientNo, int setFlag, HashMap<String, Object> extraParams);

    @Override
    void onDestroy();
}

/*
 * Delivers a client's settings with a success flag and message, carrying setFlag and an extra
 * parameter map alongside them.
 */
package app.pos.mvp;

import com.telvebex.core.domain.MenuClientSetting;

import java.util.HashMap;

public interface ClientSettingCallback {
    void getClientSettingCallback(boolean flag, String message, boolean isDefaultJsonType, int setFlag, MenuClientSetting menuClientSettings, HashMap<String, Object> extraParams);
}

/*
 * Persists AppConfig through SnappyConfigStore under the name "appnewcfg" and exposes one eagerly
 * created shared instance. Restoring turns the store's 405 result into a success carrying a new
 * default AppConfig, so callers receive a config object on first run.
 */
package com.telvebex.fwyzl.config;

import android.content.Context;

import app.storage.SnappyConfigStore;

import telvebex.model.system.Rslt;

import app.util2.StringUtils;

public class AppConfigStorage extends SnappyConfigStore<AppConfig> {

    private static AppConfigStorage appConfigStorage = new AppConfigStorage();

    public static AppConfigStorage getInstance() {
        return appConfigStorage;
    }

    @Override
    public String getDbName() {
        return "appnewcfg";
    }

    @Override
    public String getConfigSaveKeyName() {
        return "appnewcfg";
    }

    /**
     * Only delegates to the base store and adds no behaviour.
     */
    @Override
    public boolean isConfigExist(Context context) {
        return super.isConfigExist(context);
    }

    @Override
    public Rslt<AppConfig> restoreConfig(Context context, Class<AppConfig> classType) {
        Rslt<AppConfig> backup = super.restoreConfig(context, classType);
        // 405: nothing stored yet, fall back to a default config
        if (backup.getBizCode() == 405) {
            return new Rslt<AppConfig>().bizSuccessRslt(StringUtils.emptyString(), new AppConfig());

        } else {
            return backup;
        }
    }

}

/*
 * Persists AppConfig through MmkvConfigStore in the "appcfg" store under the key "KeyLocalConfig",
 * via one eagerly created shared instance.
 */
package com.telvebex.fwyzl.config;

import android.content.Context;

import app.storage.MmkvConfigStore;

import telvebex.model.system.Rslt;

import app.util2.StringUtils;

public class AppConfigStorageNew extends MmkvConfigStore<AppConfig> {

    private static AppConfigStorageNew appConfigStorage = new AppConfigStorageNew();

    public static AppConfigStorageNew getInstance() {
        return appConfigStorage;
    }

    @Override
    public String getDbName() {
        return "appcfg";
    }

    @Override
    public String getConfigSaveKeyName() {
        return "KeyLocalConfig";
    }

    @Override
    public Rslt<AppConfig> restoreConfig(Context context, Class<AppConfig> classType) {
        // Any other result, success or failure, passes through unchanged; only 405 is replaced by
        // a success with an empty message and a fresh AppConfig.
        Rslt<AppConfig> backup = super.restoreConfig(context, classType);
        // 405: nothing stored yet, fall back to a default config
        if (backup.getBizCode() == 405) {
            return new Rslt<AppConfig>().bizSuccessRslt(StringUtils.emptyString(), new AppConfig());

        } else {
            return backup;
        }
    }

}

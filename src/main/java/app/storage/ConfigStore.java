/*
 * Contract for persisting one configuration object per store name and key: check, delete, save and
 * restore it, with save and restore returning an Rslt wrapper and delete and exists returning
 * booleans.
 */
package app.storage;

import android.content.Context;

import telvebex.model.system.Rslt;

public interface ConfigStore<T>{


    /**
     * 获取数据库名称
     * */
    public String getDbName();


    /**
     * 获取配置参数保存的KEY名称
     * */
    public String getConfigSaveKeyName();


    /**
     * 删除配置参数
     * */
    public boolean deleteConfig(Context ctx);

    /**
     * 配置参数是否存在
     * */
    public boolean isConfigExist(Context ctx);


    /**
     * 读取配置参数
     * */
    public Rslt<T> restoreConfig(Context ctx, Class<T> clazz);


    /**
     * 保存配置参数
     * */
    public Rslt<String> saveConfig(Context ctx, Object cfg);
}

/*
 * Stores one configuration object as fastjson text under one key of an MMKV instance, with the
 * instance ID and key supplied by the subclass through getDbName and getConfigSaveKeyName. Every
 * call reopens the instance by ID and ignores its Context argument, and save and restore turn
 * exceptions into error results.
 */
package app.storage;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.tencent.mmkv.MMKV;

import app.util.StringUtils;
import telvebex.model.system.Rslt;

public abstract class MmkvConfigStore<T> implements ConfigStore<T>{

    /**
     * Business code put on a successful restore that found nothing to parse, so callers can tell
     * an empty store from stored data.
     */
    public static final int BizCodeEmptyValue = 405;


    private MMKV openMmkv(){
        return MMKV.mmkvWithID(getDbName());
    }


    @Override
    public boolean deleteConfig(Context ctx) {
        openMmkv().removeValueForKey(getConfigSaveKeyName());
        return true;
    }


    @Override
    public boolean isConfigExist(Context ctx) {
        return openMmkv().containsKey(getConfigSaveKeyName());
    }


    @Override
    public Rslt<T> restoreConfig(Context ctx, Class<T> clazz) {

        try {
            MMKV db = openMmkv();
            String str = null;



            if(db.containsKey(getConfigSaveKeyName()))
                str = db.decodeString(getConfigSaveKeyName());

            // A missing key, null, or whitespace-only text all take this path: success with null
            // data, marked by the code above.
            if(StringUtils.isNullOrTrimEmpty(str)) {
                Rslt rslt = new Rslt().bizSuccessRslt(StringUtils.emptyString(),null);
                rslt.setBizCode(BizCodeEmptyValue);
                return rslt;
            }

            return new Rslt().bizSuccessRslt(StringUtils.emptyString(), JSON.parseObject(str, clazz));

        } catch (Exception e) {
            return new Rslt<T>().bizErrorRslt(e.getMessage());
        }
    }


    @Override
    public Rslt<String> saveConfig(Context ctx, Object cfg) {

        try {
            MMKV db = openMmkv();

            db.encode(getConfigSaveKeyName(), StringUtils.notNullString(JSON.toJSONString(cfg)));

            return new Rslt<String>().bizSuccessRslt(StringUtils.emptyString());

        } catch (Exception e) {
            return new Rslt<String>().bizErrorRslt(e.getMessage());
        }
    }
}

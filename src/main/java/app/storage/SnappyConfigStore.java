/*
 * Same contract as the MMKV variant but backed by SnappyDB: each call opens the database named by
 * getDbName with the given Context, works on the key from getConfigSaveKeyName, and closes it in a
 * finally block, swallowing any close error. The stored value is the fastjson text of the
 * configuration object.
 */
package app.storage;

import android.content.Context;

import com.alibaba.fastjson.JSON;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

import app.util.StringUtils;
import telvebex.model.system.Rslt;

public abstract class SnappyConfigStore<T> implements ConfigStore<T>{

    /**
     * Marks a restore that succeeded but had no text to parse; it has the same value as in
     * MmkvConfigStore.
     */
    public static final int BizCodeEmptyValue = 405;


    private DB openSnappyDb(Context ctx) throws SnappydbException {
        return DBFactory.open(ctx, getDbName());
    }


    @Override
    public boolean deleteConfig(Context ctx) {
        DB db=null;
        try {
            db=openSnappyDb(ctx);

            db.del(getConfigSaveKeyName());

            // Returning here still runs the finally block, so the database is closed before the
            // caller sees true.
            return true;
        } catch (SnappydbException e) {

        }finally {
            if(db!=null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                }
            }
        }
        // Reached only when opening or deleting threw a SnappydbException; the failure is reported
        // as false with no message.
        return false;
    }


    @Override
    public boolean isConfigExist(Context ctx) {
        DB db=null;
        try {
            db=openSnappyDb(ctx);
            return db.exists(getConfigSaveKeyName());
        } catch (Exception e) {
        }finally {
            if(db!=null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                }
            }
        }
        // Any exception, including a failure to open, is reported as the key being absent.
        return false;
    }


    @Override
    public Rslt<T> restoreConfig(Context ctx, Class<T> clazz) {

        DB db=null;
        try {
            db=openSnappyDb(ctx);

            String str = null;
            if(db.exists(getConfigSaveKeyName())) str = (db.get(getConfigSaveKeyName()));

            // An absent key, null, or whitespace-only value yields success with null data and the
            // empty business code instead of a parse.
            if(StringUtils.isNullOrTrimEmpty(str)) {
                Rslt rslt = new Rslt().bizSuccessRslt(StringUtils.emptyString(),null);
                rslt.setBizCode(BizCodeEmptyValue);
                return rslt;
            }

            return new Rslt().bizSuccessRslt(StringUtils.emptyString(), JSON.parseObject(str, clazz));

        } catch (Exception e) {
            return new Rslt<T>().bizErrorRslt(e.getMessage());
        }finally {
            if(db!=null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                }
            }
        }
    }


    @Override
    public Rslt<String> saveConfig(Context ctx, Object cfg) {
        DB db=null;
        try {
            db=openSnappyDb(ctx);
            db.put(getConfigSaveKeyName(), StringUtils.notNullString(JSON.toJSONString(cfg)));

            return new Rslt<String>().bizSuccessRslt(StringUtils.emptyString());

        } catch (Exception e) {
            return new Rslt<String>().bizErrorRslt(e.getMessage());
        }finally {
            if(db!=null) {
                try {
                    db.close();
                } catch (SnappydbException e) {
                }
            }
        }
    }
}

/*
 * Persists settings, a pending pay submission, the guide step and the terminal serial in a
 * SnappyDB key-value store. Every public method opens the store through getDefaultKVDB, reads or
 * writes a fixed set of FWYConst keys with the private putDb and getDb helpers, and closes the
 * handle in finally, ignoring close errors. The helpers swallow their own SnappydbException, so
 * one failed key never aborts a sequence; apart from the del calls in removePaySubmitInfo, only a
 * failure to open the store reaches the public catch blocks and turns the result into false, null
 * or the empty-string value.
 */
package com.telvebex.fwyzl.dal;

import android.content.Context;

import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.common.FWYConst;
import com.telvebex.fwyzl.config.FWYConfig;
import com.telvebex.fwyzl.model.OrderPaySubmitInfo;
import com.snappydb.DB;
import com.snappydb.DBFactory;
import com.snappydb.SnappydbException;

public class DataPersistenceHelper {

    /**
     * Opens the store named by kSnappyDBName; each caller must close the returned handle, which
     * every method here does in its finally block.
     */
    private static DB getDefaultKVDB(Context context) throws SnappydbException {
        return DBFactory.open(context, FWYConst.kSnappyDBName);
    }

    /**
     * Stores the guide step as an int; any failure is dropped silently and nothing is reported
     * back to the caller.
     */
    public static void setGuideMark(Context context, int guideMark) {
        DB kvdb = null;

        try {
            kvdb = getDefaultKVDB(context);

            putDbInt(kvdb, FWYConst.kGuideStep, guideMark);
        } catch (SnappydbException e) {

        } finally {
            if (kvdb != null) {
                try {
                    kvdb.close();
                } catch (SnappydbException e) {
                }
            }
        }
    }

    /**
     * Returns the stored guide step, or 0 when the store cannot be opened or the read fails.
     */
    public static int getGuideMark(Context context) {
        int markVal = 0;

        DB kvdb = null;

        try {
            kvdb = getDefaultKVDB(context);

            markVal = getDbInt(kvdb, FWYConst.kGuideStep, 0);
        } catch (SnappydbException e) {

        } finally {
            if (kvdb != null) {
                try {
                    kvdb.close();
                } catch (SnappydbException e) {
                }
            }
        }

        return markVal;
    }

    /**
     * Writes all thirteen FWYConfig fields. True only says the store opened; a put that fails
     * inside its helper is skipped and the method still returns true.
     */
    public static boolean saveConfig(Context context, FWYConfig config) {
        boolean result = false;

        DB kvdb = null;

        try {
            // If opening throws, no put runs and result stays false.
            kvdb = getDefaultKVDB(context);

            putDbString(kvdb, FWYConst.kConfigDogNo, config.getDogNo());
            putDbString(kvdb, FWYConst.kConfigDogPwd, config.getDogPwd());
            // The remember-credentials flag is the only boolean setting, so it is the only one
            // written with putBoolean.
            putDbBoolean(kvdb, FWYConst.kConfigAutoLogin, config.isRememberAccAndPwd());
            putDbString(kvdb, FWYConst.kConfigAccount, config.getAccount());
            putDbString(kvdb, FWYConst.kConfigPassword, config.getPassword());
            putDbString(kvdb, FWYConst.kConfigNetPrinterName, config.getNetPrinterName());
            putDbInt(kvdb, FWYConst.kConfigPrintMode, config.getPrintMode());
            putDbInt(kvdb, FWYConst.kConfigDeviceType, config.getDeviceType());
            putDbString(kvdb, FWYConst.kConfigAvatar, config.getAvatarUri());
            putDbInt(kvdb, FWYConst.kConfigPayType, config.getPayType());
            putDbInt(kvdb, FWYConst.kConfigPayTableManagerMode, config.getTableManagerMode());
            putDbInt(kvdb, FWYConst.kDownFoodPic, config.getDownFoodPic());
            putDbString(kvdb, FWYConst.kOrderPackPrint, config.getOrderPackPrint());

            result = true;
        } catch (SnappydbException e) {

        } finally {
            // A failed close is ignored, so result stays true once every put has been attempted.
            if (kvdb != null) {
                try {
                    kvdb.close();
                } catch (SnappydbException e) {
                }
            }
        }

        return result;
    }

    /**
     * Rebuilds an FWYConfig from the store. Because the get helpers catch their own errors, null
     * comes back only when opening fails; individual unreadable keys fall back to the empty-string
     * value, 0 or false.
     */
    public static FWYConfig restoreConfig(Context context) {
        FWYConfig config = null;

        DB kvdb = null;

        try {
            kvdb = getDefaultKVDB(context);

            // Built only after the open succeeds, so a failed open leaves config null.
            config = new FWYConfig();
            config.setDogNo(getDbString(kvdb, FWYConst.kConfigDogNo));
            config.setDogPwd(getDbString(kvdb, FWYConst.kConfigDogPwd));
            config.setRememberAccAndPwd(getDbBoolean(kvdb, FWYConst.kConfigAutoLogin, false));
            config.setAccount(getDbString(kvdb, FWYConst.kConfigAccount));
            config.setPassword(getDbString(kvdb, FWYConst.kConfigPassword));
            config.setNetPrinterName(getDbString(kvdb, FWYConst.kConfigNetPrinterName));
            config.setPrintMode(getDbInt(kvdb, FWYConst.kConfigPrintMode, 0));
            config.setDeviceType(getDbInt(kvdb, FWYConst.kConfigDeviceType, 0));
            config.setAvatarUri(getDbString(kvdb, FWYConst.kConfigAvatar));
            config.setPayType(getDbInt(kvdb, FWYConst.kConfigPayType, 0));
            config.setTableManagerMode(getDbInt(kvdb, FWYConst.kConfigPayTableManagerMode, 0));
            // Falls back to 0, which FWYConfig.downFoodPic() reads as downloading enabled.
            config.setDownFoodPic(getDbInt(kvdb, FWYConst.kDownFoodPic, 0));
            config.setOrderPackPrint(getDbString(kvdb, FWYConst.kOrderPackPrint));
        } catch (SnappydbException e) {
            // Only an open failure lands here, before any object is built, so this just keeps the
            // null explicit.
            config = null;
        } finally {
            if (kvdb != null) {
                try {
                    kvdb.close();
                } catch (SnappydbException e) {
                }
            }
        }

        return config;
    }

    /**
     * Overwrites the same key saveConfig uses for the avatar, so a later saveConfig replaces it
     * with config.getAvatarUri().
     */
    public static boolean saveAvatarFilePath(Context context, String filePath) {
        boolean result = false;

        DB kvdb = null;

        try {
            kvdb = getDefaultKVDB(context);
            putDbString(kvdb, FWYConst.kConfigAvatar, filePath);

            result = true;
        } catch (SnappydbException e) {
        } finally {
            if (kvdb != null) {
                try {
                    kvdb.close();
                } catch (SnappydbException e) {
                }
            }
        }

        return result;
    }

    /**
     * Writes eleven keys from info, storing the boolean IsKuaiCanMode as the text Y or N. As with
     * saveConfig, true means the store opened, not that each put succeeded.
     */
    public static boolean savePaySubmitInfo(Context context, OrderPaySubmitInfo info) {
        boolean result = false;

        DB kvdb = null;

        try {
            kvdb = getDefaultKVDB(context);

            putDbString(kvdb, FWYConst.kPaySubmitInfoAccount, info.Account);
            putDbString(kvdb, FWYConst.kPaySubmitInfoPassword, info.Password);
            putDbString(kvdb, FWYConst.kPaySubmitInfoDogNo, info.DogNo);
            putDbString(kvdb, FWYConst.kPaySubmitInfoDogPwd, info.DogPwd);
            putDbString(kvdb, FWYConst.kPaySubmitInfoDeskNo, info.DeskNo);
            putDbString(kvdb, FWYConst.kPaySubmitInfoPayNo, info.PayNo);
            putDbString(kvdb, FWYConst.kPaySubmitInfoPayAmt, info.PayAmt);
            putDbString(kvdb, FWYConst.kPaySubmitInfoPayCardNo, info.PayCardNo);
            putDbString(kvdb, FWYConst.kPaySubmitInfoOutFlowNo, info.OutFlowNo);
            putDbString(kvdb, FWYConst.kPaySubmitInfoUniqueFlowNo, info.UniqueFlowNo);
            putDbString(kvdb, FWYConst.kPaySubmitInfoKuaiCanInfo, info.IsKuaiCanMode ? "Y" : "N");

            result = true;
        } catch (SnappydbException e) {

        } finally {
            if (kvdb != null) {
                try {
                    kvdb.close();
                } catch (SnappydbException e) {
                }
            }
        }

        return result;
    }

    /**
     * Deletes the same eleven keys. Unlike the put helpers, del is not wrapped per key, so the
     * first failed delete skips the rest and the method returns false.
     */
    public static boolean removePaySubmitInfo(Context context) {
        boolean result = false;

        DB kvdb = null;

        try {
            kvdb = getDefaultKVDB(context);

            kvdb.del(FWYConst.kPaySubmitInfoAccount);
            kvdb.del(FWYConst.kPaySubmitInfoPassword);
            kvdb.del(FWYConst.kPaySubmitInfoDogNo);
            kvdb.del(FWYConst.kPaySubmitInfoDogPwd);
            kvdb.del(FWYConst.kPaySubmitInfoDeskNo);
            kvdb.del(FWYConst.kPaySubmitInfoPayNo);
            kvdb.del(FWYConst.kPaySubmitInfoPayAmt);
            kvdb.del(FWYConst.kPaySubmitInfoPayCardNo);
            kvdb.del(FWYConst.kPaySubmitInfoOutFlowNo);
            kvdb.del(FWYConst.kPaySubmitInfoUniqueFlowNo);
            kvdb.del(FWYConst.kPaySubmitInfoKuaiCanInfo);

            result = true;
        } catch (SnappydbException e) {
        } finally {
            if (kvdb != null) {
                try {
                    kvdb.close();
                } catch (SnappydbException e) {
                }
            }
        }

        return result;
    }

    /**
     * Rebuilds the pay info; null only when the store cannot be opened, otherwise unreadable
     * fields come back as the empty-string value.
     */
    public static OrderPaySubmitInfo restorePaySubmitInfo(Context context) {
        OrderPaySubmitInfo info = null;

        DB kvdb = null;

        try {
            kvdb = getDefaultKVDB(context);

            info = new OrderPaySubmitInfo();
            info.Account = getDbString(kvdb, FWYConst.kPaySubmitInfoAccount);
            info.Password = getDbString(kvdb, FWYConst.kPaySubmitInfoPassword);
            info.DogNo = getDbString(kvdb, FWYConst.kPaySubmitInfoDogNo);
            info.DogPwd = getDbString(kvdb, FWYConst.kPaySubmitInfoDogPwd);
            info.DeskNo = getDbString(kvdb, FWYConst.kPaySubmitInfoDeskNo);
            info.PayNo = getDbString(kvdb, FWYConst.kPaySubmitInfoPayNo);
            info.PayAmt = getDbString(kvdb, FWYConst.kPaySubmitInfoPayAmt);
            info.PayCardNo = getDbString(kvdb, FWYConst.kPaySubmitInfoPayCardNo);
            info.OutFlowNo = getDbString(kvdb, FWYConst.kPaySubmitInfoOutFlowNo);
            info.UniqueFlowNo = getDbString(kvdb, FWYConst.kPaySubmitInfoUniqueFlowNo);
            // Comparing against the literal keeps a null or empty read false, so only an exact Y
            // restores true.
            info.IsKuaiCanMode = "Y".equals(getDbString(kvdb, FWYConst.kPaySubmitInfoKuaiCanInfo));
        } catch (SnappydbException e) {
            info = null;
        } finally {
            if (kvdb != null) {
                try {
                    kvdb.close();
                } catch (SnappydbException e) {
                }
            }
        }

        return info;
    }

    /**
     * Stores the terminal serial; failures are ignored and nothing is returned.
     */
    public static void setTerminalSn(Context context, final String terminalSn) {
        DB kvdb = null;

        try {
            kvdb = getDefaultKVDB(context);
            putDbString(kvdb, FWYConst.kTerminalSn,
                    terminalSn);
        } catch (SnappydbException e) {
        } finally {
            if (kvdb != null) {
                try {
                    kvdb.close();
                } catch (SnappydbException e) {
                }
            }
        }
    }

    public static String getTerminalSn(Context context) {
        // Pre-set so a failed open still returns the empty-string value rather than null.
        String terminalSn = StringUtil.emptyString();

        DB kvdb = null;

        try {
            kvdb = getDefaultKVDB(context);
            terminalSn =  getDbString(kvdb, FWYConst.kTerminalSn);
        } catch (SnappydbException e) {
            terminalSn = StringUtil.emptyString();
        } finally {
            if (kvdb != null) {
                try {
                    kvdb.close();
                } catch (SnappydbException e) {
                }
            }
        }

        return terminalSn;
    }


    /**
     * Writes the value after passing it through StringUtil.notNullString, and swallows any failure
     * so one bad key does not stop the caller's remaining writes.
     */
    private static void putDbString(DB kvdb, String key, String value) {
        try {
            kvdb.put(key, StringUtil.notNullString(value));
        } catch (SnappydbException e) {
        }
    }

    private static void putDbInt(DB kvdb, String key, int value) {
        try {
            kvdb.putInt(key, value);
        } catch (SnappydbException e) {
        }
    }

    private static void putDbBoolean(DB kvdb, String key, boolean value) {
        try {
            kvdb.putBoolean(key, value);
        } catch (SnappydbException e) {
        }
    }

    /**
     * Returns the stored string, or StringUtil.emptyString() when the read throws, so the
     * exception never reaches the calling method.
     */
    private static String getDbString(DB kvdb, String key) {
        String value;

        try {
            value = kvdb.get(key);
        } catch (SnappydbException e) {
            value = StringUtil.emptyString();
        }

        return value;
    }

    /**
     * Returns defaultValue in place of any read failure; restoreConfig passes false here.
     */
    private static boolean getDbBoolean(DB kvdb, String key,
                                       boolean defaultValue) {
        boolean value;

        try {
            value = kvdb.getBoolean(key);
        } catch (SnappydbException e) {
            value = defaultValue;
        }

        return value;
    }

    /**
     * Returns defaultValue in place of any read failure; every caller here passes 0, so e.g. an
     * unreadable kConfigDeviceType yields 0 and makes isUnknowDevice() true.
     */
    private static int getDbInt(DB kvdb, String key,
                                int defaultValue) {
        int value;

        try {
            value = kvdb.getInt(key);
        } catch (SnappydbException e) {
            value = defaultValue;
        }

        return value;
    }


}

package com.telvebex.fwyzl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.telvebex.fwyzl.activity.HomeActivity;
import com.telvebex.fwyzl.activity.LoginActivity;
import com.telvebex.fwyzl.activity.MenuActivity;
import com.telvebex.fwyzl.activity.pay.PayManualActivity;
import com.telvebex.fwyzl.bll.OrderPackManager;
import com.telvebex.fwyzl.config.AppConfig;
import com.telvebex.fwyzl.config.AppConfigStorage;
import com.telvebex.fwyzl.config.AppConfigStorageNew;
import com.telvebex.fwyzl.model.UserInfo;
import com.tencent.mmkv.MMKV;
import com.tencent.wcdb.core.Database;

import java.util.ArrayList;
import java.util.List;

import app.db.DatabaseFactory;
import app.pay.CurrentTable;
import app.server.StoreInfo;
import app.toast.ToastHelper;
import app.util2.StringUtils;

/**
 * Application singleton. It holds the open activities, the order and table managers, the stored
 * config, the database and the logged-in user.
 */
public class FWYZLApplication extends Application {

    private static FWYZLApplication application;

    private final List<Activity> listActivity = new ArrayList<>();

    private long exitTime = 0;

    private final OrderPackManager orderManager = new OrderPackManager();
    private final CurrentTable tableManager = new CurrentTable();

    private AppConfig config;
    private UserInfo loginUser;
    private StoreInfo storeInfo;
    private Database database;

    public static FWYZLApplication getApplicationInstance() {
        return application;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        application = this;
        Fresco.initialize(this);
        MMKV.initialize(this);
        loginUser = new UserInfo();
        initConfig();
    }

    /**
     * The MMKV store is the current one; a config only found in the older Snappy store is taken
     * from there.
     */
    private void initConfig() {
        if (!AppConfigStorageNew.getInstance().isConfigExist(this) && AppConfigStorage.getInstance().isConfigExist(this)) {
            config = AppConfigStorage.getInstance().restoreConfig(this, AppConfig.class).getData();
        } else {
            config = AppConfigStorageNew.getInstance().restoreConfig(this, AppConfig.class).getData();
        }
        if (config == null) {
            config = new AppConfig();
        }
    }

    public static AppConfig getAppConfig() {
        return application.config;
    }

    /**
     * Saves the config; when reload is set the stored copy is read back as the current config.
     */
    public static void saveAppConfig(boolean reload) {
        AppConfigStorageNew.getInstance().saveConfig(application, application.config);
        if (reload) {
            application.initConfig();
        }
    }

    public synchronized Database getDatabase() {
        if (database == null) {
            database = DatabaseFactory.getNewDatabaseInstance(this);
            DatabaseFactory.createAllTables(database);
        }
        return database;
    }

    public UserInfo getLoginUser() {
        return loginUser;
    }

    public CurrentTable getTableManager() {
        return tableManager;
    }

    public OrderPackManager getOrderManager() {
        return orderManager;
    }

    public StoreInfo getStoreInfo() {
        return storeInfo;
    }

    public void setStoreInfo(StoreInfo storeInfo) {
        this.storeInfo = storeInfo;
    }

    /**
     * Activities are tracked so that exit and logout can finish all of them.
     */
    public void addActivity(Activity act) {
        if (!listActivity.contains(act)) {
            listActivity.add(act);
        }
    }

    public void removeActivity(Activity act) {
        listActivity.remove(act);
    }

    /**
     * Finishes the activities and clears the order list and the current table.
     */
    public void finishAllActivity() {
        for (Activity activity : new ArrayList<>(listActivity)) {
            activity.finish();
        }
        orderManager.finishOrderList();
        tableManager.setCurrTableInfo(null);
    }

    public void exitApp() {
        finishAllActivity();
    }

    /**
     * Exiting needs two calls within 1000 ms; the first one only shows the hint.
     */
    public void exitAppDelay() {
        if (isSecondPress()) {
            exitApp();
        }
    }

    public void exitAppDelayToLogin() {
        if (isSecondPress()) {
            exitToLogin();
        }
    }

    private boolean isSecondPress() {
        if (System.currentTimeMillis() - exitTime > 1000) {
            exitTime = System.currentTimeMillis();
            ToastHelper.getInstance(this).showShortToast(getString(R.string.exit_hit));
            return false;
        }
        return true;
    }

    /**
     * Unlike logout, this keeps the saved account and password.
     */
    public void exitToLogin() {
        finishAllActivity();
        loginUser = new UserInfo();
        LoginActivity.actionStart(this);
    }

    /**
     * The cleared credentials are saved before the activities are finished and the login screen
     * opens.
     */
    public void logout() {
        config.Account = StringUtils.emptyString();
        config.Password = StringUtils.emptyString();
        config.RememberAccAndPwd = false;
        saveAppConfig(false);
        exitToLogin();
    }

    /**
     * The home screen of the table-manager mode: the menu (KuaiCan), the keypad (ShouKuan) or the
     * tables (JiuLou).
     */
    private static Class<?> homeActivity() {
        AppConfig config = getAppConfig();
        return config.isKuaiCanMode() ? MenuActivity.class : config.isShouKuanMode() ? PayManualActivity.class : HomeActivity.class;
    }

    public static void navToHome(Context context) {
        context.startActivity(new Intent(context, homeActivity()));
    }

    /**
     * CLEAR_TOP finishes the activities above an existing home instance instead of stacking a new
     * one.
     */
    public static void navToHomeOnRoot(Context context) {
        Intent intent = new Intent(context, homeActivity());
        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        context.startActivity(intent);
    }
}

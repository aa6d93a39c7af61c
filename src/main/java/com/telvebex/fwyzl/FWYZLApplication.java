/*
 * Holds process-wide state for the app: the open activities, the order and table managers, the
 * stored AppConfig, a database opened on first use and the current user. Other code reaches it
 * through the static instance set in onCreate. The exit, logout and exit-to-login paths each
 * cancel pending HTTP requests and run finishAllActivity, which finishes every registered activity
 * and clears the current order list and table. The two login paths then replace the user and open
 * LoginActivity. Config is loaded in onCreate, written by saveAppConfig and read back on demand,
 * and navToHome picks the start screen from the config's mode flags.
 */
package com.telvebex.fwyzl;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.telvebex.core.net.CommandHttpHelper;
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
import java.util.Locale;

import app.db.DatabaseFactory;
import app.pay.CurrentTable;
import app.server.StoreInfo;
import app.util2.StringUtils;

/**
 * Application singleton. It holds the open activities, the order and table managers, the stored
 * config, the database and the logged-in user.
 */
public class FWYZLApplication extends Application {

    /**
     * Set in onCreate. The static getters and saveAppConfig read this field, so they return null
     * or throw if called before the Application has been created.
     */
    private static FWYZLApplication application;

    /**
     * Activities registered through addActivity; duplicates are rejected on add, and
     * finishAllActivity finishes each one.
     */
    private List<Activity> listActivity = new ArrayList<>();

    /**
     * Starts at 0, so the current time minus it is always above 1000 and the first back press
     * always shows the hint.
     */
    private long exitTime = 0;//程序退出时间

    /**
     * Created once per process and never replaced; finishAllActivity only clears its order list
     * and the table's current info.
     */
    private OrderPackManager orderPackManager = new OrderPackManager();
    private CurrentTable tableManager = new CurrentTable();

    private AppConfig config;
    private UserInfo loginUser;
    private Database database;

    /**
     * Only changed through setStoreInfo; none of the exit or logout methods reset it.
     */
    private StoreInfo storeInfo;

    public StoreInfo getStoreInfo() {
        return storeInfo;
    }

    public void setStoreInfo(StoreInfo storeInfo) {
        this.storeInfo = storeInfo;
    }

    public static FWYZLApplication getApplicationInstance() {
        return application;
    }

    public void addActivity(Activity act) {
        if (!listActivity.contains(act)) {
            listActivity.add(act);
        }
    }

    public void removeActivity(Activity act) {
        if (listActivity.contains(act)) {
            listActivity.remove(act);
        }
    }

    public void finishAllActivity() {
        // Iterates over a copy so the list may change while activities finish, for example through
        // removeActivity, without breaking the loop.
        for (Activity activity : new ArrayList<>(listActivity)) {
            activity.finish();
        }

        application.getOrderManager().finishOrderList();
        application.getTableManager().setCurrTableInfo(null);
    }

    public void exitApp() {
        CommandHttpHelper.canelAllRequest();//取消正在进行的请求
        finishAllActivity();
    }

    public void exitAppDelay() {
        // A press more than 1000 ms after the last hint only records the time and shows the hint
        // again; a press within 1000 ms exits. Example: presses at 5000 and 5600 ms differ by 600,
        // which is not above 1000, so exitApp runs.
        if (System.currentTimeMillis() - exitTime > 1000) {
            exitTime = System.currentTimeMillis();
            Toast.makeText(this, getString(R.string.exit_hit), Toast.LENGTH_SHORT).show();
        } else {
            exitApp();
        }
    }

    public void exitAppDelayToLogin() {
        // Same 1000 ms rule as exitAppDelay, and it shares exitTime with it, but the second press
        // goes to the login screen.
        if (System.currentTimeMillis() - exitTime > 1000) {
            exitTime = System.currentTimeMillis();
            Toast.makeText(this, getString(R.string.exit_hit), Toast.LENGTH_SHORT).show();
        } else {
            exitToLogin();
        }
    }

    /**
     * Unlike logout, this leaves the stored account, password and remember flag unchanged in the
     * config.
     */
    public void exitToLogin() {
        CommandHttpHelper.canelAllRequest();//取消正在进行的请求
        finishAllActivity();
        initUser();
        LoginActivity.actionStart(this);
    }

    public void logout() {
        CommandHttpHelper.canelAllRequest();//取消正在进行的请求
        // Credentials are cleared in memory first so that saveAppConfig writes the cleared values;
        // reload is false because the in-memory config already matches what is saved.
        config.Account = StringUtils.emptyString();
        config.Password = StringUtils.emptyString();
        config.RememberAccAndPwd = false;//退出登录时不需要记住
        saveAppConfig(false);
        finishAllActivity();
        initUser();
        LoginActivity.actionStart(this);
    }

    public void switchLanguage(String language) {
        Resources resources = getResources();
        Configuration config = resources
                .getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
        // Any value other than "en", including the empty string passed from onCreate, selects
        // simplified Chinese; language must not be null since equals is called on it.
        if (language.equals("en")) {
            config.locale = Locale.ENGLISH;
        } else {
            config.locale = Locale.SIMPLIFIED_CHINESE;
        }
        resources.updateConfiguration(config, dm);
    }

    @Override
    public void onCreate() {
        super.onCreate();
        switchLanguage("");//app启动时重置语言设置
        Fresco.initialize(this);
        // Assigned before initUser and initConfig run, because saveAppConfig and the static
        // getters go through this field rather than a passed context.
        application = this;
        MMKV.initialize(this);
        initUser();
        initConfig();
    }

    public UserInfo getLoginUser() {
        return loginUser;
    }

    private void initUser() {
        loginUser = new UserInfo();
    }

    public AppConfig getConfig() {
        return config;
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

    /**
     * Synchronized so that concurrent first calls open only one database; tables are created once,
     * right after that first open.
     */
    public synchronized Database getDatabase() {
        if (database == null) {
            database = DatabaseFactory.getNewDatabaseInstance(this);
            DatabaseFactory.createAllTables(database);
        }
        return database;
    }

    /**
     * Falls back to a default AppConfig when nothing has been stored. The MMKV store is the
     * current one; a config only found in the older Snappy store is taken from there.
     */
    private void initConfig() {
        // If neither store has a config, the new store is read, and a null result is then replaced
        // by a default.
        if (!AppConfigStorageNew.getInstance().isConfigExist(this) && AppConfigStorage.getInstance().isConfigExist(this)) {
            config = AppConfigStorage.getInstance().restoreConfig(this, AppConfig.class).getData();
        } else {
            config = AppConfigStorageNew.getInstance().restoreConfig(this, AppConfig.class).getData();
        }
        if (config == null) {
            config = new AppConfig();
        }
    }

    public OrderPackManager getOrderManager() {
        return orderPackManager;
    }

    public CurrentTable getTableManager() {
        return tableManager;
    }

    /**
     * The home screen depends on the config: MenuActivity in KuaiCan mode, the keypad
     * (PayManualActivity) in ShouKuan mode, otherwise HomeActivity.
     */
    public static void navToHome(Context context){
        // KuaiCan is checked first, so when both mode flags are set MenuActivity is opened.
        if(FWYZLApplication.getApplicationInstance().getConfig().isKuaiCanMode()){
            Intent intent = new Intent(context, MenuActivity.class);
            context.startActivity(intent);
        } else if (getAppConfig().isShouKuanMode()) {
            context.startActivity(new Intent(context, PayManualActivity.class));
        } else {
            Intent intent = new Intent(context, HomeActivity.class);
            context.startActivity(intent);
        }
    }

    /**
     * Picks the same screen as navToHome, but sets FLAG_ACTIVITY_CLEAR_TOP: if that activity
     * already runs in the task, the activities above it are finished and it comes to the front.
     */
    public static void navToHomeOnRoot(Context context){
        if(FWYZLApplication.getApplicationInstance().getConfig().isKuaiCanMode()){
            Intent intent = new Intent(context, MenuActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else if (getAppConfig().isShouKuanMode()) {
            Intent intent = new Intent(context, PayManualActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}

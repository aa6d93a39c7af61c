package com.telvebex.fwyzl.ui.share;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.util.DisplayMetrics;
import android.widget.Toast;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.telvebex.core.domain.StoreInfo;
import com.telvebex.core.net.CommandHttpHelper;
import com.telvebex.core.net.HttpHelper;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.bll.OrderPackManager;
import com.telvebex.fwyzl.bll.TableManager;
import com.telvebex.fwyzl.config.FWYConfig;
import com.telvebex.fwyzl.dal.DataPersistenceHelper;
import com.telvebex.fwyzl.entity.User;
import com.telvebex.fwyzl.ui.HomeActivity;
import com.telvebex.fwyzl.ui.LoginActivity;
import com.telvebex.fwyzl.ui.MenuKuaiCanActivity;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * Application singleton. It holds the open activities, the order and table managers, the stored
 * config and the logged-in user.
 */
public class FWYZLApplication extends Application {

    private static FWYZLApplication application;

    private List<Activity> listActivity = new ArrayList<>();

    private long exitTime = 0;//程序退出时间

    private OrderPackManager orderPackManager = new OrderPackManager();
    private TableManager tableManager = new TableManager();

    private FWYConfig config;
    private User loginUser;

    private StoreInfo storeInfo;

    public StoreInfo getStoreInfo() {
        return storeInfo;
    }

    public void setStoreInfo(StoreInfo storeInfo) {
        this.storeInfo = storeInfo;
    }

    /**
     * Assigned in onCreate, so this is null until Application.onCreate has run.
     */
    public static FWYZLApplication getApplicationInstance() {
        return application;
    }

    /**
     * Activities are tracked so that exit and logout can finish all of them. Adding the same
     * activity twice is ignored.
     */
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

    /**
     * Besides finishing the activities, this clears the order list and the current table, so the
     * next session starts empty.
     */
    public void finishAllActivity() {
        for (Activity activity : listActivity) {
            activity.finish();
        }

        application.getOrderPackManager().finishOrderList();
        application.getTableManager().setCurrTableInfo(null);
    }

    public void exitApp() {
        CommandHttpHelper.canelAllRequest();//取消正在进行的请求
        HttpHelper.canelAllRequest();
        finishAllActivity();
    }

    /**
     * Exiting needs two calls within 1000 ms. With calls at 0 and 800 ms the app exits. With calls
     * at 0 and 1500 ms the hint toast shows twice and the app stays open.
     */
    public void exitAppDelay() {
        if (System.currentTimeMillis() - exitTime > 1000) {
            exitTime = System.currentTimeMillis();
            Toast.makeText(this, getString(R.string.exit_hit), Toast.LENGTH_SHORT).show();
        } else {
            exitApp();
        }
    }

    /**
     * Unlike logout, this keeps the saved account and password.
     */
    public void exitToLogin() {
        CommandHttpHelper.canelAllRequest();//取消正在进行的请求
        HttpHelper.canelAllRequest();
        finishAllActivity();
        initUser();
        LoginActivity.actionStart(this);
    }

    /**
     * The cleared credentials are saved before the activities are finished and the login screen
     * opens.
     */
    public void logout() {
        CommandHttpHelper.canelAllRequest();//取消正在进行的请求
        HttpHelper.canelAllRequest();
        config.setAccount(StringUtil.emptyString());
        config.setPassword(StringUtil.emptyString());
        config.setRememberAccAndPwd(false);//退出登录时不需要记住
        DataPersistenceHelper.saveConfig(this, config);
        finishAllActivity();
        initUser();
        LoginActivity.actionStart(this);
    }

    /**
     * Only "en" selects English. Any other value, including "", gives Simplified Chinese. language
     * must not be null.
     */
    public void switchLanguage(String language) {
        Resources resources = getResources();
        Configuration config = resources
                .getConfiguration();
        DisplayMetrics dm = resources.getDisplayMetrics();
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
        // Resets the app to Simplified Chinese on every start.
        switchLanguage("");//app启动时重置语言设置
        Fresco.initialize(this);
        application = this;
        initUser();
        initConfig();
    }

    public User getLoginUser() {
        return loginUser;
    }

    private void initUser() {
        loginUser = new User();
    }

    public FWYConfig getConfig() {
        return config;
    }

    /**
     * Falls back to a default FWYConfig when nothing has been stored.
     */
    private void initConfig() {
        config = DataPersistenceHelper.restoreConfig(this);
        if (config == null) {
            config = new FWYConfig();
        }
    }

    public OrderPackManager getOrderPackManager() {
        return orderPackManager;
    }

    public TableManager getTableManager() {
        return tableManager;
    }

    /**
     * The home screen depends on the config: MenuKuaiCanActivity in KuaiCan mode, otherwise
     * HomeActivity.
     */
    public static void navToHome(Context context){
        if(FWYZLApplication.getApplicationInstance().getConfig().isKuaiCanMode()){
            Intent intent = new Intent(context, MenuKuaiCanActivity.class);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, HomeActivity.class);
            context.startActivity(intent);
        }
    }

    public static void navToHomeOnRoot(Context context){
        if(FWYZLApplication.getApplicationInstance().getConfig().isKuaiCanMode()){
            Intent intent = new Intent(context, MenuKuaiCanActivity.class);
            // CLEAR_TOP finishes the activities above an existing home instance instead of
            // stacking a new one.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        } else {
            Intent intent = new Intent(context, HomeActivity.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            context.startActivity(intent);
        }
    }
}

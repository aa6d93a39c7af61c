/*
 * Runs the sign-in screen: it checks the entered account and password, chains the server calls
 * that complete a login, and then opens the home screen. A login passes through checkServerStatus,
 * getCashierInfo and connectToClient in order, each started from the callback of the one before,
 * plus a saasLogin step when retainState is set; the navigatedHome flag ensures the home screen is
 * opened at most once. On creation it also reads a terminal serial number into SettingsStore when
 * the DeviceFlags values call for one and fills first-run defaults. It then asks AppUpdater for a
 * newer version, which UpdateCallback turns into dialogs, downloads or installs.
 */
package com.telvebex.fwyzl.activity;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.telephony.TelephonyManager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.kyleduo.switchbutton.SwitchButton;
import com.telvebex.core.domain.PosCashier;
import com.telvebex.core.domain.waiter.WaitingConfirmDesk;
import com.telvebex.fwyzl.FWYZLApplication;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.lakala.LakalaSystemActivity;
import com.telvebex.fwyzl.activity.share.BaseActivity;
import com.telvebex.fwyzl.model.OrderPayFlow;
import com.telvebex.fwyzl.model.WaiterLoginResp;

import browser.BrowserUtils;
import app.pos.mvp.CashierCallback;
import app.taste.CashierPresenter;
import device.DeviceFlags;
import pay.mvp.HistoryView;
import pay.mvp.HistoryPresenter;
import pos.server.PosServerApi;
import pos.server.PosServerCallback;
import app.coupon.pay.OrderPayFlowPresenter;
import app.db.SettingsStore;
import app.server.StoreInfo;
import app.update.AppUpdater;
import app.util2.StringUtils;
import app.util2.SystemPropertyUtils;
import waiter.WaiterPresenterImpl;

import telvebex.model.system.Action;
import telvebex.model.system.ActionWith;
import telvebex.model.update.AppUpdateVersion;

import java.io.File;
import java.util.List;
import java.util.Locale;
import java.util.regex.Pattern;

public class LoginActivity extends BaseActivity implements CashierCallback, PosServerCallback, HistoryView {

    /**
     * Toggled by hidePwd; when true the password is shown as plain text, when false it is masked.
     */
    private boolean passwordHidden;
    /**
     * Set the first time either login path opens the home screen, so a repeated success callback
     * cannot open it a second time.
     */
    private boolean navigatedHome;
    private CashierPresenter cashierPresenter;
    private PosServerApi loginPresenter;
    /**
     * Created lazily in checkUpdate and reused; UpdateCallback reaches it through the static
     * getUpdateChecker helper.
     */
    private AppUpdater updateChecker;
    private HistoryPresenter historyPresenter;

    ImageView logoImage;
    LinearLayout accountLayout;
    LinearLayout passwordLayout;
    EditText accountInput;
    EditText passwordInput;
    Button clearAccountButton;
    Button clearPasswordButton;
    Button hidePasswordButton;
    Button settingButton;
    Button loginButton;
    SwitchButton rememberSwitch;

    /**
     * FLAG_ACTIVITY_NEW_TASK lets this be started from a Context that is not an Activity, such as
     * the application.
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        readIntent();

        accountLayout = findViewById(R.id.account_layout);
        passwordLayout = findViewById(R.id.password_layout);
        accountInput = findViewById(R.id.edit_text_account);
        passwordInput = findViewById(R.id.edit_text_password);
        clearAccountButton = findViewById(R.id.button_clear_account);
        settingButton = findViewById(R.id.button_setting);
        clearPasswordButton = findViewById(R.id.button_clear_password);
        hidePasswordButton = findViewById(R.id.button_hide_password);
        loginButton = findViewById(R.id.button_login);
        rememberSwitch = findViewById(R.id.switch_remember);
        logoImage = findViewById(R.id.image_login_logo);

        // Each button forwards to a one-line handler, which calls the public method that does the
        // work.
        this.settingButton.setOnClickListener(v -> onSettingClick(v));

        //清除帐号
        this.clearAccountButton.setOnClickListener(v -> onClearAccountClick(v));

        //清除密码
        this.clearPasswordButton.setOnClickListener(v -> onClearPasswordClick(v));

        //隐藏密码
        this.hidePasswordButton.setOnClickListener(v -> onHidePasswordClick(v));

        //登录
        this.loginButton.setOnClickListener(v -> onLoginClick(v));

        // retainState is inherited from BaseActivity and picks the logo here, the login path in
        // connectToClientCallback and whether first-run defaults are applied.
        if (retainState) {
            logoImage.setBackgroundResource(R.drawable.ic_login_logo1);
        }

        // On focus the field's frame switches to the active background and its clear button
        // appears if the field holds text; on blur the button is hidden.
        accountInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateFieldFocusState(accountLayout, accountInput, clearAccountButton, hasFocus);
            }
        });

        accountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // The clear button is shown only while the field holds text, and the login button
                // is enabled only when both fields are non-empty.
                clearAccountButton.setVisibility(accountInput.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                updateLoginButtonState();
            }
        });

        passwordInput.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                updateFieldFocusState(passwordLayout, passwordInput, clearPasswordButton, hasFocus);
            }
        });

        passwordInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                clearPasswordButton.setVisibility(passwordInput.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                updateLoginButtonState();
            }
        });

        // Turning the switch off wipes the saved account and password at once. Turning it on saves
        // nothing yet; credentials are stored only after a successful connectToClientCallback.
        rememberSwitch.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (!isChecked) {
                    getAppConfig().Account = StringUtils.emptyString();
                    getAppConfig().Password = StringUtils.emptyString();
                    getAppConfig().RememberAccAndPwd = isChecked;
                    saveAppConfig();
                }
            }
        });

        // This listener is registered before the restore below, so setChecked(true) here does not
        // clear the saved values. setText on both fields fires the TextWatchers, which update the
        // clear buttons and the login button.
        if (getAppConfig().RememberAccAndPwd) {
            rememberSwitch.setChecked(getAppConfig().RememberAccAndPwd);
            accountInput.setText(getAppConfig().Account);
            passwordInput.setText(getAppConfig().Password);
        }

        // First-run defaults are skipped in retainState mode. They run before checkLakalaTerminal,
        // which reads the account field these defaults may fill.
        if (!retainState) {
            initGuide();
        }

        // The presenters must exist before deleteHistory and before any login, because both call
        // them directly. checkCheatDevice also runs here, before the user can press login.
        initCashierPresenter();
        initLoginPresenter();
        initHistoryPresenter();
        checkCheatDevice();
        // Called explicitly because the TextWatchers fire only on a text change, and with no saved
        // credentials the fields never change, leaving the button's state unset.
        updateLoginButtonState();
        checkLakalaTerminal();
        // Each terminal serial reader below acts only when its own DeviceFlags value is 404 and no
        // serial is stored yet, so at most the first matching reader writes a value.
        readSunmiTerminalSn();
        readTerminalSnFromSerial();
        readSunmiSerial();
        readTerminalSnFromImei();
        deleteHistory();

        // Starts the version check. Results come back through the UpdateCallback registered in
        // checkUpdate, which compares UpdateList against this DogNo.
        checkUpdate(this, "fwyzl-iPos", getAppConfig().DogNo);

        // The privacy policy screen opens with request code 0 until the config records it as read.
        if (!getAppConfig().ReadPrivacyPolicy) {
            PrivacyPolicyActivity.actionStartForResult(this, 0);
        }
    }

    private void onClearAccountClick(View v) {
        clearAccount();
    }

    private void onClearPasswordClick(View v) {
        clearPwd();
    }

    private void onHidePasswordClick(View v) {
        hidePwd();
    }

    private void onLoginClick(View v) {
        login();
    }

    private void onSettingClick(View v) {
        openSetting();
    }

    /**
     * Listener for AppUpdater events. It keeps the activity, dog number and context so that later
     * callbacks can show dialogs and reach the shared updater.
     */
    class UpdateCallback implements AppUpdater.UpdateListener {
        final LoginActivity loginActivity;
        final String dogNo;
        final Context context;

        UpdateCallback(LoginActivity loginActivity, String dogNo, Context context) {
            this.loginActivity = loginActivity;
            this.dogNo = dogNo;
            this.context = context;
        }

        /**
         * Handles the update-now button. In browser mode the Action passed to
         * BrowserUtils.openBrowser requests the update permissions and then downloads the file.
         * Otherwise it requests the permissions and downloads; if that fails, it falls back to a
         * dialog that opens info.Url in a browser.
         */
        private void showUpdateChoice(final AppUpdateVersion info, Context context, DialogInterface dialog, int which) {
            if (info.openBrowser()) {
                BrowserUtils.openBrowser(context, info.Url, loginActivity.getString(R.string.open_url_fail), new Action() {
                    @Override
                    public void doAction() {
                        loginActivity.checkPermissionByXX(AppUpdater.getUpdatePermissions(), context, new Action() {
                            @Override
                            public void doAction() {
                                getUpdateChecker(loginActivity).downloadAppFile();
                            }
                        });
                    }
                });
            } else {
                loginActivity.checkPermissionByXX(AppUpdater.getUpdatePermissions(), context, new Action() {
                    @Override
                    public void doAction() {
                        getUpdateChecker(loginActivity).downloadAppFile();
                    }
                }, new ActionWith<Exception>() {
                    @Override
                    public void doAction(Exception e) {
                        showUpdateDialog(loginActivity, context, info);
                    }
                });
            }
        }

        /**
         * Chooses what to do with a newer version: nothing, an information dialog, a silent
         * background download, or a dialog asking the user to update.
         */
        private void handleUpdateInfo(final AppUpdateVersion info, int currentVerCode, final String dogNo, final Context context, final boolean isBgUpdate) {
            // When the server version is not newer, any APK already downloaded is deleted so an
            // outdated file is never installed later.
            if (info.VerCode <= currentVerCode) {
                getUpdateChecker(loginActivity).deleteDownloadApkFile();
                return;
            }

            // UpdateList is a pattern of the dog numbers that may take this version
            boolean isAllowUpdate = true;
            // Pattern.matches requires the whole dog number to match. For example, UpdateList
            // "9000.*" with dogNo "900001" allows the update, while "8.*" returns without any
            // message. A blank pattern or blank dogNo allows it, and an invalid pattern is treated
            // as allowed.
            if (!StringUtils.isNullOrTrimEmpty(info.UpdateList) && !StringUtils.isNullOrTrimEmpty(dogNo)) {
                try {
                    isAllowUpdate = Pattern.matches(info.UpdateList, dogNo);
                } catch (Exception e) {
                    isAllowUpdate = true;
                }
            }
            if (!isAllowUpdate) {
                return;
            }

            // When any of these three flags is 404, only an information dialog appears; its
            // positive button has no listener, so nothing is downloaded.
            if (404 == DeviceFlags.lakala || 404 == DeviceFlags.sunmi || 404 == DeviceFlags.imei) {
                loginActivity.showAlertDialog(context, info.Title, info.Content, loginActivity.getString(R.string.button_ok), info.forceUpdate() ? null : loginActivity.getString(R.string.update_later), null, null, false, false);
                return;
            }

            // A background check downloads silently, after the permission check, unless the
            // version must be opened in a browser. A foreground check, or a browser version, asks
            // first. A null negative label means a forced update offers no "later" button.
            if (isBgUpdate && !info.openBrowser()) {
                loginActivity.checkPermissionByXX(AppUpdater.getUpdatePermissions(), context, new Action() {
                    @Override
                    public void doAction() {
                        getUpdateChecker(loginActivity).downloadAppFile();
                    }
                }, new ActionWith<Exception>() {
                    @Override
                    public void doAction(Exception e) {
                        showUpdateDialog(loginActivity, context, info);
                    }
                });
            } else {
                loginActivity.showAlertDialog(context, info.Title, info.Content, loginActivity.getString(R.string.update_now), info.forceUpdate() ? null : loginActivity.getString(R.string.update_later), (dialog, which) -> showUpdateChoice(info, context, dialog, which), null, false, false);
            }
        }

        private void installApk(DialogInterface dialog, int which) {
            getUpdateChecker(loginActivity).install();
        }

        @Override
        public void onBeforeCheckingInfo() {
            loginActivity.showDftLoading(R.string.waiting_get_latest_app_info);
        }

        /**
         * Failed checks and a null version end quietly after the loading indicator is hidden. The
         * handling is posted to the UI thread because it builds dialogs.
         */
        @Override
        public void onCheckAppUpdateInfoSuccess(boolean isSuccess, boolean isBgUpdate, final AppUpdateVersion info, final int currentVerCode) {
            loginActivity.hideLoading();

            if (!isSuccess) {
                return;
            }

            if (info == null) {
                return;
            }

            loginActivity.runOnUiThread(() -> handleUpdateInfo(info, currentVerCode, dogNo, context, isBgUpdate));
        }

        @Override
        public void onCheckingUpdateInfoFailed(String error) {
            loginActivity.hideLoading(error);
        }

        /**
         * Loading is shown only for foreground or browser downloads. onDownloadingAppFile uses the
         * same condition for progress text, so messages go only to an indicator that is showing.
         */
        @Override
        public void onBeforeDownloadAppFile(boolean isBgUpdate, AppUpdateVersion info) {
            if (!isBgUpdate || info.openBrowser()) {
                loginActivity.showLoading();
            }
        }

        @Override
        public void onDownloadingAppFile(boolean isSucceed, boolean isFinished, String message, String error, File apkFile, final boolean isBgUpdate, final AppUpdateVersion info) {
            // A finished background download asks before installing, offering only "update now"; a
            // foreground one installs immediately. A successful but unfinished report hides the
            // indicator with the error text, and any other report updates the progress message.
            if (isSucceed) {
                if (isFinished) {
                    loginActivity.hideLoading();
                    if (isBgUpdate) {
                        loginActivity.showAlertDialog(context, info.Title, info.Content, loginActivity.getString(R.string.update_now), null, (dialog, which) -> installApk(dialog, which), null, false, false);
                    } else {
                        getUpdateChecker(loginActivity).install();
                    }
                } else {
                    loginActivity.hideLoading(error);
                }
            } else {
                if (!isBgUpdate || info.openBrowser()) {
                    loginActivity.setLoadingMessage(message);
                }
            }
        }
    }

    /**
     * Static bridges that let UpdateCallback reach the activity's private updater and dialog.
     */
    private static AppUpdater getUpdateChecker(LoginActivity loginActivity) {
        return loginActivity.updateChecker;
    }

    private static void showUpdateDialog(LoginActivity loginActivity, Context context, AppUpdateVersion info) {
        loginActivity.showUpdateDialog(context, info);
    }

    private void updateFieldFocusState(LinearLayout layout, EditText input, Button clearButton, boolean hasFocus) {
        if (hasFocus) {
            clearButton.setVisibility(input.getText().toString().isEmpty() ? View.INVISIBLE : View.VISIBLE);
            layout.setBackgroundResource(R.drawable.edit_text_active_background);
        } else {
            clearButton.setVisibility(View.INVISIBLE);
            layout.setBackgroundResource(R.drawable.edit_text_inactive_background);
        }
    }

    /**
     * Fallback dialog with a single button that opens the version's Url in a browser, passing no
     * further action.
     */
    private void showUpdateDialog(Context context, AppUpdateVersion info) {
        showAlertDialog(context, getString(R.string.new_app_version), getString(R.string.find_new_app_version), getString(R.string.update_now), null, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                BrowserUtils.openBrowser(context, info.Url, getString(R.string.open_url_fail), null);
            }
        }, null, false, false);
    }

    /**
     * The updater and its listener are built only on the first call; later calls reuse them and
     * simply start a new check.
     */
    private void checkUpdate(Context pContext, String pAppName, String pDogNo) {
        if (updateChecker == null) {
            updateChecker = new AppUpdater(pContext, true);
            updateChecker.setUpdateListener(new UpdateCallback(this, pDogNo, pContext));
        }

        updateChecker.checkFwyzlUpdateInfo(this, pAppName);
    }

    private void updateLoginButtonState() {
        if (this.accountInput.getText().toString().isEmpty() || this.passwordInput.getText().toString().isEmpty()) {
            this.loginButton.setEnabled(false);
        } else {
            this.loginButton.setEnabled(true);
        }
    }

    /**
     * The unknown-device and cheat checks come first, so such devices never reach the server.
     * Empty fields cannot pass because the button stays disabled, but the length checks still
     * guard direct calls.
     */
    private void login() {
        if (getAppConfig().isUnknowDevice()) {
            showToastOrMsgBox(R.string.unknow_device);
            return;
        }

        if (application.getLoginUser().isDeviceTypeCheat()) {
            showToastOrMsgBox(R.string.cheat_device);
            return;
        }

        String account = accountInput.getText().toString();
        String pwd = passwordInput.getText().toString();
        if (account.length() == 0) {
            showToastOrMsgBox(R.string.login_need_account);
            return;
        }
        if (pwd.length() == 0) {
            showToastOrMsgBox(R.string.login_need_pwd);
            return;
        }

        showDftLoading(R.string.waiting_login);
        // First step of the login chain; checkServerStatusCallback continues it.
        this.loginPresenter.checkServerStatus(getAppConfig().DogNo, this.retainState, account, pwd, getAppConfig().DogPwd);
    }

    @Override
    public void checkServerStatusCallback(boolean isSuccess, String msg, String account, String pwd, StoreInfo basicInfo) {
        if (isSuccess) {
            application.setStoreInfo(basicInfo);
            getCashierInfo(account, pwd);
        } else {
            hideLoading(msg, 1, 2000L);
        }
    }

    /**
     * When the ro.product.brand property equals the literal checked here but DeviceFlags.sunmi is
     * not 404, the login user is marked as a cheat device, and login() then refuses to proceed.
     */
    private void checkCheatDevice() {
        if ("SUNMI".equals(SystemPropertyUtils.get(getApplicationContext(), "ro.product.brand"))) {
            if (404 == DeviceFlags.sunmi) {
                //ok
            } else {
                application.getLoginUser().setDeviceTypeCheat(true);
            }
        } else {
            //ok
        }
    }

    /**
     * Back from this screen exits the whole application instead of returning to an earlier
     * activity.
     */
    @Override
    protected boolean isBackAllowed() {
        application.exitApp();
        return true;
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Request 11 is the one checkLakalaTerminal sends; the serial returned by
        // LakalaSystemActivity is stored only when the user confirms with RESULT_OK.
        if (requestCode == 11 && resultCode == RESULT_OK) {
            SettingsStore.setTerminalSn(this, LakalaSystemActivity.getTerminalSn(data));
        }
    }

    /**
     * Releases all three presenters when the activity is destroyed.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        destroyCashierPresenter();
        destroyLoginPresenter();
        destroyHistoryPresenter();
    }

    /**
     * Deletes stored history through the history presenter; deleteHistoryCallback ignores the
     * result.
     */
    private void deleteHistory() {
        historyPresenter.deleteHistory(application.getDatabase());
    }

    private void destroyCashierPresenter() {
        if (cashierPresenter != null) {
            cashierPresenter.onDestroy();
        }
    }

    private void destroyHistoryPresenter() {
        if (historyPresenter != null) {
            historyPresenter.onDestroy();
            historyPresenter = null;
        }
    }

    private void destroyLoginPresenter() {
        if (loginPresenter != null) {
            loginPresenter.onDestroy();
        }
    }

    /**
     * Clearing the account also clears the password, then moves focus back to the account field.
     */
    public void clearAccount() {
        passwordInput.setText("");
        accountInput.setText("");
        accountInput.requestFocus();
    }

    public void clearPwd() {
        passwordInput.setText("");
        passwordInput.requestFocus();
    }

    @Override
    public void getCashierInfoCallback(boolean isSuccess, String msg, PosCashier info) {
        if (isSuccess) {
            showDftLoading(R.string.waiting_login);
            application.getLoginUser().setCashier(info);
            connectToClient(info.CashierId, info.CashierPass);
        } else {
            showToastOrMsgBox(String.format(Locale.CHINA, "%s(%s)", getString(R.string.get_cashier_info_fail), msg));
        }
    }

    @Override
    public void connectToClientCallback(boolean isSuccess, String msg, String account, String pwd, String clientName) {
        if (isSuccess) {
            application.getLoginUser().setName(clientName);

            if (rememberSwitch.isChecked()) {
                getAppConfig().Account = account;
                getAppConfig().Password = pwd;
                getAppConfig().RememberAccAndPwd = rememberSwitch.isChecked();
                saveAppConfig();
            }

            if (retainState) {
                saasLogin(getAppConfig().DogNo, account, pwd, 0);
            } else {
                if (!navigatedHome) {
                    navigatedHome = true;
                    // Navigation is posted to the UI thread, and navigatedHome keeps a repeated
                    // callback from opening home twice.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            FWYZLApplication.navToHome(LoginActivity.this);
                        }
                    });
                }

                hideLoading();
            }
        } else {
            hideLoading(msg, 4, 2000L);
        }
    }

    /**
     * Sends the stored terminal serial, or an empty string when DeviceFlags.noTerminalSn is 404,
     * along with the cashier credentials.
     */
    private void connectToClient(String account, String pwd) {
        String bsn = SettingsStore.getTerminalSn(this);
        if (404 == DeviceFlags.noTerminalSn) {
            bsn = StringUtils.emptyString();
        }
        this.loginPresenter.connectToClient(getAppConfig().DogNo, this.retainState, account, pwd, getAppConfig().DogPwd, bsn);
    }

    /**
     * A guide mark of 0 means first run. Default dog number, credentials and print mode are
     * written only when DogNo is blank, but the mark is set to 1 and the config saved either way,
     * so this runs at most once.
     */
    private void initGuide() {
        int guideMark = SettingsStore.getGuideMark(this);
        if (guideMark == 0) {
            if (StringUtils.isNullOrTrimEmpty(getAppConfig().DogNo)) {
                getAppConfig().DogNo = "900001";
                getAppConfig().DogPwd = "900001";
                getAppConfig().Account = "0000";
                getAppConfig().Password = "0000";
                getAppConfig().PrintMode = 2;

                // DeviceType follows the first flag equal to 404, in this order. For example, if
                // only DeviceFlags.imei is 404, DeviceType becomes 5. When DeviceFlags.sunmi is
                // 404, or no flag matches, DeviceType is left unchanged.
                if (404 == DeviceFlags.noTerminalSn) {
                    getAppConfig().DeviceType = 1;
                } else if (404 == DeviceFlags.lakala) {
                    getAppConfig().DeviceType = 2;
                } else if (404 != DeviceFlags.sunmi) {
                    if (404 == DeviceFlags.serialOrImei) {
                        getAppConfig().DeviceType = 6;
                    } else if (404 == DeviceFlags.serialNo) {
                        getAppConfig().DeviceType = 4;
                    } else if (404 == DeviceFlags.imei) {
                        getAppConfig().DeviceType = 5;
                    }
                }

                this.accountInput.setText(getAppConfig().Account);
                this.passwordInput.setText(getAppConfig().Password);
            }
            SettingsStore.setGuideMark(this, 1);
            saveAppConfig();
        }
    }

    /**
     * Switching the transformation method re-renders the text, so the caret is moved after the
     * last character to keep typing at the end.
     */
    public void hidePwd() {
        passwordHidden ^= true;
        if (passwordHidden) {
            hidePasswordButton.setBackgroundResource(R.drawable.ic_show_password);
            passwordInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
        } else {
            hidePasswordButton.setBackgroundResource(R.drawable.ic_hide_password);
            passwordInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
        }

        Editable etable = passwordInput.getText();
        Selection.setSelection(etable, etable.length());
    }

    /**
     * The typed credentials are stored on the login user before the cashier request, so the later
     * steps and screens can read them.
     */
    private void getCashierInfo(String account, String pwd) {
        application.getLoginUser().setAccount(account);
        application.getLoginUser().setPassword(pwd);
        this.cashierPresenter.getCashierInfo(this.retainState, getAppConfig().DogNo, account, pwd);
    }

    /**
     * Last step in retainState mode; saasLoginCallback finishes it.
     */
    private void saasLogin(String dogNo, String account, String pwd, int saasId) {
        this.loginPresenter.saasLogin(dogNo, account, pwd, saasId);
    }

    public void openSetting() {
        SettingActivity.actionStartForResult(this, 1);
    }

    /**
     * Stores the returned token only on the first successful navigation, then opens home.
     */
    private void navigateAfterSaasLogin(WaiterLoginResp resp) {
        if (!navigatedHome) {
            navigatedHome = true;

            application.getLoginUser().setMcToken(resp.Token);

            FWYZLApplication.navToHome(LoginActivity.this);
        }
    }

    @Override
    public void saasLoginCallback(boolean isSuccess, String msg, int saasId, WaiterLoginResp resp) {
        if (isSuccess) {
            runOnUiThread(() -> navigateAfterSaasLogin(resp));
            hideLoading();
        } else {
            hideLoading(msg, 3, 2000L);
        }
    }

    /**
     * Used when DeviceFlags.serialNo is 404; it copies the ro.serialno property into
     * SettingsStore, needing no permission.
     */
    private void readSunmiSerial() {
        if (404 != DeviceFlags.serialNo) {
            return;
        }
        if (!StringUtils.isNullOrTrimEmpty(SettingsStore.getTerminalSn(this))) {
            return;
        }
        SettingsStore.setTerminalSn(this, SystemPropertyUtils.get(getApplicationContext(), "ro.serialno"));
    }

    /**
     * Runs only when DeviceFlags.lakala is 404. It skips when the account field holds either
     * listed value or a serial is already stored; otherwise it asks LakalaSystemActivity for one,
     * and onActivityResult stores the answer.
     */
    private void checkLakalaTerminal() {
        if (404 != DeviceFlags.lakala) {
            return;
        }
        if (accountInput.getText().toString().equals("900001")) {
            return;
        }
        if (accountInput.getText().toString().equals("900006")) {
            return;
        }
        if (!StringUtils.isNullOrTrimEmpty(SettingsStore.getTerminalSn(this))) {
            return;
        }

        LakalaSystemActivity.actionStartForResult(this, 11);
    }

    private void readSunmiTerminalSn() {
        if (404 != DeviceFlags.sunmi) {
            return;
        }
        if (!StringUtils.isNullOrTrimEmpty(SettingsStore.getTerminalSn(this))) {
            return;
        }
        // After READ_PHONE_STATE is granted, sources are tried in turn: device id, ro.serialno,
        // Build serial, then ro.sunmi.serial. A source that throws or gives a blank value moves on
        // to the next, and the last result is stored even if blank.
        checkPermissionByXX(Manifest.permission.READ_PHONE_STATE, this, new Action() {
            @Override
            public void doAction() {
                String bsn = StringUtils.emptyString();
                try {
                    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    bsn = tm.getDeviceId();
                } catch (Exception e) {
                }
                if (StringUtils.isNullOrTrimEmpty(bsn)) {
                    bsn = SystemPropertyUtils.get(getApplicationContext(), "ro.serialno");
                }
                if (StringUtils.isNullOrTrimEmpty(bsn)) {
                    try {
                        // Build.getSerial exists from API 26 (O); older versions read the
                        // Build.SERIAL field instead.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            bsn = Build.getSerial();
                        } else {
                            bsn = Build.SERIAL;
                        }
                    } catch (Exception e) {
                    }
                }
                if (StringUtils.isNullOrTrimEmpty(bsn)) {
                    bsn = SystemPropertyUtils.get(getApplicationContext(), "ro.sunmi.serial");
                }
                SettingsStore.setTerminalSn(LoginActivity.this, bsn);
            }
        });
    }

    private void readTerminalSnFromSerial() {
        if (404 != DeviceFlags.serialOrImei) {
            return;
        }
        if (!StringUtils.isNullOrTrimEmpty(SettingsStore.getTerminalSn(this))) {
            return;
        }
        // Same approach as readSunmiTerminalSn, but ro.serialno is tried first, then the device
        // id, then the Build serial, with no fourth source.
        checkPermissionByXX(Manifest.permission.READ_PHONE_STATE, this, new Action() {
            @Override
            public void doAction() {
                String bsn = SystemPropertyUtils.get(getApplicationContext(), "ro.serialno");
                if (StringUtils.isNullOrTrimEmpty(bsn)) {
                    try {
                        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        bsn = tm.getDeviceId();
                    } catch (Exception e) {
                    }
                }
                if (StringUtils.isNullOrTrimEmpty(bsn)) {
                    try {
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                            bsn = Build.getSerial();
                        } else {
                            bsn = Build.SERIAL;
                        }
                    } catch (Exception e) {
                    }
                }
                SettingsStore.setTerminalSn(LoginActivity.this, bsn);
            }
        });
    }

    private void readTerminalSnFromImei() {
        if (404 != DeviceFlags.imei) {
            return;
        }
        if (!StringUtils.isNullOrTrimEmpty(SettingsStore.getTerminalSn(this))) {
            return;
        }
        // Stores only the telephony device id. If reading it throws, nothing is stored, and the
        // next start tries again because the stored serial is still blank.
        checkPermissionByXX(Manifest.permission.READ_PHONE_STATE, this, new Action() {
            @Override
            public void doAction() {
                try {
                    TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                    String imei = tm.getDeviceId();
                    SettingsStore.setTerminalSn(LoginActivity.this, imei);
                } catch (Exception e) {
                }
            }
        });
    }

    /**
     * Each init method creates its presenter only if it is missing, so repeated calls reuse the
     * existing instance.
     */
    private void initCashierPresenter() {
        if (cashierPresenter == null) {
            cashierPresenter = new CashierPresenter(this, this);
        }
    }

    private void initHistoryPresenter() {
        if (historyPresenter == null) {
            // historyPresenter is declared as HistoryPresenter but built as OrderPayFlowPresenter;
            // its callbacks come back through the HistoryView methods below.
            historyPresenter = new OrderPayFlowPresenter(this, this);
        }
    }

    /**
     * These HistoryView and CashierCallback methods do nothing; this screen only calls
     * deleteHistory and getCashierInfo, and ignores the other results.
     */
    @Override
    public void deleteHistoryCallback(boolean isSuccess, String msg) {

    }

    @Override
    public void getCashierListCallback(boolean isSuccess, String error, List<PosCashier> cashierList) {

    }

    @Override
    public void refresListCallback(boolean isSuccess, String error, List<OrderPayFlow> orders) {

    }

    @Override
    public void getMoreListCallback(boolean isSuccess, String error, List<OrderPayFlow> orders) {

    }

    @Override
    public void getUnConfirmDeskListCallback(boolean scan, String error, boolean isBgUpdate, List<WaitingConfirmDesk> waitingConfirmDesks) {

    }

    private void initLoginPresenter() {
        if (loginPresenter == null) {
            // WaiterPresenterImpl is the PosServerApi that handles the server status, connect and
            // saas login steps of the chain.
            loginPresenter = new WaiterPresenterImpl(this, this);
        }
    }

    private void readIntent() {
        getIntent();
    }
}

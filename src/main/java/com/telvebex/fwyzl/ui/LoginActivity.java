/*
 * Drives the login screen: account and password fields with clear and show-password buttons, a
 * switch for remembering credentials, and a settings button. A login first sends a server status
 * check, stores the returned store info and reports client info. It then fires the cashier info
 * request and the login command together, and only a successful login command leads to the home
 * screen. The isLoading and logined flags are shared by the click handlers, the network callbacks
 * and onActivityResult, and they decide whether that navigation happens. onCreate also restores
 * remembered credentials, seeds defaults on the first run, and may fetch a terminal serial number
 * from the phone state or from a Lakala system screen.
 */
package com.telvebex.fwyzl.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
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
import android.widget.LinearLayout;

import com.kyleduo.switchbutton.SwitchButton;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvebex.core.command.FWYZLCommandMaker;
import com.telvebex.core.command.ServerResult;
import com.telvebex.core.domain.PosCashier;
import com.telvebex.core.domain.StoreInfo;
import com.telvebex.core.net.PosServerHelper;
import com.telvebex.core.net.Reporter;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.bll.HttpApiManager;
import com.telvebex.fwyzl.bll.handler.PermissonHandler;
import com.telvebex.fwyzl.bll.handler.PosCashierHandler;
import com.telvebex.fwyzl.dal.DataPersistenceHelper;
import com.telvebex.fwyzl.ui.lakala.LakalaSystemActivity;
import com.telvebex.fwyzl.ui.share.BaseActivity;
import com.telvebex.fwyzl.ui.share.FWYZLApplication;

import cz.msebera.android.httpclient.Header;

public class LoginActivity extends BaseActivity {

    /**
     * 启动登录界面
     * @param context
     */
    public static void actionStart(Context context) {
        Intent intent = new Intent(context, LoginActivity.class);
        // 以新任务方式启动，允许从非Activity的上下文调用
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * 解析活动界面传递过来的Intent
     */
    private void initIntent() {
        getIntent();
    }

    @Override
    protected boolean onBackTap() {
        // Back exits the whole application through the shared application object instead of going
        // back to an earlier screen.
        application.exitApp();
        return true;
    }

    /**
     * showLoading gets this code, and onActivityResult checks for it with RESULT_CANCELED to learn
     * that the user dismissed the loading state.
     */
    private static final int RQ_CancelLoading = 10;

    protected static final int RQ_READ_PHONE_STATE = 11;

    /**
     * Holds the same value, 11, as RQ_READ_PHONE_STATE. getLakalaDeviceInfo starts the Lakala
     * screen with RQ_READ_PHONE_STATE, and because the values match, the result still reaches the
     * RQ_LakalaSystemActivity branch in onActivityResult.
     */
    private static final int RQ_LakalaSystemActivity = 11;

    private LinearLayout layoutAccount;
    private LinearLayout layoutPwd;
    private EditText edtAccount;
    private EditText edtPwd;
    private Button btnClearPwd;
    private Button btnHidePwd;
    private Button btnLogin;
    private Button btnClearAccount;
    private Button btnSetting;
    private SwitchButton swRememberAccAndPwd;
    /**
     * Starts false, so the first tap on btnHidePwd reveals the password.
     */
    private boolean showPwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);

        initIntent();

        layoutAccount = (LinearLayout) findViewById(R.id.layoutAccount);
        layoutPwd = (LinearLayout) findViewById(R.id.layoutPwd);
        edtAccount = (EditText) findViewById(R.id.edtAccount);
        edtPwd = (EditText) findViewById(R.id.edtPwd);
        btnClearPwd = (Button) findViewById(R.id.btnClearPwd);
        btnHidePwd = (Button) findViewById(R.id.btnHidePwd);
        btnLogin = (Button) findViewById(R.id.btnLogin);
        btnClearAccount = (Button) findViewById(R.id.btnClearAccount);
        btnSetting = (Button) findViewById(R.id.btnSetting);

        swRememberAccAndPwd = (SwitchButton) findViewById(R.id.swRememberAccAndPwd);

        btnSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Clearing the flag before leaving for settings means that a login response
                // arriving later will not navigate to the home screen.
                isLoading = false;
                SettingActivity.actionStartForResult(LoginActivity.this, 1);
            }
        });

        edtAccount.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                setLayoutBg(layoutAccount, edtAccount, btnClearAccount, b);
            }
        });

        edtAccount.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Visibility here depends only on text length, not focus, so a programmatic
                // setText can show the clear button while the field is unfocused. It also runs for
                // the remembered or first-run values set further down.
                btnClearAccount.setVisibility(edtAccount.getText().toString().length() > 0 ?
                        Button.VISIBLE : Button.INVISIBLE);

                updateLoginUI();
            }
        });

        btnClearAccount.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtAccount.setText("");
            }
        });

        edtPwd.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                setLayoutBg(layoutPwd, edtPwd, btnClearPwd, b);
            }
        });

        edtPwd.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                btnClearPwd.setVisibility(edtPwd.getText().toString().length() > 0 ?
                        Button.VISIBLE : Button.INVISIBLE);

                updateLoginUI();
            }
        });

        btnClearPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtPwd.setText("");
            }
        });

        btnHidePwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each tap toggles the flag, and the icon and transformation method follow it:
                // open eye with plain text, closed eye with masked text.
                showPwd = !showPwd;

                if (showPwd) {
                    btnHidePwd.setBackgroundResource(R.drawable.eye_open);
                    edtPwd.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    btnHidePwd.setBackgroundResource(R.drawable.eye_close);
                    edtPwd.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }

                // Changing the transformation method can move the cursor, so the selection is put
                // back at the end of the text.
                Editable editable = edtPwd.getText();
                Selection.setSelection(editable, editable.length());
            }
        });

        swRememberAccAndPwd.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
                // Only turning the switch off acts immediately, by clearing the stored account,
                // password and remember flag and saving the config. Turning it on stores nothing
                // until a login succeeds.
                if (!b) {
                    application.getConfig().setAccount(StringUtil.emptyString());
                    application.getConfig().setPassword(StringUtil.emptyString());
                    application.getConfig().setRememberAccAndPwd(b);

                    DataPersistenceHelper.saveConfig(LoginActivity.this, application.getConfig());
                }
            }
        });

        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                beginLogin();
            }
        });

        // setChecked(true) fires the switch listener with true, which does nothing. The two
        // setText calls trigger the text watchers, which update the clear buttons and the login
        // button.
        if ( application.getConfig().isRememberAccAndPwd() ) {
            swRememberAccAndPwd.setChecked(application.getConfig().isRememberAccAndPwd());
            edtAccount.setText(application.getConfig().getAccount());
            edtPwd.setText(application.getConfig().getPassword());
        }

        // Runs after the remembered values are restored, so on a first run with no dog number its
        // defaults replace whatever the fields hold.
        firstRun();     // 第一次运行的特别处理

        updateLoginUI();        // 更新登录界面状态

        getLakalaDeviceInfo();  // 获取拉卡拉设备信息

        getShangMiDeviceInfo(); // 获取商米设备信息
    }

    /* 第一次运行的特别处理 */
    private void firstRun() {
        // A guide mark of 0 marks the first run. The mark is set to 1 and the config saved whether
        // or not the defaults were applied, so this block runs once per stored mark.
        if ( DataPersistenceHelper.getGuideMark(this) == 0 ) {
            // Defaults are filled in only when no dog number is configured yet. Values that are
            // already present are kept.
            if ( StringUtil.isEmptyString(application.getConfig().getDogNo()) ) {
                application.getConfig().setDogNo("900001");
                application.getConfig().setDogPwd("900001");
                application.getConfig().setAccount("0000");
                application.getConfig().setPassword("0000");
                application.getConfig().setPrintMode(2);
                application.getConfig().setDeviceType(1);

                edtAccount.setText(application.getConfig().getAccount());
                edtPwd.setText(application.getConfig().getPassword());
            }

            DataPersistenceHelper.setGuideMark(this, 1);
            DataPersistenceHelper.saveConfig(this, application.getConfig());
        }
    }

    //---------------------------------- 登录 ----------------------------------------

    // 当前登录操作是否正在进行
    private boolean isLoading;

    /**
     * 开始进行登录<br/>
     * 需要先检查设备类型信息，然后检查服务器状态，最后再进行登录
     */
    private void beginLogin() {
        // The device type must be chosen first. This check comes before reading the fields, so an
        // unknown device is reported even when both fields are filled.
        if ( application.getConfig().isUnknowDevice() ) {
            showShortToast(R.string.device_type_choose_hint2);
            return;
        }

        final String account = edtAccount.getText().toString();
        final String password = edtPwd.getText().toString();

        // The login button is disabled while either field is empty, but these checks still guard a
        // direct call.
        if ( account.length() == 0 ) {
            showShortToast(R.string.account_hint);
            return;
        }

        if ( password.length() == 0 ) {
            showShortToast(R.string.password_hint);
            return;
        }

        // isLoading is set only after every validation passes, so a rejected attempt leaves the
        // flag as it was.
        showLoading(R.string.login_loading, true, RQ_CancelLoading);
        isLoading = true;

        // The account is passed twice to the status-check command. A server reply that isSuccess
        // rejects ends the attempt with its message, and a network failure ends it with the
        // generic login_failed text.
        PosServerHelper.sendPosServerCommand(this,
                FWYZLCommandMaker.getCheckServerStatusCommand(this, account, account,
                        application.getConfig().getDogNo(), application.getConfig().getDogPwd()
                ).toCommandString(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        ServerResult result = ServerResult.parseResult(responseBody);
                        if ( result.isSuccess() ) {     // 成功
                            // The same response bytes are parsed a second time as store info. This
                            // object becomes the application's store info and supplies the dog
                            // number and server version for the report.
                            StoreInfo storeInfo = StoreInfo.parseStoreInfo(responseBody);
                            application.setStoreInfo(storeInfo);

                            Reporter.reportExClientInfo(
                                    LoginActivity.this,
                                    storeInfo.getDogNo(),
                                    StringUtil.emptyString(),
                                    StringUtil.emptyString(),
                                    StringUtil.emptyString(),
                                    storeInfo.getServerVer(),
                                    401     // 本客户端类型
                            );

                            // The login proper starts only after the server status check has
                            // succeeded.
                            doLogin(account, password);
                        } else {
                            hideLoading(result.getReturnMsg(), 2000);
                            isLoading = false;
                        }
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        hideLoading(R.string.login_failed, 2000);
                        isLoading = false;
                    }
                });
    }

    // 是否已完成登录并跳转到主页
    private boolean logined;

    // 登录验证
    private void doLogin(final String account, final String password) {
        // The credentials are stored on the login user before any server answer, so they stay set
        // even if the login later fails.
        application.getLoginUser().setAccount(account);
        application.getLoginUser().setPassword(password);

        // This request runs alongside the login command below and nothing waits for it. Its
        // success only attaches the cashier, while its failure hides the loading state and clears
        // isLoading, which stops a later login success from navigating.
        new HttpApiManager().getCashierInfo(this, application.getConfig().getDogNo(), account, password, new PosCashierHandler() {
            @Override
            public void onSuccess(PosCashier info) {
                application.getLoginUser().setCashier(info);
            }

            @Override
            public void onFailure(String message) {
                hideLoading(message, 2000);
                isLoading = false;
            }
        });

        String terminalSn = DataPersistenceHelper.getTerminalSn(this);
        // When the phone client-type constant equals 401, the same type sent with the login
        // command, the terminal serial is replaced by an empty string.
        if ( 401 == Reporter.ClientTypeFWYZLAndroid_Phone ) { // 普通设备不需要上传设备号
            terminalSn = StringUtil.emptyString();
        }

        PosServerHelper.sendPosServerCommand(this,
                FWYZLCommandMaker.getLoginCommand(this, account, password,
                        application.getConfig().getDogNo(), application.getConfig().getDogPwd(),
                        terminalSn, "401"
                ).toCommandString(),
                new AsyncHttpResponseHandler() {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                        ServerResult result = ServerResult.parseResult(responseBody);
                        if ( result.isSuccess() ) {
                            // On success the server's return value is used as the user's display
                            // name.
                            application.getLoginUser().setName(result.getReturnValue());

                            // Credentials are saved only after a successful login and only while
                            // the switch is on. Turning it off later clears them again.
                            if ( swRememberAccAndPwd.isChecked() ) {
                                application.getConfig().setAccount(account);
                                application.getConfig().setPassword(password);
                                application.getConfig().setRememberAccAndPwd(swRememberAccAndPwd.isChecked());

                                DataPersistenceHelper.saveConfig(LoginActivity.this, application.getConfig());
                            }

                            // Navigation needs isLoading to be true and logined to be false. A
                            // cancelled loading state, a trip to settings or a cashier failure
                            // clears isLoading first. logined is never reset here, so the home
                            // screen opens at most once per activity instance.
                            if ( isLoading && ! logined ) {
                                logined = true;
                                FWYZLApplication.navToHome(LoginActivity.this);
                            }

                            hideLoading();
                        } else {
                            // A rejected login shows the server's message with 3000 as the display
                            // argument, longer than the 2000 used elsewhere.
                            hideLoading(result.getReturnMsg(), 3000);
                        }
                        // isLoading is cleared on both branches, after the navigation check has
                        // read it.
                        isLoading = false;
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                        hideLoading(R.string.login_failed, 2000);
                        isLoading = false;
                    }
                });
    }

    //---------------------------------- 登录界面样式 ----------------------------------------

    private void setLayoutBg(LinearLayout layout, EditText editText, Button button, boolean isHighlight) {
        // On focus, the clear button appears only if the field has text. On blur, it is always
        // hidden and the underline switches to the normal drawable.
        if (isHighlight) {
            button.setVisibility(editText.getText().toString().length() > 0 ?
                    Button.VISIBLE : Button.INVISIBLE);
            layout.setBackgroundResource(R.drawable.bg_underline_hl);
        } else {
            button.setVisibility(Button.INVISIBLE);
            layout.setBackgroundResource(R.drawable.bg_underline_nor);
        }
    }

    /**
     * Login is enabled only when both fields are non-empty.
     */
    private void updateLoginUI() {
        if (edtAccount.getText().toString().length() > 0
                && edtPwd.getText().toString().length() > 0) {
            btnLogin.setEnabled(true);
            btnLogin.setTextColor(Color.WHITE);
        } else {
            btnLogin.setEnabled(false);
            // Color.WHITE is 0xffffffff. Masking it with 0xaaffffff keeps the RGB and sets alpha
            // to 0xaa (170 of 255), giving about 67% opaque white text on the disabled button.
            btnLogin.setTextColor(Color.WHITE & 0xaaffffff);
        }
    }

    //---------------------------------- 设备第一次运行时信息录入 ----------------------------------------

    private void getShangMiDeviceInfo() {
        // This runs only when the ShangMi client-type constant equals 401 and no terminal serial
        // is stored yet.
        if ( 401 == Reporter.ClientTypeFWYZLAndroid_ShangMi ) {
            String terminalSn = DataPersistenceHelper.getTerminalSn(this);
            if ( StringUtil.isEmptyString(terminalSn) ) {
                // Both refusal callbacks are empty, so nothing is stored and the request is tried
                // again the next time the screen is created.
                startToCheckPermission(Manifest.permission.READ_PHONE_STATE, RQ_READ_PHONE_STATE, new PermissonHandler() {
                    @Override
                    public void onRefuseBefore() {

                    }

                    @Override
                    public void onSuccess() {
                        TelephonyManager tm = (TelephonyManager) getSystemService(TELEPHONY_SERVICE);
                        // The device ID returned by TelephonyManager becomes the stored terminal
                        // serial. This callback runs only after the permission has been granted.
                        @SuppressLint("MissingPermission") String imei = tm.getDeviceId();

                        DataPersistenceHelper.setTerminalSn(LoginActivity.this, imei);
                    }

                    @Override
                    public void onRefuse() {

                    }
                });
            }
        }
    }

    private void getLakalaDeviceInfo() {
        // This runs only when the Lakala client-type constant equals 401 and no terminal serial is
        // stored. The serial comes back through onActivityResult.
        if ( 401 == Reporter.ClientTypeFWYZLAndroid_Lakala ) {
            String terminalSn = DataPersistenceHelper.getTerminalSn(this);
            if ( StringUtil.isEmptyString(terminalSn) ) {
                LakalaSystemActivity.actionStartForResult(this, RQ_READ_PHONE_STATE);
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled loading result only clears isLoading. An in-flight request still finishes,
        // but it will not navigate.
        if ( requestCode == RQ_CancelLoading && resultCode == RESULT_CANCELED ) {
            isLoading = false;
        } else if ( requestCode == RQ_LakalaSystemActivity && resultCode == RESULT_OK ) {
            // The serial is read from the "terminalSn" extra and stored only when it is non-empty,
            // so an empty reply leaves the stored serial unset and getLakalaDeviceInfo will ask
            // again.
            String terminalSn = data.getStringExtra("terminalSn");
            if ( ! StringUtil.isEmptyString(terminalSn) ) {
                DataPersistenceHelper.setTerminalSn(this, terminalSn);
            }
        }
    }
}

/*
 * The main settings screen. It shows app-config values in editable fields and rows, opens chooser
 * and input activities for the other values, and writes the results back to the config.
 * applyConfigToViews reads from getAppConfig(). Each chooser is started with a request code that
 * onActivityResult matches, so that the result is copied into the config and the row is refreshed.
 * The text fields are read back only in saveAndExit, which both the toolbar navigation and the
 * back key call before the base class saves. Tapping the debug text repeatedly switches the
 * test-endpoint flags in DebugConfig.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import app.util2.AndroidUtils;
import app.util2.StringUtils;
import com.telvebex.commonandroidlib.widget.TitleTextView;
import com.telvebex.core.component.TitleEditText;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.SettingBaseActivity;
import com.telvebex.fwyzl.activity.share.SettingListChooseActivity;
import com.telvebex.fwyzl.activity.share.SettingListMultiChooseActivity;
import com.telvebex.fwyzl.activity.share.SettingPasswordInputActivity;
import com.telvebex.fwyzl.activity.share.SettingSaaSAccountActivity;
import com.telvebex.fwyzl.activity.share.SettingTextInputActivity;
import com.telvebex.fwyzl.config.DebugConfig;

public class SettingActivity extends SettingBaseActivity {
    /**
     * Numeric fields that are read back only in saveAndExit.
     */
    TitleEditText billCountInput;
    TitleEditText tailBlankLinesInput;
    TitleEditText manualFoodNoInput;
    TitleTextView modeView;

    TitleTextView printItemsView;
    TitleTextView clientVersionView;
    TitleTextView dogPwdView;
    TextView debugTextView;
    TitleTextView locateView;

    /**
     * Counts taps on the debug text for the whole life of this activity; it is never reset.
     */
    private int debugClickCount = 0;

    /**
     * Fills each view from the config, showing the account_empty text for an empty client version
     * or DogNo. The password row shows only a mask character and is left unchanged when no
     * password is set. The client-version row is set only when the config reports an old or a new
     * client.
     */
    private void applyConfigToViews() {
        if (getAppConfig().isOldPosClient()) {
            clientVersionView.setContent(StringUtils.notNullString(getString(R.string.setting_client_ver_old), getString(R.string.account_empty)));
        } else if (getAppConfig().isNewPosClient()) {
            clientVersionView.setContent(StringUtils.notNullString(getString(R.string.setting_client_ver_new), getString(R.string.account_empty)));
        }

        dogNoView.setContent(StringUtils.notNullString(getAppConfig().DogNo, getString(R.string.account_empty)));

        if (!StringUtils.isNullOrTrimEmpty(getAppConfig().DogPwd)) {
            dogPwdView.setContent(getString(R.string.password_char));
        }

        // Concatenating with "" turns the int into text for the field.
        billCountInput.setText("" + getAppConfig().getPrtBillCount());
        tailBlankLinesInput.setText("" + getAppConfig().PrtTailBlankLines);
        manualFoodNoInput.setText(getAppConfig().PayManualFoodNo);

        refreshModeView();
        refreshCommonViews();
    }

    /**
     * The manual food number field is shown only in ShouKuan mode. When no mode matches, the row
     * shows the mode_not_set text.
     */
    private void refreshModeView() {
        String name = StringUtils.emptyString();
        if (getAppConfig().isJiuLouMode()) {
            name = getString(R.string.table_manager_mode_0);
            manualFoodNoInput.setVisibility(View.GONE);
        } else if (getAppConfig().isKuaiCanMode()) {
            name = getString(R.string.table_manager_mode_1);
            manualFoodNoInput.setVisibility(View.GONE);
        } else if (getAppConfig().isShouKuanMode()) {
            name = getString(R.string.table_manager_mode_2);
            manualFoodNoInput.setVisibility(View.VISIBLE);
        } else {
            manualFoodNoInput.setVisibility(View.GONE);
        }

        modeView.setContent(StringUtils.notNullString(name, getString(R.string.mode_not_set)));
    }

    private void onClientVersionClick(View view) {
        chooseClientVersion();
    }

    private void chooseClientVersion() {
        // The chooser starts only when the inherited retainState flag is set; otherwise tapping
        // does nothing. It passes the current ClientVer as text, and request 1012 is handled in
        // onActivityResult.
        if (retainState) {
            SettingListChooseActivity.actionStartForResult(this, 1012,
                    getString(R.string.setting_client_ver), getString(R.string.please_choose_ver),
                    16, "" + getAppConfig().ClientVer);
        }
    }

    /**
     * Every multiple of 7 taps turns on all four test flags, and every multiple of 11 turns them
     * off. For example, tap 7 turns them on, 11 off, 14 on, 21 on and 22 off. The off check runs
     * second, so tap 77 leaves them off. The colour is refreshed after each tap.
     */
    private void onVersionTapped() {
        debugClickCount++;

        if (debugClickCount % 7 == 0) {
            showLongOrShortToast("in debug mode");
            DebugConfig.SaaSApiServiceUseTest7021Url = true;
            DebugConfig.CsApiManagerUseTest7021Url = true;
            DebugConfig.SaaSApiServiceUseTestUrl = true;
            DebugConfig.CsApiManagerUseTestUrl = true;
        }

        if (debugClickCount % 11 == 0) {
            showLongOrShortToast("exit debug mode");
            DebugConfig.SaaSApiServiceUseTest7021Url = false;
            DebugConfig.CsApiManagerUseTest7021Url = false;
            DebugConfig.SaaSApiServiceUseTestUrl = false;
            DebugConfig.CsApiManagerUseTestUrl = false;
        }

        refreshDebugColor();
    }

    /**
     * The context must be an Activity, because it is cast in order to start this screen for a
     * result.
     */
    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, SettingActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    /**
     * Request 1002 passes the current DogPwd; the result is stored in onActivityResult.
     */
    private void inputPassword() {
        SettingPasswordInputActivity.actionStartForResult(this, 1002,
                getString(R.string.master_password), getString(R.string.please_input_master_password),
                getAppConfig().DogPwd);
    }

    private void onPasswordClick(View view) {
        inputPassword();
    }

    /**
     * Shows the version text in a dialog whose only button uses the OK label from the payment
     * library's resources.
     */
    private void showVersionDialog() {
        String versionName = String.format("v%s", AndroidUtils.getVersionName(this));
        showTwoButtonDialog(this, getString(R.string.see_version), versionName, getString(com.sunmi.paylib.R.string.ok), null, null, null);
    }

    /**
     * Opens the product_page string through ACTION_VIEW, so whichever app handles that URL shows
     * it.
     */
    private void openUrl() {
        String url = getString(R.string.product_page);
        startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }

    private void openAbout() {
        AboutActivity.actionStartForResult(this, 0);
    }

    /**
     * Request 1008 passes the current TableManagerMode as text.
     */
    private void chooseTableManagerMode() {
        SettingListChooseActivity.actionStartForResult(this, 1008,
                getString(R.string.table_manager_mode), getString(R.string.please_table_manager_mode),
                13, "" + getAppConfig().TableManagerMode);
    }

    /**
     * When request 1016 returns, onActivityResult saves the config whatever the result code.
     */
    private void chooseMultiOptions() {
        SettingListMultiChooseActivity.actionStartForResult(this, 1016,
                getString(R.string.select_multi), getString(R.string.can_multi_select),
                20);

    }

    /**
     * Unlike applyConfigToViews, any value that is not the old client is shown here as the new
     * client.
     */
    private void refreshClientVersionView() {
        if (getAppConfig().isOldPosClient()) {
            clientVersionView.setContent(getString(R.string.setting_client_ver_old));
        } else {
            clientVersionView.setContent(getString(R.string.setting_client_ver_new));
        }
    }

    /**
     * The colour follows only the two 7021 flags: white while test mode is on, black otherwise.
     */
    private void refreshDebugColor() {
        if (DebugConfig.SaaSApiServiceUseTest7021Url || DebugConfig.CsApiManagerUseTest7021Url) {
            debugTextView.setTextColor(getResources().getColor(R.color.text_white));
        } else {
            debugTextView.setTextColor(getResources().getColor(R.color.text_black));
        }
    }

    /**
     * Saves and exits through saveAndExit. Returning false leaves the closing to that call.
     */
    @Override
    protected boolean isBackAllowed() {
        saveAndExit();

        return false;
    }

    protected void initIntent() {
        getIntent();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // For requests 1001 to 1012 a result other than RESULT_OK leaves the config unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1001) {
                String val = SettingTextInputActivity.getVal(data);
                getAppConfig().DogNo = StringUtils.notNullString(val);
                dogNoView.setContent(StringUtils.notNullString(val, getString(R.string.account_empty)));
            } else if (requestCode == 1011) {
                // Joins the account and the warehouse from the SaaS account chooser with "-". For
                // example, "T01" and "W2" become "T01-W2", which is stored as DogNo just as the
                // plain text input of request 1001 is.
                String val = StringUtils.notNullString(SettingSaaSAccountActivity.getTAccount(data) + "-" + SettingSaaSAccountActivity.getWarehouse(data));
                getAppConfig().DogNo = val;
                dogNoView.setContent(StringUtils.notNullString(val, getString(R.string.account_empty)));
            } else if (requestCode == 1002) {
                String val = SettingPasswordInputActivity.getVal(data);
                // Stored as a non-null string. The row shows the mask only when the value is not
                // blank.
                getAppConfig().DogPwd = StringUtils.notNullString(val);

                if (!StringUtils.isNullOrTrimEmpty(val)) {
                    dogPwdView.setContent(getString(R.string.password_char));
                } else {
                    dogPwdView.setContent(StringUtils.emptyString());
                }
            } else if (requestCode == 1008) {
                data.getStringExtra("name");
                String val = data.getStringExtra("val");
                // A missing or non-numeric value parses to 0, and the mode row and field
                // visibility are then recomputed.
                getAppConfig().TableManagerMode = StringUtils.parseToInt(val, 0);
                refreshModeView();
            } else if (requestCode == 1012) {
                data.getStringExtra("name");
                String val = data.getStringExtra("val");
                getAppConfig().ClientVer = StringUtils.parseToInt(val, 0);
                refreshClientVersionView();
            }
        }

        // Saved whatever the result code. The other requests change the config only in memory
        // until saveAndExit.
        if (requestCode == 1016) {
            saveAppConfig();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_activity);
        // bindUI must run before any view is used. The toolbar's navigation button then saves and
        // exits, like the back key.
        bindUI();
        initIntent();
        setupToolbar(null).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
            }
        });
        billCountInput.setDecimalKeyboard();
        tailBlankLinesInput.setDecimalKeyboard();
        // Hidden on this screen, although the row is still bound and kept updated.
        clientVersionView.setVisibility(View.GONE);

        // The locate row is shown only when retainState is set.
        if (!retainState) {
            locateView.setVisibility(View.GONE);
        }

        applyConfigToViews();
    }

    private void onModeClick(View view) {
        chooseTableManagerMode();
    }

    private void onPrintClick(View view) {
        chooseMultiOptions();
    }

    private void onAboutClick(View view) {
        openAbout();
    }

    private void onLocateClick(View view) {
        setupSettingLocate();
    }

    private void onDebugTextClick(View view) {
        onVersionTapped();
    }

    private void onVersionClick(View view) {
        showVersionDialog();
    }

    private void onLinkClick(View view) {
        openUrl();
    }

    @Override
    public void bindUI() {
        super.bindUI();
        billCountInput = findViewById(R.id.edit_print_bill_count);
        tailBlankLinesInput = findViewById(R.id.edit_print_tail_blank_lines);
        manualFoodNoInput = findViewById(R.id.edit_manual_foodno);
        modeView = findViewById(R.id.item_mode);

        printItemsView = findViewById(R.id.item_print);
        clientVersionView = findViewById(R.id.item_client_ver);
        dogPwdView = findViewById(R.id.item_password);
        locateView = findViewById(R.id.item_locate);

        clientVersionView.setOnClickListener(this::onClientVersionClick);
        dogPwdView.setOnClickListener(this::onPasswordClick);
        modeView.setOnClickListener(this::onModeClick);
        printItemsView.setOnClickListener(this::onPrintClick);
        findViewById(R.id.item_about).setOnClickListener(this::onAboutClick);
        locateView.setOnClickListener(this::onLocateClick);
        debugTextView = findViewById(R.id.debug_text);
        debugTextView.setOnClickListener(this::onDebugTextClick);
        // DebugConfig fields are static, so the colour set here reflects flags left from earlier
        // visits in the same process.
        refreshDebugColor();

        String versionName = String.format("v%s", AndroidUtils.getVersionName(this));
        TitleTextView versionView = findViewById(R.id.item_version);
        versionView.setContent(versionName);
        versionView.setOnClickListener(this::onVersionClick);
        findViewById(R.id.item_link).setOnClickListener(this::onLinkClick);
    }

    @Override
    protected void saveAndExit() {
        // Empty or unparseable input is stored as 1 in both fields; for example, a blank bill
        // count saves 1. The base class then completes the save and exit.
        getAppConfig().PrtBillCount = StringUtils.parseToInt(billCountInput.getText().toString(), 1);
        getAppConfig().PrtTailBlankLines = StringUtils.parseToInt(tailBlankLinesInput.getText().toString(), 1);
        getAppConfig().PayManualFoodNo = manualFoodNoInput.getText().toString();
        super.saveAndExit();
    }
}

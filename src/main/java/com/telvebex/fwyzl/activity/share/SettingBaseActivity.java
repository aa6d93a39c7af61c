/*
 * Shows app settings as rows, each displaying one field of the object returned by getAppConfig,
 * and lets the user edit each field through a picker or text-input screen. A tap calls a show…
 * method that starts the editor with a request code and the current value as text.
 * onActivityResult matches the request code, writes the returned value into the config and re-runs
 * the matching refresh method so the row shows the new value. bindUI must run after the layout is
 * set and before any refresh method, since every refresh method reads the view fields it fills.
 * saveAndExit checks the network-printer settings before calling saveAppConfig and finishing.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import com.telvebex.commonandroidlib.widget.TitleTextView;
import com.telvebex.fwyzl.R;

import app.util2.StringUtils;

public class SettingBaseActivity extends BaseActivity {
    /**
     * Row views cached by bindUI; each shows one config value and opens its editor when tapped,
     * and all stay null until bindUI runs.
     */
    protected TitleTextView dogNoView;
    protected TitleTextView deviceTypeView;
    protected TitleTextView printModeView;
    protected TitleTextView netPrinterView;
    protected TitleTextView payTypeView;
    protected TitleTextView molingModeView;
    protected TitleTextView downFoodPicView;
    protected TitleTextView orderPackPrintView;
    protected TitleTextView nfcView;
    protected TitleTextView payStepView;
    protected TitleTextView forceInputView;
 
    private void showNfcSetting() {
        // Opens list type 17, where "0" is labelled true and "1" false, matching refreshNfc; the
        // int is turned into text so it can be compared with the picker's string item values.
        SettingListChooseActivity.actionStartForResult(this, 1013, getString(R.string.note_nfc_setting), getString(R.string.note_nfc_setting), 17, getAppConfig().SupportNFC + "");
    }

    private void showPayStepSetting() {
        // List type 19 labels "1" as true and "0" as false, the reverse of the NFC list, matching
        // refreshPayStep.
        SettingListChooseActivity.actionStartForResult(this, 1015, getString(R.string.note_pay_step_setting), getString(R.string.note_pay_step_setting), 19, getAppConfig().SupportPayStep + "");
    }

    private void showMolingModeSetting() {
        // List type 18 offers the single value "0"; the result comes back under request code 1014.
        SettingListChooseActivity.actionStartForResult(this, 1014, getString(R.string.note_select_moling_mode), getString(R.string.note_moling_mode_describe), 18, getAppConfig().MolingMode + "");
    }

    private void showDeviceTypeSetting() {
        // The device list (type 10) depends on the device-family checks in
        // SettingListChooseActivity; the choice returns under 1003, which also refreshes print
        // mode and pay type.
        SettingListChooseActivity.actionStartForResult(this, 1003, getString(R.string.note_select_device), getString(R.string.note_setting), 10, getAppConfig().DeviceType + "");
    }

    private void showDogNoSetting() {
        // With retainState set, the value is edited as two fields on the SaaS account screen
        // (request 1011); otherwise it is edited as one free-text value (request 1001).
        if (retainState) {
            if (!StringUtils.isNullOrTrimEmpty(getAppConfig().DogNo)) {
                // String.split drops trailing empty pieces, so "abc-12" gives ["abc","12"], "abc-"
                // gives ["abc"] and "-12" gives ["","12"].
                String[] DogNoArr = getAppConfig().DogNo.split("-");
                if (DogNoArr.length == 2) {
                    SettingSaaSAccountActivity.actionStartForResult(this, 1011, getString(R.string.note_saas_domain), DogNoArr[0], DogNoArr[1]);
                    return;
                }

                if (DogNoArr.length == 1) {
                    SettingSaaSAccountActivity.actionStartForResult(this, 1011, getString(R.string.note_saas_domain), DogNoArr[0], StringUtils.emptyString());
                    return;
                }
            }
            // Reached when DogNo is blank or splits into three or more pieces, e.g. "a-b-c"; both
            // fields then start empty.
            SettingSaaSAccountActivity.actionStartForResult(this, 1011, getString(R.string.note_saas_domain), StringUtils.emptyString(), StringUtils.emptyString()); //加密狗号
        } else {

            SettingTextInputActivity.actionStartForResult(this, 1001, getString(R.string.note_saas_domain), getString(R.string.note_format_for_dogno), getAppConfig().DogNo); //加密狗号
        }
    }

    private void showDownFoodPicSetting() {
        SettingListChooseActivity.actionStartForResult(this, 1009, getString(R.string.note_notdownfoodpic), getString(R.string.note_notdownfoodpic), 14, getAppConfig().DownFoodPic + "");
    }

    private void showNetPrinterSetting() {
        SettingTextInputActivity.actionStartForResult(this, 1005, getString(R.string.note_net_printer_setting), getString(R.string.note_ip_setting_for_net_printer), getAppConfig().NetPrinterName);
    }

    private void showOrderPackPrintSetting() {
        // OrderPackPrint is already a text code, so it is passed as is; list type 15 uses the
        // codes N, Y and C.
        SettingListChooseActivity.actionStartForResult(this, 1010, getString(R.string.note_order_pack_setting), getString(R.string.note_order_pack_setting), 15, getAppConfig().OrderPackPrint);
    }

    private void showPayTypeSetting() {
        SettingListChooseActivity.actionStartForResult(this, 1007, getString(R.string.note_choose_double_screen), getString(R.string.note_double_screen_setting_note), 12, getAppConfig().PayType + "");
    }

    private void showPrintModeSetting() {
        SettingListChooseActivity.actionStartForResult(this, 1004, getString(R.string.note_choose_print_mode), getString(R.string.note_choose_print_mode_setting), 11, getAppConfig().PrintMode + "");
    }

    private void showForceInputSetting() {
        // The boolean is sent as "1" or "0" to match the values of list type 20.
        SettingListChooseActivity.actionStartForResult(this, 1017, getString(R.string.note_force_input_cusnum_when_opendesk), getString(R.string.note_force_input_cusnum_when_opendesk), 20, (getAppConfig().ForceInputCustomNumWhenOpenDesk ? 1 : 0) + "");
    }

    protected void refreshNetPrinter() {
        // A network printer needs both rows; a local printer only needs the order-pack row; with
        // no printer both rows are hidden.
        if (getAppConfig().useNetPrinter()) {
            netPrinterView.setVisibility(View.VISIBLE);
            orderPackPrintView.setVisibility(View.VISIBLE);
        } else if (getAppConfig().useLocalPrinter()) {
            netPrinterView.setVisibility(View.GONE);
            orderPackPrintView.setVisibility(View.VISIBLE);
        } else {
            netPrinterView.setVisibility(View.GONE);
            orderPackPrintView.setVisibility(View.GONE);
            // The stored name is reset before the row text is set below, so turning off printing
            // also drops a name set earlier.
            getAppConfig().NetPrinterName = StringUtils.notNullString(StringUtils.emptyString());
        }
        // The second argument is the text shown when no name is stored.
        netPrinterView.setContent(StringUtils.notNullString(getAppConfig().NetPrinterName, getString(R.string.net_printer_not_set)));
    }

    protected void refreshDownFoodPic() {
        String notDownFoodPic = StringUtils.emptyString();

        // Value 0 means pictures are downloaded and 1 means they are not; any other value leaves
        // the text empty, so the note_uninstalled fallback is used.
        if (getAppConfig().DownFoodPic == 0) {
            notDownFoodPic = getString(R.string.note_download_food_pic);
        } else if (getAppConfig().DownFoodPic == 1) {
            notDownFoodPic = getString(R.string.note_not_download_food_pic);
        }

        downFoodPicView.setContent(StringUtils.notNullString(notDownFoodPic, getString(R.string.note_uninstalled)));
    }

    protected void refreshMolingMode() {
        String molingMode = StringUtils.emptyString();

        if (getAppConfig().MolingMode == 0) {
            molingMode = getString(R.string.note_enable_morenmoling);
        } else if (getAppConfig().MolingMode == 1) {
            molingMode = getString(R.string.note_enable_molingjiage);
        } else if (getAppConfig().MolingMode == 2) {
            molingMode = getString(R.string.note_enable_molingfanwei);
        }

        // Values 0, 1 and 2 each have their own label, and any other value falls back to the same
        // text as 0.
        molingModeView.setContent(StringUtils.notNullString(molingMode, getString(R.string.note_enable_morenmoling)));
    }

    protected void refreshNfc() {
        String nfc = StringUtils.emptyString();

        // 0 means enabled here; for example, SupportNFC 1 shows note_false.
        if (getAppConfig().SupportNFC == 0) {
            nfc = getString(R.string.note_true);
        } else if (getAppConfig().SupportNFC == 1) {
            nfc = getString(R.string.note_false);
        }

        nfcView.setContent(StringUtils.notNullString(nfc, getString(R.string.note_uninstalled)));
    }

    protected void refreshForceInput() {
        String ret = getAppConfig().ForceInputCustomNumWhenOpenDesk
                ? getString(R.string.note_yes)
                : getString(R.string.note_no);
        forceInputView.setContent(ret);
    }

    protected void refreshOrderPackPrint() {
        // Starts with the "not set" label; the first predicate that matches picks the label, so
        // their order decides the result if more than one holds.
        String orderPackPrintFlag = getString(R.string.note_uninstalled);
        if (getAppConfig().notPrintOrderPack()) {
            orderPackPrintFlag = getString(R.string.note_notprint_orderpack);
        } else if (getAppConfig().isOrderPackPrintTableBill()) {
            orderPackPrintFlag = getString(R.string.note_print_data_for_table_bill);
        } else if (getAppConfig().isOrderPackPrintCurrentOrderContent()) {
            orderPackPrintFlag = getString(R.string.note_print_current_order_content);
        }
        orderPackPrintView.setContent(orderPackPrintFlag);
    }

    protected void refreshPayStep() {
        String payStep = StringUtils.emptyString();

        // Unlike NFC, 1 means enabled here.
        if (getAppConfig().SupportPayStep == 0) {
            payStep = getString(R.string.note_false);
        } else if (getAppConfig().SupportPayStep == 1) {
            payStep = getString(R.string.note_true);
        }

        payStepView.setContent(StringUtils.notNullString(payStep, getString(R.string.note_uninstalled)));
    }


    protected void refreshPayType() {
        // The pay-type row is visible only on a Lakala device, but its text is still filled for
        // every device.
        if (getAppConfig().isLakalaDevice()) {
            this.payTypeView.setVisibility(View.VISIBLE);
        } else {
            this.payTypeView.setVisibility(View.GONE);
        }

        String payType = StringUtils.emptyString();
        // Value 0 shows the same note_uninstalled text as an unknown value.
        if (getAppConfig().PayType == 0) {
            payType = getString(R.string.note_uninstalled);
        } else if (getAppConfig().PayType == 1) {
            payType = getString(R.string.note_other_pay_apply_for_merchant);
        } else if (getAppConfig().PayType == 2) {
            payType = getString(R.string.note_other_pay_not_apply_for_merchant);
        }

        this.payTypeView.setContent(StringUtils.notNullString(payType, getString(R.string.note_uninstalled)));
    }

    protected void refreshPrintMode() {
        String printMode;

        // Local printing is checked before network printing. The POS device families get their own
        // local-printer label, the same one list type 11 shows for value "0".
        if (getAppConfig().useLocalPrinter()) {
            if (getAppConfig().isLakalaDevice() || getAppConfig().isShangMiDevice() || getAppConfig().isShangruiDevice() || getAppConfig().isiPosDevice() || getAppConfig().isXindaluDevice()) {
                printMode = getString(R.string.note_local_printer_for_pos_device);
            } else {
                printMode = getString(R.string.note_use_local_printer);
            }
        } else if (getAppConfig().useNetPrinter()) {
            printMode = getString(R.string.note_use_net_printer);
        } else {
            printMode = getString(R.string.note_no_printer);
        }

        printModeView.setContent(StringUtils.notNullString(printMode, getString(R.string.note_uninstalled)));
    }

    /**
     * Must run after setContentView, because findViewById only finds views in the inflated layout.
     */
    public void bindUI() {
        dogNoView = (TitleTextView) findViewById(R.id.txt_dogno);
        deviceTypeView = (TitleTextView) findViewById(R.id.txt_device_type);
        printModeView = (TitleTextView) findViewById(R.id.txt_print_mode);
        netPrinterView = (TitleTextView) findViewById(R.id.txt_net_printer);
        payTypeView = (TitleTextView) findViewById(R.id.txt_pay_mode);
        molingModeView = (TitleTextView) findViewById(R.id.txt_moling_mode);
        downFoodPicView = (TitleTextView) findViewById(R.id.txt_down_food_pic);
        orderPackPrintView = (TitleTextView) findViewById(R.id.txt_order_pack_print);
        nfcView = (TitleTextView) findViewById(R.id.txt_nfc);
        payStepView = (TitleTextView) findViewById(R.id.txt_pay_step);
        forceInputView = (TitleTextView) findViewById(R.id.txt_force_input);

        netPrinterView = (TitleTextView) findViewById(R.id.txt_net_printer);

        // Each listener only opens an editor; the config changes later, in onActivityResult.
        dogNoView.setOnClickListener(v -> showDogNoSetting());
        deviceTypeView.setOnClickListener(v -> showDeviceTypeSetting());
        printModeView.setOnClickListener(v -> showPrintModeSetting());
        netPrinterView.setOnClickListener(v -> showNetPrinterSetting());
        payTypeView.setOnClickListener(v -> showPayTypeSetting());
        molingModeView.setOnClickListener(v -> showMolingModeSetting());
        downFoodPicView.setOnClickListener(v -> showDownFoodPicSetting());
        nfcView.setOnClickListener(v -> showNfcSetting());

        payStepView.setOnClickListener(v -> showPayStepSetting());

        forceInputView.setOnClickListener(v -> showForceInputSetting());
        orderPackPrintView.setOnClickListener(v -> showOrderPackPrintSetting());
    }

    protected void refreshCommonViews() {
        String deviceType = StringUtils.emptyString();

        // The first matching device check picks the label; if none match, note_uninstalled is
        // shown.
        if (getAppConfig().isMobile()) {
            deviceType = getString(R.string.note_device_mobile);
        } else if (getAppConfig().isLakalaDevice()) {
            deviceType = getString(R.string.note_device_lakala);
        } else if (getAppConfig().isShangMiNormalDevice()) {
            deviceType = getString(R.string.note_device_shangmi_normal);
        } else if (getAppConfig().isShangmiFinanceDevice()) {
            deviceType = getString(R.string.note_device_shangmi_finance);
        } else if (getAppConfig().isiPosDevice()) {
            deviceType = getString(R.string.note_device_ipos);
        } else if (getAppConfig().isXindaluDevice()) {
            deviceType = getString(R.string.note_device_xindalu);
        } else if (getAppConfig().isShangruiDevice()) {
            deviceType = getString(R.string.note_device_shangrui);
        }

        this.deviceTypeView.setContent(StringUtils.notNullString(deviceType, getString(R.string.note_uninstalled)));

        // Repaints every other row from the current config, for example after the activity starts.
        refreshPayType();
        refreshMolingMode();
        refreshPrintMode();
        refreshNetPrinter();
        refreshDownFoodPic();
        refreshNfc();
        refreshPayStep();
        refreshOrderPackPrint();
        refreshForceInput();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled editor returns a different result code, so the config and rows stay
        // unchanged.
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == 1003) {
                String deviceType = SettingListChooseActivity.getName(data);
                // If the returned value is missing or not a number, it falls back to 0.
                int deviceTypeVal = StringUtils.parseToInt(SettingListChooseActivity.getVal(data), 0);

                getAppConfig().DeviceType = deviceTypeVal;
                deviceTypeView.setContent(StringUtils.notNullString(deviceType, getString(R.string.note_uninstalled)));
                // Print-mode labels and pay-type visibility depend on the device type, so both are
                // redrawn.
                refreshPrintMode();
                refreshPayType();
            } else if (requestCode == 1004) {
                String printMode = SettingListChooseActivity.getName(data);
                String printModeVal = SettingListChooseActivity.getVal(data);
                int printModeFlag = StringUtils.parseToInt(printModeVal, 0);
                getAppConfig().PrintMode = printModeFlag;
                // This label is replaced right away by refreshPrintMode, which rebuilds it from
                // the config; refreshNetPrinter then shows or hides the printer rows for the new
                // mode.
                printModeView.setContent(StringUtils.notNullString(printMode, getString(R.string.note_uninstalled)));
                refreshPrintMode();
                refreshNetPrinter();
            } else if (requestCode == 1005) {
                String netPrinterName = SettingTextInputActivity.getVal(data);
                // The row shows the returned text, or the not-set label when none is returned.
                getAppConfig().NetPrinterName = StringUtils.notNullString(netPrinterName);
                netPrinterView.setContent(StringUtils.notNullString(netPrinterName, getString(R.string.net_printer_not_set)));
            } else if (requestCode == 1007) {
                String payType = SettingListChooseActivity.getName(data);
                String payTypeVal = SettingListChooseActivity.getVal(data);
                // A value that cannot be read falls back to 0, which refreshPayType shows as
                // note_uninstalled.
                int payTypeFlag = StringUtils.parseToInt(payTypeVal, 0);
                getAppConfig().PayType = payTypeFlag;
                refreshPayType();
            } else if (requestCode == 1014) {
                String molingMode = SettingListChooseActivity.getName(data);
                String molingModeVal = SettingListChooseActivity.getVal(data);
                int molingModeFlag = StringUtils.parseToInt(molingModeVal, 0);
                getAppConfig().MolingMode = molingModeFlag;
                refreshMolingMode();
            } else if (requestCode == 1009) {
                String downFoodPicName = SettingListChooseActivity.getName(data);
                String downFoodPicVal = SettingListChooseActivity.getVal(data);
                int downFoodPicFlag = StringUtils.parseToInt(downFoodPicVal, 0);
                getAppConfig().DownFoodPic = downFoodPicFlag;
                refreshDownFoodPic();
            } else if (requestCode == 1010) {
                String orderPackName = SettingListChooseActivity.getName(data);
                String orderPack = SettingListChooseActivity.getVal(data);
                // The code (N, Y or C) is stored as text without parsing, and
                // refreshOrderPackPrint interprets it.
                getAppConfig().OrderPackPrint = orderPack;
                refreshOrderPackPrint();
            } else if (requestCode == 1013) {
                String nfcName = SettingListChooseActivity.getName(data);
                String nfc = SettingListChooseActivity.getVal(data);
                // A missing or unreadable value becomes 0, which this setting shows as enabled.
                getAppConfig().SupportNFC = StringUtils.parseToInt(nfc, 0);
                refreshNfc();
            } else if (requestCode == 1015) {
                String payStepStr = SettingListChooseActivity.getName(data);
                String payStepVal = SettingListChooseActivity.getVal(data);
                // Here the fallback is 1, which for pay step also means enabled.
                getAppConfig().SupportPayStep = StringUtils.parseToInt(payStepVal, 1);
                refreshPayStep();
            } else if (requestCode == 1017) {
                String forceInputStr = SettingListChooseActivity.getVal(data);
                getAppConfig().ForceInputCustomNumWhenOpenDesk =
                        StringUtils.parseToInt(forceInputStr, 0) == 1;
                refreshForceInput();
            }
        }
    }

    /**
     * Hides the keyboard before any message is shown, so the message is not hidden behind it.
     */
    protected void saveAndExit() {
        hideKeyboard();

        // With a network printer, both a printer name and an order-pack code are required; a
        // missing one shows a message and returns without saving or closing.
        if (getAppConfig().useNetPrinter()) {
            if (StringUtils.isNullOrTrimEmpty(getAppConfig().NetPrinterName)) {
                showToastOrMsgBox(R.string.note_ip_setting_for_net_printer);
                return;
            }

            if (StringUtils.isNullOrTrimEmpty(getAppConfig().OrderPackPrint)) {
                showToastOrMsgBox(R.string.err_orderpack_setting_empty);
                return;
            }
        }

        // Saves before finish, so the changes made on this screen are written through
        // saveAppConfig before the activity closes.
        saveAppConfig();
        finish();
    }

    public void setupSettingLocate() {
        // Starts SettingLocateActivity with request code 0 and both boolean arguments false.
        SettingLocateActivity.actionStartForResult(this, 0, false, false);
    }
}

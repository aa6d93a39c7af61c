/*
 * Settings screen that shows the config's dog number, masked dog password and table-management
 * mode, and lets the user edit each one in a separate input or chooser activity started for a
 * result. onCreate looks up the setting items, then initVal fills their texts from
 * application.getConfig() and initAction wires the click handlers, each ending with its base step.
 * Edited values return through onActivityResult, which writes them into the config and refreshes
 * the matching item. saveConfig runs on both the back key and the toolbar arrow.
 */
package com.telvebex.fwyzl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.dal.DataPersistenceHelper;
import com.telvebex.fwyzl.ui.custom.CusSettingItem;
import com.telvebex.fwyzl.ui.share.SettingBaseActivity;
import com.telvebex.fwyzl.ui.share.SettingListChooseActivity;
import com.telvebex.fwyzl.ui.share.SettingPasswordInputActivity;
import com.telvebex.fwyzl.ui.share.SettingTextInputActivity;

/**
 * 配置信息
 */
public class SettingActivity extends SettingBaseActivity {
    /**
     * Casts the context to Activity, so callers must pass an Activity; the result returns to that
     * activity's onActivityResult under requestCode.
     */
    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, SettingActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    //狗号
    private static final int RQ_DOG_NO = 1001;
    //狗密码
    private static final int RQ_DOG_PASSWORD = 1002;
    //清空设置的支付状态
    private static final int RQ_CLEAR_SUBMIT_PAYINFO = 1006;
    //设置桌台管理对应方式
    private static final int RQ_TABLE_MGR_MODE = 1008;

    //实现获取intent中传递的参数信息
    protected void initIntent() {
        // The intent is fetched but discarded; this screen reads no extras.
        getIntent();
    }

    //按返回键回调
    @Override
    protected boolean onBackTap() {
        // Writes the config out when leaving by the back key, so values set in onActivityResult
        // are kept.
        saveConfig();

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting);

        initIntent();
        Toolbar toolbar = initNavBackToolbar(null);

        //主动点返回按钮也需要自动保存一次数据
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConfig();
            }
        });

        // Items must be looked up before initVal and initAction, which dereference them; an id
        // missing from activity_setting gives null here and fails there.
        settingDogNo = (CusSettingItem) findViewById(R.id.settingDogNo);
        settingDogPwd = (CusSettingItem) findViewById(R.id.settingDogPwd);
        settingDeviceType = (CusSettingItem) findViewById(R.id.settingDeviceType);
        settingPrintMode = (CusSettingItem) findViewById(R.id.settingPrintMode);
        settingNetPrintName = (CusSettingItem) findViewById(R.id.settingNetPrintName);
        settingClearPaySubmitInfo = (CusSettingItem) findViewById(R.id.settingClearPaySubmitInfo);
        settingAbout = (CusSettingItem) findViewById(R.id.settingAbout);
        settingPayType = (CusSettingItem) findViewById(R.id.settingPayType);
        settingTableManagerMode = (CusSettingItem) findViewById(R.id.settingTableManagerMode);
        settingDownFoodPic = (CusSettingItem) findViewById(R.id.settingDownFoodPic);
        settingOrderPackPrint = (CusSettingItem) findViewById(R.id.settingOrderPackPrint);

        // Values are filled before click handlers are attached.
        initVal();
        initAction();
    }

    private CusSettingItem settingDogPwd;
    private CusSettingItem settingClearPaySubmitInfo;
    private CusSettingItem settingAbout;
    private CusSettingItem settingTableManagerMode;

    private void initAction() {
        settingDogNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens a text editor prefilled with the current dog number; the entered text
                // comes back as the "val" extra under RQ_DOG_NO.
                SettingTextInputActivity.actionStartForResult(
                    SettingActivity.this,
                    RQ_DOG_NO,
                    getString(R.string.setting_dogno),
                    getString(R.string.setting_dogno_hint),
                    application.getConfig().getDogNo());
            }
        });

        settingDogPwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same flow as the dog number, but through a password input; the stored password,
                // not the mask, is the initial value.
                SettingPasswordInputActivity.actionStartForResult(
                    SettingActivity.this,
                    RQ_DOG_PASSWORD,
                    getString(R.string.setting_dogpwd),
                    getString(R.string.setting_dogpwd_hint),
                    application.getConfig().getDogPwd()
                );
            }
        });

        settingTableManagerMode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The current mode is passed as the starting choice; the chosen index returns as
                // the "position" extra and is stored directly as the new mode.
                int tableTmpMode = application.getConfig().getTableManagerMode();
                SettingListChooseActivity.actionStartForResult(
                    SettingActivity.this,
                    RQ_TABLE_MGR_MODE,
                    getString(R.string.setting_table_mgr_mode),
                    getString(R.string.setting_table_mgr_mode_hint),
                    13,
                    tableTmpMode);
            }
        });

        settingClearPaySubmitInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The confirmation result comes back through onActivityResult under
                // RQ_CLEAR_SUBMIT_PAYINFO, and the pay-submit info is removed only on RESULT_OK.
                showConfirm(
                    R.string.setting_clear_pay_sub_info2,
                    RQ_CLEAR_SUBMIT_PAYINFO);
            }
        });

        settingAbout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Request code 0 is not handled in onActivityResult, so returning from the about
                // screen changes nothing here.
                AboutActivity.actionStartForResult(
                    SettingActivity.this,
                    0
                );
            }
        });

        initActionBase();
    }

    private void initVal() {
        //狗号
        settingDogNo.setContent(
            StringUtil.notNullString(
                application.getConfig().getDogNo(),
                getString(R.string.empty_txt)
            )
        );

        //狗密码
        if (!StringUtil.isEmptyString(
            application.getConfig().getDogPwd())) {
            // The real password is never shown; an empty or missing password leaves the item's
            // initial content untouched.
            settingDogPwd.setContent(getString(R.string.mask_pwd));
        }


        //桌台管理模式
        updateTableMgrMode();


        initValBase();
    }

    //更新桌台管理模式显示
    private void updateTableMgrMode() {
        // Modes 0, 1 and 2 map to three labels; any other value keeps StringUtil.emptyString(),
        // which is passed to notNullString with the empty_choose text as fallback.
        String tableMgrMode = StringUtil.emptyString();
        if (application.getConfig().getTableManagerMode() == 0) {
            tableMgrMode = getString(R.string.table_mgr_mode_jiulou);
        } else if (application.getConfig().getTableManagerMode() == 1) {
            tableMgrMode = getString(R.string.table_mgr_mode_kuaican);
        } else if (application.getConfig().getTableManagerMode() == 2) {
            tableMgrMode = getString(R.string.table_mgr_mode_kuaican_nopic);
        }

        settingTableManagerMode.setContent(
            StringUtil.notNullString(
                tableMgrMode,
                getString(R.string.empty_choose)
            )
        );
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A canceled child screen leaves both config and display unchanged.
        if (resultCode == RESULT_OK) {
            if (requestCode == RQ_DOG_NO) {
                String dogNo = data.getStringExtra("val");
                // Null input is normalized before storing, while the display falls back to the
                // empty_txt text.
                application.getConfig().setDogNo(StringUtil.notNullString(dogNo));
                settingDogNo.setContent(
                    StringUtil.notNullString(
                        dogNo,
                        getString(R.string.empty_txt)));
            } else if (requestCode == RQ_DOG_PASSWORD) {
                String dogPwd = data.getStringExtra("val");
                application.getConfig().setDogPwd(StringUtil.notNullString(dogPwd));
                // Mirrors initVal: mask for a non-empty password, otherwise the content is
                // cleared.
                if (!StringUtil.isEmptyString(dogPwd)) {
                    settingDogPwd.setContent(getString(R.string.mask_pwd));
                } else {
                    settingDogPwd.setContent(StringUtil.emptyString());
                }
            } else if (requestCode == RQ_CLEAR_SUBMIT_PAYINFO) {
                if (resultCode == RESULT_OK) {
                    // The toast appears only when the helper reports success; a failed removal
                    // stays silent.
                    if (DataPersistenceHelper.removePaySubmitInfo(this)) {
                        showLongToast(R.string.setting_clear_pay_sub_info_ok);
                    }
                }
            } else if (
                requestCode == RQ_TABLE_MGR_MODE
                && resultCode == RESULT_OK) {
                // A missing "position" extra defaults to 0, giving the mode labeled
                // table_mgr_mode_jiulou.
                int position = data.getIntExtra("position", 0);

                application.getConfig().setTableManagerMode(position);

                // Relabels from the value just stored, e.g. position 2 shows
                // table_mgr_mode_kuaican_nopic.
                updateTableMgrMode();
            }
        }
    }
}

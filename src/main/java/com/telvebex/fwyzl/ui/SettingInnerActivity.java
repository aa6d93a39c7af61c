/*
 * Reduced settings screen that binds a subset of the setting items and leaves their filling and
 * click handling to the base steps. Its own code only shows the dog number without attaching a
 * handler, and it saves the config on both the back key and the toolbar arrow, as the main
 * settings screen does.
 */
package com.telvebex.fwyzl.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v7.widget.Toolbar;
import android.view.View;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.ui.custom.CusSettingItem;
import com.telvebex.fwyzl.ui.share.SettingBaseActivity;

/**
 * 内部配置信息
 */
public class SettingInnerActivity extends SettingBaseActivity {
    /**
     * The cast requires an Activity context; the result returns to that activity under
     * requestCode.
     */
    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, SettingInnerActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    //实现获取intent中传递的参数信息
    protected void initIntent() {
        getIntent();

    }

    //按返回键回调
    @Override
    protected boolean onBackTap() {
        // The config is written before leaving, matching the toolbar handler below.
        saveConfig();

        return false;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_inner);

        initIntent();
        Toolbar toolbar = initNavBackToolbar(null);

        //主动点返回按钮也需要自动保存一次数据
        toolbar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveConfig();
            }
        });


        // Lookups must come before initVal and initAction, which use these items.
        settingDeviceType = (CusSettingItem) findViewById(R.id.settingDeviceType);
        settingPrintMode = (CusSettingItem) findViewById(R.id.settingPrintMode);
        settingNetPrintName = (CusSettingItem) findViewById(R.id.settingNetPrintName);
        settingDogNo = (CusSettingItem) findViewById(R.id.settingDogNo);
        settingPayType = (CusSettingItem) findViewById(R.id.settingPayType);
        settingDownFoodPic = (CusSettingItem) findViewById(R.id.settingDownFoodPic);
        settingOrderPackPrint = (CusSettingItem) findViewById(R.id.settingOrderPackPrint);

        initVal();
        initAction();
    }

    private void initAction() {
        initActionBase();
    }

    private void initVal() {
        // Unlike the main screen, the dog number is shown raw with no empty_txt fallback, so a
        // null value reaches setContent unchanged.
        settingDogNo.setContent(
            application.getConfig().getDogNo()
        );


        initValBase();
    }
}

/*
 * A smaller settings screen that shows DogNo along with the rows common to SettingBaseActivity,
 * and saves through the base class when the user leaves by the back key or the toolbar.
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.SettingBaseActivity;

public class SettingInnerActivity extends SettingBaseActivity {
    private void applyDogNo() {
        // DogNo is shown as stored, without the account_empty fallback that SettingActivity uses.
        dogNoView.setContent(getAppConfig().DogNo);
        refreshCommonViews();
    }

    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, SettingInnerActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected boolean isBackAllowed() {
        // Returning false leaves the closing to saveAndExit.
        saveAndExit();

        return false;
    }

    protected void initIntent() {
        getIntent();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_inner_activity);
        // Must run before applyDogNo, which writes to dogNoView.
        bindUI();
        initIntent();
        setupToolbar(null).setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                saveAndExit();
            }
        });

        applyDogNo();
    }
}

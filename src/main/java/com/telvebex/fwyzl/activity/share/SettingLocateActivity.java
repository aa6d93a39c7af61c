/*
 * Lists the stored locate categories and replaces them with a fresh copy from the server. onCreate
 * reads two launch flags, builds the DAO, the presenter and a multi-choice adapter, shows the
 * stored rows, and downloads at once if syncOnStart is set. syncLocateInfo shows the loading
 * indicator and asks the presenter for the list of this device's DogNo. The callback runs on the
 * UI thread and either reports the error or rewrites the table, refreshes the list and, with
 * finishAfterSync, returns RESULT_OK.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.ListView;

import com.telvebex.core.domain.NameBoolValuePair;
import com.telvebex.core.domain.PosLocateInfo;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.model.LocateInfo;

import java.util.ArrayList;
import java.util.List;

import app.db.LocateInfoDao;
import app.pos.mvp.PosLocateCallback;
import app.pos.mvp.PosLocateView;
import app.taste.LocateInfoPresenter;
import ui.MultiChooseAdapter;

/**
 * Shows the categories this POS is located to (checked = hidden from the menus) and downloads
 * them again from the SaaS server into the local table.
 */
public class SettingLocateActivity extends BaseActivity implements PosLocateCallback {
    private boolean syncOnStart;
    private boolean finishAfterSync;
    private LocateInfoDao dao;
    private PosLocateView presenter;
    private MultiChooseAdapter adapter;

    /**
     * syncOnStart downloads as soon as the screen opens; finishAfterSync closes it with RESULT_OK
     * after a successful download.
     */
    public static void actionStartForResult(Context context, int requestCode, boolean syncOnStart, boolean finishAfterSync) {
        Intent intent = new Intent(context, SettingLocateActivity.class);
        intent.putExtra("syncOnStart", syncOnStart);
        intent.putExtra("finishAfterSync", finishAfterSync);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_setting_locate);
        // Both flags default to false, so a plain launch only shows the stored list.
        syncOnStart = getIntent().getBooleanExtra("syncOnStart", false);
        finishAfterSync = getIntent().getBooleanExtra("finishAfterSync", false);
        setupToolbar(getString(R.string.title_setting_locate));

        dao = new LocateInfoDao(application.getDatabase());
        presenter = new LocateInfoPresenter(this, this);
        adapter = new MultiChooseAdapter(this);
        ((ListView) findViewById(R.id.listView)).setAdapter(adapter);
        findViewById(R.id.btn_sync_locate).setOnClickListener(v -> syncLocateInfo());

        // The stored rows are shown before any download, so the screen has data while the request
        // runs.
        showLocateList();
        if (syncOnStart) {
            syncLocateInfo();
        }
    }

    private void showLocateList() {
        List items = new ArrayList();
        for (LocateInfo li : dao.getList()) {
            // Only Status 1 shows as checked; every other value shows unchecked.
            items.add(new NameBoolValuePair(li.Name, li.Status == 1));
        }
        adapter.updateDataSource(items);
    }

    private void syncLocateInfo() {
        showLoading();
        presenter.getPosLocateInfo(getAppConfig().DogNo);
    }

    @Override
    public void getPosLocateInfoCallback(boolean flag, String message, PosLocateInfo posLocateInfo) {
        // The presenter may answer off the UI thread, and the DAO and adapter work below is done
        // on it.
        runOnUiThread(() -> {
            if (!flag) {
                // On failure the stored rows are left untouched and the message is shown while
                // loading closes.
                hideLoading(message);
                return;
            }
            // The server list replaces the stored one as a whole.
            dao.deleteAll();
            if (posLocateInfo != null && posLocateInfo.LocateList != null) {
                dao.addList(posLocateInfo.LocateList);
            }
            hideLoading();
            showLocateList();
            if (finishAfterSync) {
                // RESULT_OK is set only after a successful download.
                setResult(Activity.RESULT_OK);
                finish();
            }
        });
    }

    @Override
    protected void onDestroy() {
        // Pending presenter work is stopped before the activity goes away.
        presenter.onDestroy();
        super.onDestroy();
    }
}

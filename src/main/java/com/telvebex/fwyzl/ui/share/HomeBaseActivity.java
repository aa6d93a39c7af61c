/*
 * Hosts the home screen's side drawer menu, resends a saved payment result left over from an
 * earlier failure, and runs the in-app update flow. listNavMenu has to be assigned before
 * setupNavMenu runs, because setupNavMenu uses it without looking it up; setupNavMenu then builds
 * the header, the adapter and the fixed item objects. buildNavMenu picks which of those items
 * appear and runs again whenever the drawer opens or a new version is reported. UpdateEvent stores
 * updateInfo, and the confirm dialog comes back through onActivityResult to a permission check and
 * then the APK download. Avatar picking and the failed-payment dialog also come back through
 * onActivityResult by request code.
 */
package com.telvebex.fwyzl.ui.share;

import android.Manifest;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.support.v4.widget.DrawerLayout;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.RotateAnimation;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.FileAsyncHttpResponseHandler;
import com.telvebex.core.command.ServerResult;
import com.telvebex.core.domain.UpdateInfo;
import com.telvebex.core.net.HttpHelper;
import com.telvebex.core.net.PosServerHelper;
import com.telvebex.core.utils.CommonUtil;
import com.telvebex.core.utils.PicPicker;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.bll.FWYZLUpdater;
import com.telvebex.fwyzl.bll.handler.PermissonHandler;
import com.telvebex.fwyzl.dal.DataPersistenceHelper;
import com.telvebex.fwyzl.entity.PaySubmitInfo;
import com.telvebex.fwyzl.event.UpdateEvent;
import com.telvebex.fwyzl.ui.AboutActivity;
import com.telvebex.fwyzl.ui.MenuActivity;
import com.telvebex.fwyzl.ui.MenuSimpleActivity;
import com.telvebex.fwyzl.ui.SettingInnerActivity;
import com.telvebex.fwyzl.ui.lakala.RefundLakalaActivity;

import cz.msebera.android.httpclient.Header;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class HomeBaseActivity extends BaseActivity {

    /**
     * Request codes that onActivityResult switches on; 10 and 11 are the same values passed as
     * literals to startToCheckPermission in tryBeginUpdate and trySetAvatar.
     */
    protected final static int RQ_EXTERNAL_STORAGE_REQ_CODE = 10;
    protected final static int RQ_READ_EXTERNAL_STORAGE = 11;
    protected final static int RQ_MenuActivity = 110;
    protected final static int RQ_MenuSimpleActivity = 111;
    protected final static int RQ_UpdateConfirm = 112;
    protected final static int RQ_SettingInnerActivity = 113;
    protected final static int RQ_SetAvatar = 124;
    protected final static int RQ_Box_SubmitPayInfoFailed = 125;

    /**
     * Set only by showLeftNav and hideLeftNav, not read back from drawerLayout.
     */
    protected boolean isShowLefNav;
    protected ListView listNavMenu;
    private DrawerLayout drawerLayout;
    private SimpleDraweeView imgAvatar;

    private HomeNavAdapter homeNavAdapter;
    private HomeNavMenuItem navMenuItemMenu;
    private HomeNavMenuItem navMenuItemSimpleMenu;
    private HomeNavMenuItem navMenuItemGeneral;
    private HomeNavMenuItem navMenuItemUpdate;
    private HomeNavMenuItem navMenuItemAbout;
    private HomeNavMenuItem navMenuItemLogout;
    private HomeNavMenuItem navMenuItemLakalaRefund;

    /**
     * Stays null until an UpdateEvent reports an installable APK; while it is null, tapping the
     * update item starts a version check instead of opening the dialog.
     */
    private UpdateInfo updateInfo;
    /**
     * True only between a user tap on the update item and the dialog result, so an UpdateEvent
     * shows the dialog or the "no new version" toast only when the user asked for it.
     */
    private boolean showUpdateConfirm;
    private ImageView imgRightTop;
    private RotateAnimation imgRightTopAnimate;

    /**
     * Returns true as soon as a saved payment record exists and its resend has started; the
     * outcome arrives later through message boxes, so true does not mean the resend succeeded.
     */
    protected boolean checkHasFailedPaySubmitInfo() {
        boolean result = false;
        PaySubmitInfo paySubmitInfo = DataPersistenceHelper.restorePaySubmitInfo(HomeBaseActivity.this);
        if (!paySubmitInfo.isEmpty()) {
            result = true;
            submitPaySuccess(paySubmitInfo);
        }
        return result;
    }

    /**
     * The saved record is removed only when the server reports success, so any failure keeps it
     * for the next check. Every failure box uses RQ_Box_SubmitPayInfoFailed, which
     * onActivityResult turns into exitToLogin.
     */
    private void submitPaySuccess(PaySubmitInfo paySubmitInfo) {
        if (application.getConfig().isKuaiCanMode()) {
            String pack = paySubmitInfo.getKuaiCanInfo();
            showLoading(R.string.sending_order_list, false);
            PosServerHelper.sendPosServerCommand(this, pack, new AsyncHttpResponseHandler() {
                @Override
                public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                    hideLoading();
                    ServerResult serverResult = ServerResult.parseResult(responseBody);
                    if (serverResult.isSuccess()) {
                        DataPersistenceHelper.removePaySubmitInfo(HomeBaseActivity.this);
                        String errMsg = serverResult.getReturnMsg();
                        // A successful reply whose message contains this fixed phrase is shown as
                        // that message instead of the standard success box, but the record has
                        // already been removed.
                        if (errMsg.contains("因沽清未成功品项")) {
                            showMessageBox(errMsg, false, false, 0, 0);
                        } else {
                            showMessageBox(R.string.report_pay_finish_success, true, true, 5);
                        }
                    } else {
                        showMessageBox(getString(R.string.report_pay_finish_failed2)
                                + "(" + serverResult.getReturnMsg() + ")", false, false, 0, RQ_Box_SubmitPayInfoFailed);
                    }
                }

                @Override
                public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                    hideLoading();
                    showMessageBox(R.string.order_submit_error, false, false, 0, RQ_Box_SubmitPayInfoFailed);
                }
            });
        } else {
            showLoading(R.string.submit_last_pay_success_info_loading, false);
            // In this mode the same stored kuaiCan field is read as a flag, true only when it
            // equals "Y" exactly, and it is passed along with every saved payment field and the
            // printer settings from config.
            application.getTableManager().sendSavedPayInfoToClient(this,
                    paySubmitInfo.getAccount(),
                    paySubmitInfo.getPassword(),
                    paySubmitInfo.getDogNo(),
                    paySubmitInfo.getDogPwd(),
                    paySubmitInfo.getDeskNo(),
                    paySubmitInfo.getPayNo(),
                    paySubmitInfo.getPayAmt(),
                    paySubmitInfo.getPayCardNo(),
                    paySubmitInfo.getOutFlowNo(),
                    application.getConfig().getNetPrinterName(),
                    paySubmitInfo.getUniqueFlowNo(),
                    application.getConfig().useLocalPrinter(),
                    "Y".equals(paySubmitInfo.getKuaiCanInfo()),
                    new AsyncHttpResponseHandler() {
                        @Override
                        public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                            hideLoading();
                            ServerResult serverResult = ServerResult.parseResult(responseBody);
                            if (serverResult.isSuccess()) {
                                DataPersistenceHelper.removePaySubmitInfo(HomeBaseActivity.this);
                                showMessageBox(R.string.report_pay_finish_success, true, true, 5);
                            } else {
                                showMessageBox(getString(R.string.report_pay_finish_failed2)
                                        + "(" + serverResult.getReturnMsg() + ")", false, false, 0, RQ_Box_SubmitPayInfoFailed);
                            }
                        }

                        @Override
                        public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                            hideLoading();
                            // A transport failure is handled like a server rejection, so it also
                            // ends at the login screen.
                            showMessageBox(R.string.report_pay_finish_failed2, false, false, 0, RQ_Box_SubmitPayInfoFailed);
                        }
                    });
        }
    }

    /**
     * Hook for subclasses, called after the drawer closes for items that navigate; the update and
     * logout branches return before reaching it.
     */
    protected void onLeftNavMenuItemClickListener(AdapterView<?> parent, View view, int position, long id) {
    }

    protected void setupNavMenu() {
        drawerLayout = (DrawerLayout) findViewById(R.id.drawer_layout);

        LayoutInflater layoutInflater = LayoutInflater.from(this);
        // The header is inflated against listNavMenu for its layout params without attaching, and
        // added before setAdapter as older ListView versions require; it takes position 0, so rows
        // are matched by tag instead of by position.
        View headerNavMenu = layoutInflater.inflate(R.layout.header_home_nav_menu, listNavMenu, false);
        listNavMenu.addHeaderView(headerNavMenu);

        homeNavAdapter = new HomeNavAdapter(this);
        listNavMenu.setAdapter(homeNavAdapter);
        setupNavMenuItem();

        imgAvatar = (SimpleDraweeView) findViewById(R.id.imgAvatar);
        imgAvatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent();
                intent.setType("image/*");
                intent.setAction(Intent.ACTION_GET_CONTENT);
                startActivityForResult(intent, RQ_SetAvatar);
            }
        });
        // Any exception from building or loading the stored avatar path is swallowed, so the
        // header still shows if the file is missing.
        try {
            imgAvatar.setImageURI(Uri.fromFile(new File(StringUtil.notNullString(application.getConfig().getAvatarUri()))));
        } catch (Exception e) {

        }

        TextView tvAccount = (TextView) findViewById(R.id.tvAccount);
        TextView tvVersion = (TextView) findViewById(R.id.tvVersion);

        // Falls back to a placeholder string when the display name is null.
        tvAccount.setText(StringUtil.notNullString(application.getLoginUser().getDisplayName(), getString(R.string.account_hold_place)));
        tvVersion.setText("v" + CommonUtil.getVersionName(this));
    }

    /**
     * These item objects are created once and compared by reference in the click handler, so
     * buildNavMenu must add these same instances; updateNewVersionUI replaces navMenuItemUpdate
     * and rebuilds so the field and the listed item stay the same object.
     */
    private void setupNavMenuItem() {
        navMenuItemMenu = new HomeNavMenuItem(R.drawable.ic_order_black_24dp, getString(R.string.menu));
        navMenuItemSimpleMenu = new HomeNavMenuItem(R.drawable.iconfont_seach, getString(R.string.menu_simple));
        navMenuItemLakalaRefund = new HomeNavMenuItem(R.drawable.refund, getString(R.string.menu_lakala));
        navMenuItemGeneral = new HomeNavMenuItem(R.drawable.iconfont_shezhi, getString(R.string.general));
        navMenuItemUpdate = new HomeNavMenuItem(R.drawable.iconfont_iconmoban210, getString(R.string.check_version));
        navMenuItemAbout = new HomeNavMenuItem(R.drawable.iconfont_about, getString(R.string.about));
        navMenuItemLogout = new HomeNavMenuItem(R.drawable.icondengchu01, getString(R.string.logout));

        listNavMenu.setOnItemClickListener(new ListView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tag holds the HomeNavMenuItem, because HomeNavAdapter.getView tags each row
                // with its item.
                if (view.getTag() == navMenuItemMenu) {
                    // Clearing the current table, unlocking and emptying the table number makes
                    // the menu open with no table selected.
                    application.getTableManager().setCurrTableInfo(null);
                    application.getOrderPackManager().setIsLockTable(false);
                    application.getOrderPackManager().setTableNo(StringUtil.emptyString());
                    MenuActivity.actionStartForResult(HomeBaseActivity.this, RQ_MenuActivity);
                } else if (view.getTag() == navMenuItemSimpleMenu) {
                    application.getTableManager().setCurrTableInfo(null);
                    application.getOrderPackManager().setIsLockTable(false);
                    application.getOrderPackManager().setTableNo(StringUtil.emptyString());
                    MenuSimpleActivity.actionStartForResult(HomeBaseActivity.this, RQ_MenuSimpleActivity);
                } else if (view.getTag() == navMenuItemLakalaRefund) {
                    RefundLakalaActivity.actionStartForResult(HomeBaseActivity.this, 0);
                } else if (view.getTag() == navMenuItemGeneral) {
                    SettingInnerActivity.actionStartForResult(HomeBaseActivity.this, RQ_SettingInnerActivity);
                } else if (view.getTag() == navMenuItemUpdate) {
                    // The first tap with no cached info only starts a check and leaves the result
                    // to onEventMainThread; later taps open the dialog directly. Both paths return
                    // early, so the drawer stays open.
                    if (updateInfo == null) {
                        showUpdateConfirm = true;
                        FWYZLUpdater.checkNewVersion(HomeBaseActivity.this);
                        return;
                    } else {
                        showUpdateConfirm();
                        return;
                    }
                } else if (view.getTag() == navMenuItemAbout) {
                    AboutActivity.actionStartForResult(HomeBaseActivity.this, 0);
                } else if (view.getTag() == navMenuItemLogout) {
                    application.logout();
                    return;
                }

                hideLeftNav();
                onLeftNavMenuItemClickListener(parent, view, position, id);
            }
        });
    }

    /**
     * The full menu is left out in kuaiCan mode, and the refund item is added only on Lakala
     * devices. For example, kuaiCan mode on a Lakala device gives six items: simple menu, refund,
     * general, update, about, logout. A new list is built each time, so a replaced update item is
     * picked up.
     */
    protected void buildNavMenu() {
        List<HomeNavMenuItem> arrMenu = new ArrayList<>();
        if (!application.getConfig().isKuaiCanMode()) {
            arrMenu.add(navMenuItemMenu);
        }
        arrMenu.add(navMenuItemSimpleMenu);
        if (application.getConfig().isLakalaDevice()) {
            arrMenu.add(navMenuItemLakalaRefund);
        }
        arrMenu.add(navMenuItemGeneral);
        arrMenu.add(navMenuItemUpdate);
        arrMenu.add(navMenuItemAbout);
        arrMenu.add(navMenuItemLogout);

        homeNavAdapter.setMenuItems(arrMenu);
        homeNavAdapter.notifyDataSetChanged();
    }

    protected void showLeftNav() {
        // The list is rebuilt before opening so that changes to the mode or device config show up
        // in the drawer.
        buildNavMenu();

        isShowLefNav = true;
        drawerLayout.openDrawer(Gravity.START);
    }

    protected void hideLeftNav() {
        isShowLefNav = false;
        drawerLayout.closeDrawers();
    }

    public void onEventMainThread(UpdateEvent event) {
        // updateInfo is replaced only when an installable APK exists; otherwise any earlier value
        // is kept.
        if (event.getUpdateInfo().hasUpdateApk(this)) {
            this.updateInfo = event.getUpdateInfo();
            updateNewVersionUI();
            if (showUpdateConfirm) {
                showUpdateConfirm();
            }
        } else {
            if (showUpdateConfirm) {
                showShortToast(R.string.no_new_version);
            }
        }
    }

    /**
     * Swaps in a red-icon update item labelled with the version, then rebuilds the list so the
     * drawer shows it.
     */
    private void updateNewVersionUI() {
        navMenuItemUpdate = new HomeNavMenuItem(R.drawable.iconfont_iconmoban210_red,
                getString(R.string.new_version) + "(" + this.updateInfo.getVersion() + ")");
        buildNavMenu();
    }

    private void showUpdateConfirm() {
        // The message is the version label, a blank line, then the release notes; the answer comes
        // back through onActivityResult with RQ_UpdateConfirm.
        String msg = getString(R.string.new_version) + "(" + this.updateInfo.getVersion() + ")";
        msg += "\r\n";
        msg += "\r\n";
        msg = msg + updateInfo.getMsg();

        showConfirm(msg, getString(R.string.update_cancel), getString(R.string.update_now), RQ_UpdateConfirm);
    }

    private void tryBeginUpdate() {
        // 10 equals RQ_EXTERNAL_STORAGE_REQ_CODE. The download starts only once write permission
        // is granted, and a refusal shows a failure box.
        startToCheckPermission(Manifest.permission.WRITE_EXTERNAL_STORAGE, 10, new PermissonHandler() {
            @Override
            public void onRefuseBefore() {
            }

            @Override
            public void onSuccess() {
                startUpdate();
            }

            @Override
            public void onRefuse() {
                showMessageBox(getString(R.string.update_downloading_failed) + "(" + getString(R.string.no_access_permission) + ")", true);
            }
        });
    }

    private void startUpdate() {
        if (this.updateInfo != null) {
            // Only the mobile config downloads the APK itself; other configs get a toast that
            // points to the store instead.
            if (application.getConfig().isMobile()) {
                String sdpath = Environment.getExternalStorageDirectory().getPath() + "/temp/";
                File sdfile = new File(sdpath);
                sdfile.mkdir();
                String saveFile = sdpath + this.updateInfo.getName() + ".apk";
                // The APK name comes from the update info, so the save path is resolved and
                // rejected if it falls outside the temp folder; for example, a name of "../x"
                // resolves to the storage root and stops the download.
                if (!isInsideFolder(sdfile, new File(saveFile))) {
                    showShortToast(R.string.update_downloading_failed);
                    return;
                }
                showLoading(R.string.update_downloading, false);
                HttpHelper.downloadFile(this, this.updateInfo.getUrl(), new FileAsyncHttpResponseHandler(new File(saveFile), false) {
                    @Override
                    public void onSuccess(int statusCode, Header[] headers, File file) {
                        hideLoading(R.string.update_downloading_success);
                        CommonUtil.installApk(saveFile, HomeBaseActivity.this);
                    }

                    @Override
                    public void onFailure(int statusCode, Header[] headers, Throwable throwable, File file) {
                        hideLoading(R.string.update_downloading_failed, 2000L);
                    }

                    @Override
                    public final void onProgress(long currentBytes, long totalBytes) {
                        // For example, 512 of 2048 bytes gives 25 and shows "(25%)"; a total of
                        // zero or less shows 0, and the width of 2 pads single digits, as in "
                        // 5%".
                        setLoadingMessage(getString(R.string.update_downloading) + String.format("(%2.0f%%)", totalBytes > 0 ? (currentBytes * 1.0 / totalBytes) * 100 : 0));
                    }
                });
            } else {
                showShortToast(R.string.update_in_store);
            }
        } else {
            showShortToast(R.string.update_downloading_failed);
        }
    }

    private static boolean isInsideFolder(File folder, File file) {
        try {
            // The trailing separator keeps a sibling such as "temp2" from matching "temp". The
            // folder itself does not match either, and a failure to resolve either path counts as
            // outside.
            String base = folder.getCanonicalPath() + File.separator;
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    private void trySetAvatar(final Uri uri) {
        // 11 equals RQ_READ_EXTERNAL_STORAGE. The content URI is resolved to a file path only
        // after read permission is granted, and a refusal leaves the avatar unchanged with no
        // message.
        startToCheckPermission(Manifest.permission.READ_EXTERNAL_STORAGE, 11, new PermissonHandler() {
            @Override
            public void onRefuseBefore() {
            }

            @Override
            public void onSuccess() {
                try {
                    String avatarUri = PicPicker.getPath(HomeBaseActivity.this, uri);
                    application.getConfig().setAvatarUri(avatarUri);
                    // The path is stored both in the live config and in persistent storage, so
                    // setupNavMenu reloads it on later launches; any failure on the way is
                    // swallowed.
                    DataPersistenceHelper.saveAvatarFilePath(HomeBaseActivity.this, avatarUri);
                    imgAvatar.setImageURI(Uri.fromFile(new File(StringUtil.notNullString(avatarUri))));
                } catch (Exception e) {

                }
            }

            @Override
            public void onRefuse() {
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == RQ_MenuActivity) {

        } else if (requestCode == RQ_MenuSimpleActivity) {

        } else if (requestCode == RQ_UpdateConfirm) {
            // The flag is cleared whatever button was pressed, so later background update events
            // do not open the dialog again; only RESULT_OK closes the drawer and continues to the
            // permission check.
            showUpdateConfirm = false;
            if (resultCode == RESULT_OK) {
                hideLeftNav();
                tryBeginUpdate();
            }
        } else if (requestCode == RQ_SetAvatar) {
            if (resultCode == RESULT_OK) {
                Uri uri = data.getData();
                trySetAvatar(uri);
            }
        } else if (requestCode == RQ_SettingInnerActivity) {

        } else if (requestCode == RQ_Box_SubmitPayInfoFailed) {
            // Any result from the failed-payment box, whichever button closed it, sends the app
            // back to login.
            application.exitToLogin();
        }
    }


}

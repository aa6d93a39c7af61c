/*
 * Robolectric tests of the login, home drawer, settings and statistics screens, checking what they
 * start, what they show and what they persist. loginHome() logs in and then builds a fresh home
 * screen, and the drawer helpers return the intent the home screen started. startNext() builds the
 * screen named in the latest started intent, and handBack() returns its result by matching that
 * intent. Persisted settings are read back from storage by stored(), not from the in-memory
 * config, so the assertions see what would survive a restart.
 */
package com.telvebex.fwyzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;

import com.telvebex.commonandroidlib.widget.TitleTextView;
import com.telvebex.core.component.TitleEditText;
import com.telvebex.core.domain.MenuClientSetting;
import com.telvebex.fwyzl.activity.AboutActivity;
import com.telvebex.fwyzl.activity.HomeActivity;
import com.telvebex.fwyzl.activity.LoginActivity;
import com.telvebex.fwyzl.activity.OrderPayFlowActivity;
import com.telvebex.fwyzl.activity.SaasMcActivity;
import com.telvebex.fwyzl.activity.SettingActivity;
import com.telvebex.fwyzl.activity.SettingInnerActivity;
import com.telvebex.fwyzl.activity.share.PopSendToClientFailedActivity;
import com.telvebex.fwyzl.activity.share.SettingLocateActivity;
import com.telvebex.fwyzl.config.AppConfig;
import com.telvebex.fwyzl.config.AppConfigStorageNew;
import com.telvebex.fwyzl.model.SendOrderPackFlow;
import com.telvebex.fwyzl.view.widget.CusClearEditText;
import com.telvebex.fwyzl.view.widget.CusClearPasswordEditText;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;

import app.db.LocateInfoDao;
import app.pay.PayFlowManager;
import app.taste.ClientSettingPresenter;
import bridge.JsBridge;
import menu.MenuItem;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    private FWYZLApplication app;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        // Each test gets the application Robolectric created for it, whose config the tests change
        // directly.
        app = (FWYZLApplication) RuntimeEnvironment.getApplication();
        // The device chosen in the settings (the iPos build offers only iPos); login refuses an unknown one.
        FWYZLApplication.getAppConfig().DeviceType = 4;
    }

    @Test
    public void drawerShowsTheUserAndOpensEachScreen() throws Exception {
        HomeActivity home = loginHome("0000", "0000");
        // The drawer's first header view shows the logged-in user's name and account.
        View header = shadowOf((ListView) home.findViewById(R.id.menu_list)).getHeaderViews().get(0);
        assertEquals("Manager(0000)", ((TextView) header.findViewById(R.id.menu_header_order_date)).getText().toString());

        openDrawer(home);
        Object[][] items = {{R.string.xtsz, SettingInnerActivity.class}, {R.string.gywm, AboutActivity.class},
                {R.string.xtfx, SaasMcActivity.class}, {R.string.dfskbsddtsdzd, OrderPayFlowActivity.class}};
        for (Object[] item : items) {
            // Each drawer entry is clicked and the class of the intent it started is compared with
            // the expected screen.
            assertEquals(((Class<?>) item[1]).getName(), clickDrawer(home, (Integer) item[0]).getComponent().getClassName());
        }
        clickDrawer(home, R.string.jcgx);
        TestSupport.waitFor(() -> home.getString(R.string.ndbbjgxhzxzbbbsb).equals(ShadowToast.getTextOfLatestToast()));

        Activity about = Robolectric.buildActivity(AboutActivity.class).setup().get();
        // The version text is built from the build config as "v", the version name and the version
        // code in parentheses.
        assertEquals("v" + BuildConfig.VERSION_NAME + " (" + BuildConfig.VERSION_CODE + ")", ((TextView) about.findViewById(R.id.about_version)).getText().toString());

        // Without this permission the avatar pick may not start; the picked file is then handed
        // back as if the system picker returned it.
        shadowOf(app).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        File avatar = new File(app.getFilesDir(), "me.png");
        header.findViewById(R.id.menu_header_avatar).performClick();
        shadowOf(home).receiveResult(shadowOf(home).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(Uri.fromFile(avatar)));
        // The picked file's path is what the stored config keeps as the avatar.
        assertEquals(avatar.getPath(), stored().AvatarUri);
    }

    @Test
    public void failedSubmissionOpensItsPageOnTheHomeScreen() throws Exception {
        SendOrderPackFlow flow = new SendOrderPackFlow();
        flow.dogNo = "900001";
        flow.flowNo = "F1";
        // A submission stored before login is what makes the home screen start the
        // failed-submission page.
        assertTrue(PayFlowManager.getDefaultManager().saveSubmitInfo(app.getDatabase(), flow));
        HomeActivity home = loginHome("0000", "0000");
        assertTrue(started(home).contains(PopSendToClientFailedActivity.class.getName()));
    }

    @Test
    public void settingsAreSavedAndStillThereAfterRestart() throws Exception {
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        ListView devices = choose(settings, R.id.txt_device_type, null);
        // choose() with null text only opens the list, which holds one device type here, and picks
        // nothing.
        assertEquals(1, devices.getAdapter().getCount());
        choose(settings, R.id.txt_device_type, settings.getString(R.string.note_device_ipos));
        choose(settings, R.id.txt_print_mode, settings.getString(R.string.note_use_net_printer));
        choose(settings, R.id.txt_order_pack_print, settings.getString(R.string.note_print_data_for_table_bill));
        ((TitleEditText) settings.findViewById(R.id.edit_print_bill_count)).setText("3");

        back(settings);
        assertFalse(settings.isFinishing());
        // Leaving with net printing chosen and no printer address is refused: the screen stays and
        // names the missing address setting.
        assertEquals(settings.getString(R.string.note_ip_setting_for_net_printer), shown(settings));

        settings.findViewById(R.id.txt_net_printer).performClick();
        type(settings, "127.0.0.1");
        back(settings);
        // With the address typed, a second back press is accepted and the screen finishes.
        assertTrue(settings.isFinishing());

        AppConfig saved = stored();
        assertEquals(4, saved.DeviceType);
        // Choosing the net-printer option is stored as PrintMode 1.
        assertEquals(1, saved.PrintMode);
        assertEquals("127.0.0.1", saved.NetPrinterName);
        assertEquals("Y", saved.OrderPackPrint);
        assertEquals(3, saved.PrtBillCount);
    }

    @Test
    public void theSaasBuildTakesTheStoreAccountAndWarehouse() throws Exception {
        org.robolectric.android.controller.ActivityController<SettingActivity> controller = Robolectric.buildActivity(SettingActivity.class);
        // Sets BaseActivity's private retainState field before setup(), so onCreate already sees
        // it true.
        java.lang.reflect.Field saas = com.telvebex.fwyzl.activity.share.BaseActivity.class.getDeclaredField("retainState");
        saas.setAccessible(true);
        saas.set(controller.get(), true);
        SettingActivity settings = controller.setup().get();
        settings.findViewById(R.id.txt_dogno).performClick();
        Activity input = startNext(settings);
        ((CusClearEditText) input.findViewById(R.id.editTAccount)).editor().setText("9001");
        ((CusClearEditText) input.findViewById(R.id.editWarehouse)).editor().setText("A01");
        back(input);
        handBack(settings, input);
        back(settings);
        // The account and the warehouse are stored joined by a dash, 9001 and A01 giving
        // "9001-A01".
        assertEquals("9001-A01", stored().DogNo);
    }

    @Test
    public void refusedMasterPasswordFromSettingsStopsTheLogin() throws Exception {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        login.findViewById(R.id.button_setting).performClick();
        SettingActivity settings = (SettingActivity) startNext(login);
        settings.findViewById(R.id.item_password).performClick();
        type(settings, "wrong");
        // The row shows the masking string rather than the typed password.
        assertEquals(settings.getString(R.string.password_char), ((TitleTextView) settings.findViewById(R.id.item_password)).getContentTextView().getText().toString());
        back(settings);
        assertEquals("wrong", stored().DogPwd);

        ((EditText) login.findViewById(R.id.edit_text_account)).setText("0000");
        ((EditText) login.findViewById(R.id.edit_text_password)).setText("0000");
        login.findViewById(R.id.button_login).performClick();
        // The login screen shows the refusal in its progress dialog, so the wait polls that
        // dialog's message.
        TestSupport.waitFor(() -> dialogText().contains("Wrong store password"));
        // started() drains the queue of started screens, so HomeActivity must be absent from all
        // of them.
        assertTrue(started(login).stream().noneMatch(HomeActivity.class.getName()::equals));
    }

    @Test
    public void clientSettingsComeFromTheServer() throws Exception {
        List<MenuClientSetting> got = new ArrayList<>();
        ClientSettingPresenter presenter = new ClientSettingPresenter(app, (ok, msg, isSaas, type, setting, mark) -> got.add(setting));
        presenter.getClientSetting(false, "900001");
        // The same presenter is asked once each way, with the flag false and a plain store number,
        // then true and a joined account-warehouse number; the callback adds one setting per
        // answer.
        presenter.getClientSetting(true, "9001-A01");
        TestSupport.waitFor(() -> got.size() == 2);
        for (MenuClientSetting setting : got) {
            assertEquals(2, setting.PrtBillCount);
            assertTrue(setting.isWxAliChannel());
        }
    }

    @Test
    public void locatedCategoriesAreDownloadedAndKept() throws Exception {
        FWYZLApplication.getAppConfig().DogNo = "9001-A01";
        SettingActivity settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
        settings.setupSettingLocate();
        SettingLocateActivity locate = (SettingLocateActivity) startNext(settings);
        locate.findViewById(R.id.btn_sync_locate).performClick();
        ListView list = locate.findViewById(R.id.listView);
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 1);
        // The downloaded category is also written to the local database, read back here through
        // its DAO.
        assertEquals("Seafood", new LocateInfoDao(app.getDatabase()).getList(1, 2).get(0).Name);
    }

    @Test
    public void statisticsPageIsServedAndTakesTheTokenFromThePage() throws Exception {
        SaasMcActivity page = openStatistics("0000");
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.endsWith("/WaiterFwyzlAppStatistical.html"));
        try (InputStream in = new URL(url).openStream()) {
            // The page is fetched over the network from the loaded URL, so this checks the served
            // content, not only the address.
            assertTrue(new String(in.readAllBytes(), StandardCharsets.UTF_8).contains("Stub Bistro"));
        }
        ((JsBridge) shadowOf(web).getJavascriptInterface("JsBridge")).saveToken("tk42");
        TestSupport.waitFor(() -> String.valueOf(CookieManager.getInstance().getCookie(url)).contains("mcToken=tk42"));
    }

    @Test
    public void statisticsPageGoesOverHttpsAndLinksToOtherSitesStayOut() throws Exception {
        SaasMcActivity page = openStatistics("0000");
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
        String url = shadowOf(web).getLastLoadedUrl();
        assertTrue(url, url.startsWith("https://"));
        // A link to another host must leave the last loaded URL unchanged.
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, "https://elsewhere.example/page.html");
        assertEquals(url, shadowOf(web).getLastLoadedUrl());
        // A page on the same server, reached by changing only the file name, must load.
        String own = url.replace("WaiterFwyzlAppStatistical.html", "WaiterOrderDashboardForApp.html");
        shadowOf(web).getWebViewClient().shouldOverrideUrlLoading(web, own);
        assertEquals(own, shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void statisticsAreRefusedWithoutTheReportRight() throws Exception {
        // The 1001 account lacks the report right that 0000 has, so the page is not loaded and a
        // refusal is shown.
        SaasMcActivity page = openStatistics("1001");
        WebView web = (WebView) ((ViewGroup) page.findViewById(R.id.container)).getChildAt(0);
        assertFalse(String.valueOf(shadowOf(web).getLastLoadedUrl()).contains("Statistical"));
        String refusal = page.getString(R.string.auth_no_cashregisterreport);
        assertEquals(refusal, shown(page));
    }

    @Test
    public void exitNeedsTwoPressesWithinASecond() throws Exception {
        HomeActivity home = loginHome("0000", "0000");
        // The first back press only shows the exit hint; the second, sent at once, finishes the
        // screen.
        back(home);
        assertEquals(home.getString(R.string.exit_hit), ShadowToast.getTextOfLatestToast());
        assertFalse(home.isFinishing());
        back(home);
        assertTrue(home.isFinishing());
    }

    @Test
    public void logoutForgetsThePasswordButExitToLoginKeepsIt() throws Exception {
        HomeActivity home = loginHome("0000", "0000");
        app.exitToLogin();
        assertEquals(LoginActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        // Going back to login through the application keeps the stored password.
        assertEquals("0000", stored().Password);

        home = loginHome("0000", "0000");
        openDrawer(home);
        assertEquals(LoginActivity.class.getName(), clickDrawer(home, R.string.tcdl).getComponent().getClassName());
        assertTrue(home.isFinishing());
        // Logging out from the drawer clears both the stored password and the account.
        assertEquals("", stored().Password);
        assertEquals("", stored().Account);
    }

    // ---- helpers

    private HomeActivity loginHome(String user, String pwd) {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        ((EditText) login.findViewById(R.id.edit_text_account)).setText(user);
        ((EditText) login.findViewById(R.id.edit_text_password)).setText(pwd);
        login.findViewById(R.id.button_login).performClick();
        List<String> seen = new ArrayList<>();
        // started() empties the queue each time it runs, so names are gathered across polls and a
        // start seen in an earlier poll is not lost.
        TestSupport.waitFor(() -> {
            seen.addAll(started(login));
            return seen.contains(HomeActivity.class.getName());
        });
        // A new HomeActivity is built from a plain intent instead of the one the login screen
        // started.
        return Robolectric.buildActivity(HomeActivity.class, new Intent(app, HomeActivity.class)).setup().get();
    }

    private static List<String> started(Activity activity) {
        List<String> names = new ArrayList<>();
        // Pops started intents until the queue is empty, so a second call returns only screens
        // started since the first.
        for (Intent i; (i = shadowOf(activity).getNextStartedActivity()) != null; ) {
            names.add(i.getComponent().getClassName());
        }
        return names;
    }

    /** Logs in with the account (its password is the same) and opens the statistics entry of the drawer. */
    private SaasMcActivity openStatistics(String account) {
        HomeActivity home = loginHome(account, account);
        openDrawer(home);
        // The statistics screen is built from the intent the drawer click started, so any extras
        // it carries reach the page.
        return (SaasMcActivity) Robolectric.buildActivity(SaasMcActivity.class, clickDrawer(home, R.string.xtfx)).setup().get();
    }

    private static void openDrawer(HomeActivity home) {
        Toolbar toolbar = home.findViewById(R.id.toolbar);
        // Every ImageButton on the toolbar is clicked, the one whose tap opens the drawer.
        for (int i = 0; i < toolbar.getChildCount(); i++) {
            if (toolbar.getChildAt(i) instanceof ImageButton) {
                toolbar.getChildAt(i).performClick();
            }
        }
    }

    private static Intent clickDrawer(HomeActivity home, int title) {
        ListView list = home.findViewById(R.id.menu_list);
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            Object item = adapter.getItem(i);
            // Entries are matched by the title of the MenuItem the adapter holds, compared with
            // the resolved string.
            if (item instanceof MenuItem && home.getString(title).equals(((MenuItem) item).title)) {
                // The click passes a freshly inflated row and the adapter's own id, as a real tap
                // would.
                list.performItemClick(adapter.getView(i, null, list), i, adapter.getItemId(i));
                TestSupport.waitFor(() -> true);
                // Returns and consumes the intent the entry started, or null if it started
                // nothing.
                return shadowOf(home).getNextStartedActivity();
            }
        }
        // fail() throws, so the null return after it is never reached.
        fail("no drawer item " + home.getString(title));
        return null;
    }

    /** Clicks a settings row, and in the list it opens picks the row showing text (none when null). */
    private static ListView choose(Activity settings, int rowId, String text) throws Exception {
        settings.findViewById(rowId).performClick();
        Activity chooser = startNext(settings);
        ListView list = chooser.findViewById(R.id.listView);
        // With null text the loop does not run, so nothing is picked and nothing is handed back.
        for (int i = 0; text != null && i < list.getAdapter().getCount(); i++) {
            View row = list.getAdapter().getView(i, null, list);
            if (text.equals(((TextView) row).getText().toString())) {
                list.performItemClick(row, i, i);
                // The pick is handed back at once, so the settings screen applies it before the
                // next step.
                handBack(settings, chooser);
            }
        }
        return list;
    }

    /** Types text into the input screen the settings screen opened, leaves it and hands its result back. */
    private static void type(Activity settings, String text) throws Exception {
        Activity input = startNext(settings);
        View box = input.findViewById(R.id.input_value);
        (box instanceof CusClearEditText ? ((CusClearEditText) box).editor() : ((CusClearPasswordEditText) box).editor()).setText(text);
        back(input);
        handBack(settings, input);
    }

    /** Starts the activity the given one asked for last, as the system would. */
    private static Activity startNext(Activity from) throws Exception {
        Intent next = shadowOf(from).getNextStartedActivity();
        assertNotNull(next);
        // The class is loaded from the intent's component name and built with that intent, so its
        // extras reach the new screen.
        return Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
    }

    private static void handBack(Activity opener, Activity opened) {
        // Passing the opened screen's own intent lets Robolectric find the request code it was
        // started with.
        shadowOf(opener).receiveResult(opened.getIntent(), shadowOf(opened).getResultCode(), shadowOf(opened).getResultIntent());
    }

    private static void back(Activity activity) {
        // The key event is sent straight to onKeyDown, so the screen's own back handling decides
        // whether to finish.
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        TestSupport.waitFor(() -> true);
    }

    /** What the screen told the user: a message box it opened, else the latest toast. */
    private static String shown(Activity activity) {
        // This pops the next started intent, so a message box read here is gone for any later
        // check.
        Intent box = shadowOf(activity).getNextStartedActivity();
        return box != null && box.hasExtra("message") ? box.getStringExtra("message") : ShadowToast.getTextOfLatestToast();
    }

    /** The text of the loading box, where the login screen shows a refusal. */
    private static String dialogText() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // Any other dialog gives an empty string, so a wait on its text simply keeps polling.
        return dialog instanceof ProgressDialog ? String.valueOf(shadowOf((ProgressDialog) dialog).getMessage()) : "";
    }

    private AppConfig stored() {
        // Reads the config back from storage, not from the live object, so assertions only pass
        // for values that were actually saved.
        return AppConfigStorageNew.getInstance().restoreConfig(app, AppConfig.class).getData();
    }
}

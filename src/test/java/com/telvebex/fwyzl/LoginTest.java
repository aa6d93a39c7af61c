/*
 * Robolectric tests that drive LoginActivity the way a user would: each test builds the screen,
 * fills the account and password, turns on the remember switch and clicks login. It then checks
 * which activity the screen starts, what the application object holds, or what the update check
 * did to a downloaded package file. setUp writes the shared AppConfig before every test, so a test
 * that needs other settings changes one field after it. Calling app.onCreate() between two start()
 * calls plays a restart of the application, and the second screen shows what the first one
 * persisted.
 */
package com.telvebex.fwyzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Environment;
import android.widget.EditText;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import com.kyleduo.switchbutton.SwitchButton;
import com.telvebex.fwyzl.activity.HomeActivity;
import com.telvebex.fwyzl.activity.LoginActivity;
import com.telvebex.fwyzl.activity.PrivacyPolicyActivity;
import com.telvebex.fwyzl.activity.share.BaseActivity;
import com.telvebex.fwyzl.activity.share.MessageBoxActivity;
import com.telvebex.fwyzl.config.AppConfig;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

import app.update.AppUpdater;
import app.util2.StringUtils;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    /**
     * The Robolectric application cast to FWYZLApplication; the tests read the login user and
     * store info from it.
     */
    private FWYZLApplication app;
    /**
     * Update package path in the app's external Downloads folder; the update tests create it, or
     * wait for it to vanish or reach a given length.
     */
    private File apk;

    @Before
    public void setUp() throws Exception {
        TestSupport.startServer();
        app = (FWYZLApplication) RuntimeEnvironment.getApplication();
        // AppConfig is one shared object held by FWYZLApplication, so values written here reach
        // every activity the test builds.
        AppConfig config = FWYZLApplication.getAppConfig();
        config.DogNo = "900001";
        config.DogPwd = "900001";
        // The device chosen in the settings; login refuses an unknown one.
        config.DeviceType = 4;
        // Marked as read so start() lands on the login form; the privacy test sets it back to
        // false before starting.
        config.ReadPrivacyPolicy = true;
        apk = new File(app.getExternalFilesDir(Environment.DIRECTORY_DOWNLOADS), "fwyzl-iPos.apk");
    }

    @After
    public void tearDown() {
        TestSupport.settle();
    }

    @Test
    public void loginGoesHomeAndTheRememberedAccountSurvivesARestart() {
        // login() turns the remember switch on, and the second half of this test relies on that.
        LoginActivity login = login(start(), "1001", "1001");
        awaitStarted(login, HomeActivity.class);
        assertEquals("Waiter Wang", app.getLoginUser().getName());
        assertEquals("1001", app.getLoginUser().getCashier().CashierId);
        assertEquals("20240601", app.getStoreInfo().getDbVer());

        // Re-running onCreate on the same application plays a restart; the fresh LoginActivity
        // must refill both fields and the switch from what the first login stored.
        app.onCreate();
        LoginActivity again = start();
        assertEquals("1001", text(again, R.id.edit_text_account));
        assertEquals("1001", text(again, R.id.edit_text_password));
        assertTrue(((SwitchButton) again.findViewById(R.id.switch_remember)).isChecked());
    }

    @Test
    public void wrongPasswordShowsTheServersMessageAndStaysOnTheLoginScreen() {
        // The server rejects 1001/9999, and the failure shows up as a MessageBoxActivity that
        // carries the server's text in its "message" extra.
        LoginActivity login = login(start(), "1001", "9999");
        List<Intent> started = awaitStarted(login, MessageBoxActivity.class);
        assertEquals(1, started.size());
        String message = started.get(0).getStringExtra("message");
        assertTrue(message, message.contains("Wrong user name or password"));
        // The login screen stays open and no user name is set on the application.
        assertFalse(login.isFinishing());
        assertNull(app.getLoginUser().getName());
    }

    @Test
    public void saasLoginTakesAWaiterTokenThenGoesHome() throws Exception {
        // Together with retainState set to true below, this DogNo makes the test run the SaaS
        // login.
        FWYZLApplication.getAppConfig().DogNo = "9001-A01";
        ActivityController<LoginActivity> controller = Robolectric.buildActivity(LoginActivity.class);
        // The SaaS build keeps state; this build is the LAN one.
        Field saas = BaseActivity.class.getDeclaredField("retainState");
        // retainState is private to BaseActivity, so it is set by reflection on the activity
        // before setup() runs its onCreate; set after setup, it would come too late for creation.
        saas.setAccessible(true);
        saas.set(controller.get(), true);
        LoginActivity login = login(controller.setup().get(), "2001", "2001");
        awaitStarted(login, HomeActivity.class);
        assertEquals("Cashier Li", app.getLoginUser().getName());
        // Besides going home, a SaaS login must leave a non-blank token on the user.
        assertFalse(StringUtils.isNullOrTrimEmpty(app.getLoginUser().getMcToken()));
    }

    @Test
    public void privacyPolicyIsAskedUntilAcceptedOnce() {
        // With the policy unread, start() must open PrivacyPolicyActivity first; policy() checks
        // that intent and builds the screen from it.
        FWYZLApplication.getAppConfig().ReadPrivacyPolicy = false;
        PrivacyPolicyActivity policy = policy(start());
        policy.findViewById(R.id.button_agree).performClick();
        assertTrue(policy.isFinishing());
        // After agreeing and a restart, a new login screen starts nothing, which shows the
        // acceptance was stored.
        app.onCreate();
        assertNull(shadowOf(start()).getNextStartedActivity());
    }

    @Test
    public void updateCheckFindsTheSameVersionAndDeletesAnOldDownload() throws Exception {
        // A one-byte file plays an old download left over from an earlier update.
        try (FileOutputStream out = new FileOutputStream(apk)) {
            out.write(1);
        }
        start();
        // The check runs after start() returns, so the test polls until the file is gone; with the
        // same version, no AlertDialog may have appeared.
        TestSupport.waitFor(() -> !apk.exists());
        assertFalse(ShadowDialog.getShownDialogs().stream().anyMatch(d -> d instanceof AlertDialog));
    }

    @Test
    public void updateCheckDownloadsANewerVersionAndOffersItOnTheNextStart() throws Exception {
        // An installed versionCode of 11 is what makes the server's release count as newer in this
        // test.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = 11;
        shadowOf(app).grantPermissions(AppUpdater.getUpdatePermissions());
        start();
        // The download is done when the file is as long as the expected package text.
        TestSupport.waitFor(() -> apk.length() == "Stand-in package of the waiter app 1.1.1".length());

        // A second start finds the finished download and asks whether to install it.
        LoginActivity login = start();
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog);
        Dialog ask = ShadowDialog.getLatestDialog();
        assertEquals("Current release.", ((TextView) ask.findViewById(android.R.id.message)).getText().toString());
        ((AlertDialog) ask).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // An always-true condition makes one pass through TestSupport.waitFor before the started
        // activity is read.
        TestSupport.waitFor(() -> true);
        Intent install = shadowOf(login).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        // The installer reads the package through the app's FileProvider; a file:// address would throw.
        assertEquals("content", install.getData().getScheme());
        // The read grant lets the installer open the content URI; reading the stream checks that
        // the URI serves the whole downloaded file.
        assertTrue((install.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        try (InputStream in = app.getContentResolver().openInputStream(install.getData())) {
            assertEquals(apk.length(), in.readAllBytes().length);
        }
    }

    // ---- helpers

    private static LoginActivity start() {
        // setup() takes a fresh LoginActivity through create, start, postCreate and resume, so
        // each call returns a new screen.
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    /**
     * Returns right after the click, so callers wait for the outcome, for example with
     * awaitStarted.
     */
    private static LoginActivity login(LoginActivity login, String account, String password) {
        ((EditText) login.findViewById(R.id.edit_text_account)).setText(account);
        ((EditText) login.findViewById(R.id.edit_text_password)).setText(password);
        ((SwitchButton) login.findViewById(R.id.switch_remember)).setChecked(true);
        login.findViewById(R.id.button_login).performClick();
        return login;
    }

    /** Waits until the screen starts the given activity; returns what it started. */
    private static List<Intent> awaitStarted(Activity from, Class<? extends Activity> type) {
        List<Intent> seen = new ArrayList<>();
        TestSupport.waitFor(() -> {
            // getNextStartedActivity removes what it returns, so each poll drains the whole queue
            // and keeps every intent, including any started before the awaited one.
            for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; ) {
                seen.add(i);
            }
            return seen.stream().anyMatch(i -> i.getComponent().getClassName().equals(type.getName()));
        });
        return seen;
    }

    private static PrivacyPolicyActivity policy(LoginActivity login) {
        // The first started activity must be the privacy screen; it is built with that same intent
        // so its extras reach it.
        Intent asked = shadowOf(login).getNextStartedActivity();
        assertNotNull(asked);
        assertEquals(PrivacyPolicyActivity.class.getName(), asked.getComponent().getClassName());
        return Robolectric.buildActivity(PrivacyPolicyActivity.class, asked).setup().get();
    }

    private static String text(Activity activity, int id) {
        // Reads the current text of an EditText by id.
        return ((EditText) activity.findViewById(id)).getText().toString();
    }
}

/*
 * Checks under Robolectric that the app starts as its manifest says. The runtime application must
 * be FWYZLApplication, and the package's launch intent must point at LoginActivity. That screen,
 * created and resumed from the same intent, must show both its account and password fields.
 */
package com.telvebex.fwyzl;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;

import com.telvebex.fwyzl.activity.LoginActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    @Test
    public void startsFromManifestOnTheLoginScreen() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        assertTrue(context instanceof FWYZLApplication);
        // The launcher entry is read from the merged manifest rather than naming a class, so the
        // test fails if another activity becomes the launcher.
        Intent launch = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
        assertEquals(LoginActivity.class.getName(), launch.getComponent().getClassName());

        // setup() runs create, start, post-create and resume, so the fields checked below exist
        // and are laid out as on first display.
        Activity login = Robolectric.buildActivity(LoginActivity.class, launch).setup().get();
        EditText account = login.findViewById(R.id.edit_text_account);
        EditText password = login.findViewById(R.id.edit_text_password);
        assertEquals(View.VISIBLE, account.getVisibility());
        assertEquals(View.VISIBLE, password.getVisibility());
    }
}

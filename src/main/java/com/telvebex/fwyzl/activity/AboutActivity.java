/*
 * Shows the about screen: its toolbar title and the version name and code from BuildConfig,
 * formatted as "v<name> (<code>)".
 */
package com.telvebex.fwyzl.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.telvebex.fwyzl.BuildConfig;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseActivity;

public class AboutActivity extends BaseActivity {

    /**
     * context is cast to Activity, so callers must pass one; the result comes back to its
     * onActivityResult under requestCode.
     */
    public static void actionStartForResult(Context context, int requestCode) {
        Intent intent = new Intent(context, AboutActivity.class);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        setupToolbar(getString(R.string.gywm));
        ((TextView) findViewById(R.id.about_version)).setText(String.format("v%s (%d)", BuildConfig.VERSION_NAME, BuildConfig.VERSION_CODE));
    }
}

package app.version;

import android.content.Context;

import java.util.Locale;

import app.util2.AndroidUtils;

/**
 * app version related
 */
public class AppVersionInfo {
    /**
     * format version code
     *
     * @param context the context
     * @return format version code
     */
    protected String formatVersionCode(Context context) {
        // Locale.CHINA keeps the digits ASCII whatever the device locale.
        return String.format(Locale.CHINA, "%d", AndroidUtils.getVersionCode(context));
    }
}

package browser;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import telvebex.model.system.Action;

public class BrowserUtils {

    /**
     * Opens url in a browser. When no app can handle it, failMessage is toasted and action (if
     * any) runs instead.
     */
    public static void openBrowser(Context context, String url, String failMessage, Action action) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
        if (intent.resolveActivity(context.getPackageManager()) != null) {
            context.startActivity(intent);
        } else {
            Toast.makeText(context, failMessage, Toast.LENGTH_SHORT).show();
            if (action != null) {
                action.doAction();
            }
        }
    }
}

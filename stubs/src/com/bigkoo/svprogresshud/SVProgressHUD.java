// Stand-in for com.bigkoo.svprogresshud.SVProgressHUD (saiwu-bigkoo): a modal progress dialog with a status text.
package com.bigkoo.svprogresshud;

import android.app.ProgressDialog;
import android.content.Context;

public class SVProgressHUD {

    public enum SVProgressHUDMaskType {
        Gradient
    }

    private final ProgressDialog dialog;

    public SVProgressHUD(Context context) {
        dialog = new ProgressDialog(context);
        dialog.setIndeterminate(true);
        dialog.setCancelable(false);
    }

    /**
     * The mask type is ignored in this stub; the library draws the chosen mask, such as a
     * gradient, behind its HUD.
     */
    public void showWithStatus(String status, SVProgressHUDMaskType maskType) {
        dialog.setMessage(status);
        if (!dialog.isShowing()) {
            dialog.show();
        }
    }

    public void setText(String text) {
        dialog.setMessage(text);
    }

    public void dismissImmediately() {
        if (dialog.isShowing()) {
            dialog.dismiss();
        }
    }
}

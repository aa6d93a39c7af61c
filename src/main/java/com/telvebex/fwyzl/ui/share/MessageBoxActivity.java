/*
 * Shows a message with a confirm button on a dialog-style screen started for a result, and returns
 * RESULT_OK when the user confirms or when an optional countdown runs out. With autoDismiss set, a
 * Handler ticks once a second, counts autoDismissDuration down in the button label, and closes the
 * screen after the count reaches zero. Confirming, or a back tap that is allowed, sets isFinished,
 * and the next tick then stops rescheduling.
 */
package com.telvebex.fwyzl.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.telvebex.fwyzl.R;

public class MessageBoxActivity extends BaseActivity {

    private String message;
    private boolean cancelable;

    private TextView tvMessage;
    private Button btnConfirm;

    /**
     * Interval between countdown ticks, in milliseconds.
     */
    private int TIME = 1000;
    private Handler handler = new Handler();
    private int requestCode;

    private boolean autoDismiss;
    private int autoDismissDuration;

    /**
     * The context must be an Activity because of the cast; autoDismissDuration is in seconds, one
     * tick per second.
     */
    public static void actionStartForResult(Context context, String message, boolean cancelable, boolean autoDismiss, int autoDismissDuration, int requestCode) {
        Intent intent = new Intent(context, MessageBoxActivity.class);
        intent.putExtra("message", message);
        intent.putExtra("cancelable", cancelable);

        intent.putExtra("autoDismiss", autoDismiss);
        intent.putExtra("autoDismissDuration", autoDismissDuration);

        intent.putExtra("requestCode", requestCode);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    private void initIntent() {
        Intent intent = getIntent();
        message = intent.getStringExtra("message");
        cancelable = intent.getBooleanExtra("cancelable", true);

        autoDismiss = intent.getBooleanExtra("autoDismiss", false);
        // Defaults are no auto-dismiss and a 3-second count.
        autoDismissDuration = intent.getIntExtra("autoDismissDuration", 3);

        requestCode = intent.getIntExtra("requestCode", -1);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_box);

        initIntent();

        tvMessage = (TextView) findViewById(R.id.tvMessage);
        btnConfirm = (Button) findViewById(R.id.btnConfirm);

        tvMessage.setText(message);
        btnConfirm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                confirm();
            }
        });

        hideKeyboard();

        autoClose();
    }

    /**
     * Set when the user leaves by confirming or by an allowed back tap, so that the countdown
     * runnable stops reposting itself.
     */
    private boolean isFinished;

    @Override
    protected boolean onBackTap() {
        if (cancelable) {
            isFinished = true;
        }
        return cancelable;
    }

    private void confirm() {
        isFinished = true;
        close();
    }

    /**
     * The result is always RESULT_OK, whether the screen closes by confirm or by the countdown.
     */
    private void close() {
        Intent intent = new Intent();
        setResult(Activity.RESULT_OK, intent);
        finish();
    }

    private void autoClose() {
        if (autoDismiss) {
            // The first tick runs one second after creation, so the label shows no count before
            // then.
            handler.postDelayed(runnable, TIME);
        }
    }

    Runnable runnable = new Runnable() {
        @Override
        public void run() {
            try{
                // Trace with a duration of 3: the ticks at 1 s, 2 s and 3 s show (3s), (2s) and
                // (1s) and leave the count at 0, and the tick at 4 s closes the screen. The screen
                // therefore stays open about duration + 1 seconds.
                if (autoDismissDuration <= 0) {
                    handler.removeCallbacks(runnable);
                    close();
                } else {
                    if (!isFinished) {
                        // The runnable is reposted before the label changes, and the
                        // post-decrement shows the current count and then lowers it.
                        handler.postDelayed(this, TIME);
                        btnConfirm.setText(getString(R.string.confirm) + "(" + (autoDismissDuration--) + "s)");
                    } else {
                        handler.removeCallbacks(runnable);
                    }
                }
            }catch (Exception e){
                // On any exception, the label goes back to the plain confirm text.
                btnConfirm.setText(getString(R.string.confirm));
            }
        }
    };
}

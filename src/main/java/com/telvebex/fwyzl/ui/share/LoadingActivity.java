/*
 * Shows a modal loading screen, started for a result, with a spinner and a message, and closes
 * itself when a LoadingEvent arrives on the EventBus. An event can dismiss the screen at once,
 * dismiss it after a delay with an optional final message, or only change the text. A dismiss that
 * arrives while the screen is paused is kept in receiveFinish and longTime, and onResume carries
 * it out. The result is RESULT_CANCELED when the screen is cancelable and back was pressed, and
 * RESULT_OK otherwise.
 */
package com.telvebex.fwyzl.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.Window;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseActivity;
import com.telvebex.fwyzl.enums.LoadingAction;
import com.telvebex.fwyzl.event.LoadingEvent;

import de.greenrobot.event.EventBus;

public class LoadingActivity extends BaseActivity {

	private String message;
	private boolean cancelable;

	private boolean pressedBack;

	private ProgressBar progressBar;
	private TextView tvMessage;

	private boolean receiveFinish;

	private boolean isOnPause;
	private long longTime;

	/**
	 * The context must be an Activity, because it is cast to one to call startActivityForResult,
	 * and the caller gets the result under requestCode.
	 */
	public static void actionStartForResult(Context context, String message, boolean cancelable, int requestCode) {
		Intent intent = new Intent(context, LoadingActivity.class);
		intent.putExtra("message", message);
		intent.putExtra("cancelable", cancelable);
		((Activity) context).startActivityForResult(intent, requestCode);
	}

	private void initIntent() {
		Intent intent = getIntent();
		message = intent.getStringExtra("message");
		// When the extra is absent, the screen defaults to cancelable.
		cancelable = intent.getBooleanExtra("cancelable", true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_loading);

		// Registered here and unregistered in onDestroy; while registered, events are delivered to
		// onEventMainThread on the main thread.
		EventBus.getDefault().register(this);

		initIntent();

		tvMessage = (TextView) findViewById(R.id.tvMessage);
		progressBar = (ProgressBar) findViewById(R.id.progressBar);

		// A null or empty message falls back to the default loading text.
		if (StringUtil.isEmptyString(message)) {
			tvMessage.setText(getString(R.string.default_loading));
		} else {
			tvMessage.setText(message);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		isOnPause = false;
		// Finishes a dismiss that close() put off while paused, using the same delay rule. Because
		// longTime is a long, the < 0.001 test is true for zero or negative values, and those
		// finish at once.
		if (receiveFinish) {
			if (longTime < 0.001) {
				doFinish();
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						doFinish();
					}
				}, longTime);
			}
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		isOnPause = true;
	}

	@Override
	protected void onDestroy() {
		EventBus.getDefault().unregister(this);
		super.onDestroy();
	}

	@Override
	protected boolean isBackAllowed() {
		// Records the press so that doFinish reports RESULT_CANCELED. The press is recorded even
		// when cancelable is false, but in that case doFinish still reports RESULT_OK.
		pressedBack = true;
		return cancelable;
	}

	public void onEventMainThread(final LoadingEvent event) {
		if (event.getAction() == LoadingAction.Dismiss) {
			receiveFinish = true;
			longTime = 0;
			close();
		} else if (event.getAction() == LoadingAction.DismissDelay) {
			// DismissDelay hides the spinner, optionally shows a final message, and finishes after
			// event.getDelay() milliseconds; for example, a delay of 1500 keeps that text on
			// screen for 1.5 s.
			progressBar.setVisibility(View.GONE);
			if (!StringUtil.isEmptyString(event.getMessage())) {
				tvMessage.setText(event.getMessage());
			}

			receiveFinish = true;
			longTime = event.getDelay();
			close();
		} else if (event.getAction() == LoadingAction.UpdateMsg) {
			tvMessage.setText(event.getMessage());
		}else {
			receiveFinish = true;
			longTime = 0;
			close();
		}
	}

	private void close() {
		// While paused, close only sets the flag, and onResume does the finishing.
		if (isOnPause) {
			receiveFinish = true;
		} else {
			if (longTime < 0.001) {
				doFinish();
			} else {
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						doFinish();
					}
				}, longTime);
			}
		}
	}

	private void doFinish() {
		// RESULT_CANCELED needs both a cancelable screen and an earlier back press.
		if (cancelable && pressedBack) {
			Intent intent = new Intent();
			setResult(Activity.RESULT_CANCELED, intent);
		} else {
			Intent intent = new Intent();
			setResult(Activity.RESULT_OK, intent);
		}
		finish();
	}
}

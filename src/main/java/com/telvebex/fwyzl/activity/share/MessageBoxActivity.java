/*
 * Shows a one-button message box and reports RESULT_OK with extInfo when it is confirmed.
 * Confirmation comes from the button or, with autoDismiss, from a per-second countdown shown on
 * the button. Back is allowed only when cancelable, which defaults to true, and an allowed back
 * stops the countdown first. The countdown pauses in onPause and resumes from its remaining value
 * in onResume. Both openers need an Activity context.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvebex.fwyzl.R;

import java.util.Locale;

import app.util2.StringUtils;

public class MessageBoxActivity extends BaseDialogActivity
{
	private String message;
	private boolean cancelable;
	private boolean autoDismiss;
	private int autoDismissDuration;
	private String extInfo;
	private String confirmText;

	private TextView messageView;
	private Button confirmButton;

	/**
	 * Leaves extInfo and confirmText out of the intent, so both are read back as null.
	 */
	public static void actionStartForResult(Context context, String message, boolean cancelable, boolean autoDismiss, int duration, int requestCode)
	{
		Intent intent = new Intent(context, MessageBoxActivity.class);
		intent.putExtra("message", message);
		intent.putExtra("cancelable", cancelable);
		intent.putExtra("autoDismiss", autoDismiss);
		intent.putExtra("autoDismissDuration", duration);

		Activity activity = (Activity) context;
		activity.startActivityForResult(intent, requestCode);
	}


	public static void actionStartForResult(Context context, String message, boolean cancelable, boolean autoDismiss, int duration, int requestCode, String extInfo, String confirmText)
	{
		Intent intent = new Intent(context, MessageBoxActivity.class);
		intent.putExtra("message", message);
		intent.putExtra("cancelable", cancelable);
		intent.putExtra("autoDismiss", autoDismiss);
		intent.putExtra("autoDismissDuration", duration);
		intent.putExtra("extInfo", extInfo);
		intent.putExtra("confirmText", confirmText);

		Activity activity = (Activity) context;
		activity.startActivityForResult(intent, requestCode);
	}

	private void readIntentExtras()
	{
		Intent intent = getIntent();
		message = intent.getStringExtra("message");
		// Defaults to true, so a box started without this extra can be left with back.
		cancelable = intent.getBooleanExtra("cancelable", true);

		autoDismiss = intent.getBooleanExtra("autoDismiss", false);
		autoDismissDuration = intent.getIntExtra("autoDismissDuration", 3);
		extInfo = intent.getStringExtra("extInfo");
		confirmText = intent.getStringExtra("confirmText");
	}

	private void setConfirmResult()
	{
		Intent resultIntent = new Intent();
		resultIntent.putExtra("extInfo", StringUtils.notNullString(extInfo));
		setResult(RESULT_OK, resultIntent);
	}

	private void finishConfirmed()
	{
		setConfirmResult();
		finish();
	}

	@Override
	protected boolean isBackAllowed()
	{
		// The timer is stopped only when back is allowed, so a pending tick cannot confirm after
		// the box is left.
		if (cancelable)
		{
			stopAutoDismiss();
		}

		return cancelable;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.uc_message_activity);

		readIntentExtras();

		messageView = (TextView) findViewById(R.id.ys_content_text);
		confirmButton = (Button) findViewById(R.id.ys_confirm_btn);

		messageView.setText(message);

		// A null or empty confirmText keeps the layout's label. The countdown text still uses the
		// confirm string resource, not this text.
		if (confirmText != null && !confirmText.isEmpty())
		{
			confirmButton.setText(confirmText);
		}
		confirmButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The timer stops before finishing so that no pending tick sets the result a
				// second time.
				MessageBoxActivity.stopAutoDismissOf(MessageBoxActivity.this);
				MessageBoxActivity.confirmActivity(MessageBoxActivity.this);
			}
		});

		hideKeyboard();
		startAutoDismiss();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		stopAutoDismiss();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		startAutoDismiss();
	}

	public static String getExtInfo(Intent data)
	{
		return data.getStringExtra("extInfo");
	}

	//-----------------------------------------------------------------
	// Timer for auto dismiss
	//-----------------------------------------------------------------
	private final int intervalMs = 1000;
	/**
	 * Built during construction on the main thread, so dismiss ticks can update the button.
	 */
	private final Handler handler = new Handler();

	private static void stopAutoDismissOf(MessageBoxActivity activity)
	{
		activity.stopAutoDismiss();
	}

	private static void confirmActivity(MessageBoxActivity activity)
	{
		activity.finishConfirmed();
	}

	private void startAutoDismiss()
	{
		// Removing any pending tick first means the calls from onCreate and onResume leave only
		// one tick scheduled.
		if (autoDismiss)
		{
			handler.removeCallbacks(dismissRunnable);
			handler.postDelayed(dismissRunnable, intervalMs);
		}
	}

	private void stopAutoDismiss()
	{
		if (dismissRunnable != null && handler != null)
		{
			handler.removeCallbacks(dismissRunnable);
		}
	}

	/**
	 * Each tick reschedules itself, then shows the seconds left. Example with duration 2: ticks at
	 * 1 s and 2 s show "confirm(2s)" and "confirm(1s)", and the tick at 3 s finds 0 and confirms.
	 * A zero or negative duration confirms on the first tick.
	 */
	Runnable dismissRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				if (autoDismissDuration <= 0)
				{
					handler.removeCallbacks(dismissRunnable);
					confirmActivity(MessageBoxActivity.this);
				}
				else
				{
					handler.postDelayed(this, intervalMs);
					TextView btnText = confirmButton;
					String formatTemplate = "%s(%ds)";
					Locale locale = Locale.getDefault();
					String buttonTitle = getString(R.string.confirm);
					int secondsLeft = autoDismissDuration;
					autoDismissDuration = autoDismissDuration - 1;
					btnText.setText(String.format(locale, formatTemplate, buttonTitle, secondsLeft));
				}
			}
			catch (Exception e)
			{
				confirmButton.setText(getString(R.string.confirm));
			}
		}
	};
}

/*
 * Shows a two-button confirm box configured by intent extras and reports the choice through
 * setResult. The left button gives RESULT_CANCELED and the right gives RESULT_OK, each with
 * extInfo echoed back. With autoConfirm set, a handler ticks once a second, shows the remaining
 * seconds on the right button and confirms when the count runs out. The countdown stops in onPause
 * and restarts in onResume from the remaining count. Every actionStart overload ends in the
 * nine-argument one, which needs an Activity context.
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

public class ConfirmBoxActivity extends BaseDialogActivity
{
	private String title;
	private String message;
	private String leftBtnTitle;
	private String rightBtnTitle;

	private String extInfo;
	private boolean autoConfirm;
	private int countdown;

	private Button leftButton;
	private Button rightButton;

	/**
	 * Returns false whatever the state, unlike MessageBoxActivity, which follows its cancelable
	 * flag.
	 */
	@Override
	protected boolean isBackAllowed()
	{
		return false;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		setContentView(R.layout.uc_confirm_activity);

		readIntentExtras();

		TextView messageText = (TextView) findViewById(R.id.ys_content_text);
		leftButton = (Button) findViewById(R.id.ys_left_btn);
		rightButton = (Button) findViewById(R.id.ys_right_btn);
		TextView titleText = (TextView) findViewById(R.id.setting_title_text);

		String extractedTitle = StringUtils.notNullString(title, getString(R.string.app_name));
		titleText.setText(extractedTitle);

		messageText.setText(message);

		if (!StringUtils.isNullOrTrimEmpty(leftBtnTitle))
		{
			leftButton.setText(leftBtnTitle);
		}

		if (!StringUtils.isNullOrTrimEmpty(rightBtnTitle))
		{
			rightButton.setText(rightBtnTitle);
		}
		else
		{
			// Keeps the layout's default label in rightBtnTitle so the countdown text and the
			// error fallback have a base string.
			rightBtnTitle = rightButton.getText().toString();
		}

		leftButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The timer is stopped before finishing so that a pending tick cannot call
				// finishConfirmed after the user has already chosen cancel.
				stopTimerOf(ConfirmBoxActivity.this);
				cancelActivity(ConfirmBoxActivity.this);
			}
		});

		rightButton.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				stopTimerOf(ConfirmBoxActivity.this);
				confirmActivity(ConfirmBoxActivity.this);
			}
		});

		hideKeyboard();
		// onResume also calls startCountdown. Because startCountdown removes any pending tick
		// first, the double call leaves only one tick scheduled.
		startCountdown();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		stopCountdown();
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		startCountdown();
	}

	private void readIntentExtras()
	{
		Intent intent = getIntent();
		message = intent.getStringExtra("message");
		leftBtnTitle = intent.getStringExtra("leftBtnTitle");
		rightBtnTitle = intent.getStringExtra("rightBtnTitle");

		title = intent.getStringExtra("title");
		extInfo = intent.getStringExtra("extInfo");
		autoConfirm = intent.getBooleanExtra("autoConfirm", false);
		// Defaults to 3 when the extra is absent. Every shorter actionStart overload passes
		// autoConfirm false and duration 0, so only the full overload enables a countdown.
		countdown = intent.getIntExtra("autoConfirmDuration", 3);
	}

	private void finishCancelled()
	{
		setCancelResult();
		finish();
	}

	private void finishConfirmed()
	{
		setConfirmResult();
		finish();
	}

	private void setCancelResult()
	{
		Intent resultIntent = new Intent();
		resultIntent.putExtra("extInfo", StringUtils.notNullString(extInfo));
		setResult(RESULT_CANCELED, resultIntent);
	}

	private void setConfirmResult()
	{
		Intent resultIntent = new Intent();
		resultIntent.putExtra("extInfo", StringUtils.notNullString(extInfo));
		setResult(RESULT_OK, resultIntent);
	}

	public static void actionStart(Context context, String message, int requestCode)
	{
		actionStart(
				context,
				StringUtils.emptyString(),
				message,
				StringUtils.emptyString(),
				StringUtils.emptyString(),
				StringUtils.emptyString(),
				false, 0,
				requestCode);
	}

	public static void actionStart(Context context, String message, String leftBtnTitle, String rightBtnTitle, int requestCode)
	{
		actionStart(
				context,
				StringUtils.emptyString(),
				message,
				leftBtnTitle,
				rightBtnTitle,
				StringUtils.emptyString(),
				false, 0,
				requestCode);
	}

	public static void actionStart(Context context, String message, String extInfo, int requestCode)
	{
		actionStart(
				context,
				StringUtils.emptyString(),
				message,
				StringUtils.emptyString(),
				StringUtils.emptyString(),
				extInfo,
				false, 0,
				requestCode);
	}

	public static void actionStart(Context context, String title, String message, String leftBtnTitle, String rightBtnTitle, int requestCode)
	{
		actionStart(
				context,
				title,
				message,
				leftBtnTitle,
				rightBtnTitle,
				StringUtils.emptyString(),
				false, 0,
				requestCode);
	}

	public static void actionStart(Context context, String title, String message, String leftBtnTitle, String rightBtnTitle, String extInfo, int requestCode)
	{
		actionStart(
				context,
				title, message,
				leftBtnTitle,
				rightBtnTitle,
				extInfo,
				false, 0,
				requestCode);
	}

	public static void actionStart(
			Context context,
			String title,
			String message,
			String leftBtnTitle,
			String rightBtnTitle,
			String extInfo,
			boolean autoConfirm,
			int autoConfirmDuration,
			int requestCode)
	{
		Intent intent = new Intent(context, ConfirmBoxActivity.class);
		intent.putExtra("message", message);
		intent.putExtra("leftBtnTitle", leftBtnTitle);
		intent.putExtra("rightBtnTitle", rightBtnTitle);
		intent.putExtra("title", title);
		intent.putExtra("extInfo", StringUtils.notNullString(extInfo));
		intent.putExtra("autoConfirm", autoConfirm);
		intent.putExtra("autoConfirmDuration", autoConfirmDuration);

		// The cast throws ClassCastException for a context that is not an Activity, such as the
		// application context.
		Activity activity = (Activity) context;
		activity.startActivityForResult(intent, requestCode);
	}

	/**
	 * Reads the extInfo placed in the result intent by setCancelResult or setConfirmResult. Use it
	 * on the data passed to onActivityResult.
	 */
	public static String getExtInfo(Intent data)
	{
		return data.getStringExtra("extInfo");
	}

	/**
	 * Timer for auto confirm
	 */
	private final int countdownIntervalMs = 1000;
	/**
	 * Created while the activity is being constructed, on the main thread, so ticks run on the
	 * thread that may update the buttons.
	 */
	private final Handler handler = new Handler();
	private static void stopTimerOf(ConfirmBoxActivity activity)
	{
		activity.stopCountdown();
	}

	private static void cancelActivity(ConfirmBoxActivity activity)
	{
		activity.finishCancelled();
	}

	private static void confirmActivity(ConfirmBoxActivity activity)
	{
		activity.finishConfirmed();
	}

	private void startCountdown()
	{
		// Re-posting after removeCallbacks restarts a full one-second wait. A resume in mid-tick
		// therefore delays the next step rather than doubling it.
		if (autoConfirm)
		{
			handler.removeCallbacks(countdownRunnable);
			handler.postDelayed(countdownRunnable, countdownIntervalMs);
		}
	}

	private void stopCountdown()
	{
		if (countdownRunnable != null && handler != null)
		{
			handler.removeCallbacks(countdownRunnable);
		}
	}

	/**
	 * Each tick reschedules itself before it updates the label. Example with countdown 3: ticks at
	 * 1 s, 2 s and 3 s show "label(3s)", "label(2s)" and "label(1s)", and the tick at 4 s finds 0
	 * and confirms.
	 */
	Runnable countdownRunnable = new Runnable()
	{
		@Override
		public void run()
		{
			try
			{
				// The check is <= 0, so a zero or negative duration confirms on the first tick,
				// one second after start.
				if (countdown <= 0)
				{
					handler.removeCallbacks(countdownRunnable);
					confirmActivity(ConfirmBoxActivity.this);
				}
				else
				{
					handler.postDelayed(this, countdownIntervalMs);
					TextView btnText = rightButton;
					String formatTemplate = "%s(%ds)";
					Locale locale = Locale.getDefault();
					String buttonTitle = rightBtnTitle;
					int secondsLeft = countdown;
					countdown = countdown - 1;
					btnText.setText(String.format(locale, formatTemplate, buttonTitle, secondsLeft));
				}
			}
			catch (Exception e)
			{
				rightButton.setText(rightBtnTitle);
			}
		}
	};

}

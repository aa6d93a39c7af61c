/*
 * Runs a full-screen camera scan screen. The activity opens the camera through CameraManager once
 * its SurfaceView has a surface, hands decoding to a CaptureHandler, and publishes each outcome as
 * a CaptureEvent on the default EventBus instead of through an activity result. onResume builds a
 * fresh CameraManager and either opens the camera at once or waits for surfaceCreated. onPause
 * stops the handler and closes the camera, so the two must stay paired. The crop rectangle is
 * computed right after the camera opens and is reused by decode and cancel events.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.zxing.Result;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.event.CaptureEvent;

import java.io.IOException;
import java.lang.reflect.Field;

import org.greenrobot.eventbus.EventBus;

import app.util2.StringUtils;

import scan.BeepManager;
import scan.CameraManager;
import scan.CaptureHandler;
import scan.InactivityTimer;

public final class CaptureActivity extends BaseActivity implements SurfaceHolder.Callback
{
	private static final String TAG = "CaptureActivity";

	/**
	 * Read from the intent in onCreate. It is -1 when the caller passed none, and it is copied
	 * into every event this screen posts.
	 */
	private int bizCode;
	/**
	 * Null when the extra is absent, as with the three-argument actionStart, because
	 * getStringExtra returns null for a missing key.
	 */
	private String extInfo;
	private String title;

	private CameraManager cameraManager;
	private CaptureHandler captureHandler;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;

	private SurfaceView surfaceView = null;
	/**
	 * True between surfaceCreated and surfaceDestroyed. It lets onResume open the camera at once
	 * when the surface survived a pause, instead of waiting for a new callback.
	 */
	private boolean hasSurface = false;

	private RelativeLayout previewLayout;
	private RelativeLayout cropLayout;
	/**
	 * Crop frame in camera-frame pixels. It stays null until computeCropRect first succeeds and
	 * keeps its last value across pauses.
	 */
	private Rect cropRect = null;

	public CameraManager getCameraManager()
	{
		return this.cameraManager;
	}

	public Rect getCropRect()
	{
		return this.cropRect;
	}

	/**
	 * Null before initCamera creates the handler and again after onPause clears it, so callers
	 * must expect null.
	 */
	public Handler getHandler()
	{
		return captureHandler;
	}

	/**
	 * Expects cropRect to be set, which happens when initCamera opens the camera. It resets the
	 * inactivity timer and beeps before posting the decoded text with this scan's bizCode and
	 * extInfo.
	 */
	public void handleDecode(Result result, Bundle bundle)
	{
		inactivityTimer.onActivity();
		beepManager.playBeepSoundAndVibrate();

		CaptureEvent event = new CaptureEvent();
		event.f = this;
		event.a = cropRect.width();
		event.b = cropRect.height();
		event.c = result.getText();
		event.d = bizCode;
		event.e = extInfo;
		EventBus.getDefault().post(event);
	}

	@Override
	public void onCreate(Bundle bundle)
	{
		super.onCreate(bundle);

		keepScreenOn();
		// Extras are read before the layout is built so that title is ready for the header text
		// below.
		readIntentExtras();

		setContentView(R.layout.uc_capture_activity);

		surfaceView = (SurfaceView) findViewById(R.id.surface_view);
		previewLayout = (RelativeLayout) findViewById(R.id.capture_preview_layout);
		cropLayout = (RelativeLayout) findViewById(R.id.capture_crop_layout);
		ImageView mQrLineView = (ImageView) findViewById(R.id.capture_scan_line);
		TextView titleText = (TextView) findViewById(R.id.setting_title_text);

		View back = findViewById(R.id.title_back);
		back.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				notifyCaptureResult(CaptureActivity.this, true);
			}
		});

		// A null or blank title leaves the layout's own header text in place.
		if (!StringUtils.isNullOrTrimEmpty(title))
		{
			titleText.setText(title);
		}

		// Created once per activity instance. The lifecycle callbacks only pause and resume the
		// timer, and onDestroy shuts it down.
		inactivityTimer = new InactivityTimer(this);
		beepManager = new BeepManager(this);

		// Moves the scan line from its own position down by 90% of the parent's height over 4.5 s.
		// It then jumps back to the start and repeats forever.
		TranslateAnimation mAnimation = new TranslateAnimation(
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.0f,
				TranslateAnimation.RELATIVE_TO_PARENT, 0.90f);
		mAnimation.setDuration(4500);
		mAnimation.setRepeatCount(Animation.INFINITE);
		mAnimation.setRepeatMode(Animation.RESTART);
		mQrLineView.startAnimation(mAnimation);
	}

	/**
	 * Posts a cancel event with empty text on every back press and returns false.
	 */
	@Override
	protected boolean isBackAllowed()
	{
		// 通知取消
		postCaptureEvent(true);
		return false;
	}

	@Override
	protected void onDestroy()
	{
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	protected void onPause()
	{
		// The decode handler is stopped before the camera is closed, which reverses the order
		// initCamera uses: the camera is opened first and the handler created after.
		if (captureHandler != null)
		{
			captureHandler.quitSynchronously();
			captureHandler = null;
		}

		inactivityTimer.onPause();
		beepManager.close();
		cameraManager.closeDriver();

		// With no surface, the callback added in onResume is still registered. Removing it stops a
		// later surfaceCreated from opening the camera while the activity is paused.
		if (!hasSurface)
		{
			surfaceView.getHolder().removeCallback(this);
		}

		super.onPause();
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// A new manager is created on each resume because onPause closed the previous driver.
		cameraManager = new CameraManager(getApplication());

		// Cleared so that initCamera builds a handler bound to the new camera manager.
		captureHandler = null;

		if (hasSurface)
		{
			initCamera(surfaceView.getHolder());
		}
		else
		{
			surfaceView.getHolder().addCallback(this);
		}

		inactivityTimer.onResume();
	}

	/**
	 * Does nothing while no handler exists, so a restart requested after onPause is dropped.
	 */
	public void restartPreviewAfterDelay(long delayMS)
	{
		if (captureHandler != null)
		{
			captureHandler.sendEmptyMessageDelayed(R.id.restart_preview, delayMS);
		}
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height)
	{

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder)
	{
		// The flag keeps a repeated callback from calling initCamera twice. initCamera also checks
		// isOpen.
		if (!hasSurface)
		{
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder)
	{
		// Only the flag is cleared here; the camera itself is closed in onPause.
		hasSurface = false;
	}

	/**
	 * Maps the crop frame from view pixels into camera-frame pixels, scaling the horizontal axis
	 * by camera height and the vertical by camera width. Example: camera 1920x1080, preview
	 * 720x1280, crop at (180, 400) sized 360x360 gives x = 180*1080/720 = 270, y = 400*1920/1280 =
	 * 600, and a 540x540 rect. Integer division truncates. A zero-sized preview throws
	 * ArithmeticException, which initCamera turns into the error dialog.
	 */
	private void computeCropRect()
	{
		int cameraHeight = cameraManager.getCameraResolution().y;
		int cameraWidth = cameraManager.getCameraResolution().x;

		int[] location = new int[2];
		cropLayout.getLocationInWindow(location);

		int cropLeft = location[0];
		// getLocationInWindow counts from the window top, so the status bar height is subtracted
		// from the top offset.
		int cropTop = location[1] - this.getStatusBarHeight();

		int cropWidth = cropLayout.getWidth();
		int cropHeight = cropLayout.getHeight();

		int containerWidth = previewLayout.getWidth();
		int containerHeight = previewLayout.getHeight();

		int x = cropLeft * cameraHeight / containerWidth;
		int y = cropTop * cameraWidth / containerHeight;

		int width = cropWidth * cameraHeight / containerWidth;
		int height = cropHeight * cameraWidth / containerHeight;

		cropRect = new Rect(x, y, width + x, height + y);
	}

	/**
	 * Looks up the status bar height resource id by reflection on the internal dimen class and
	 * converts it to pixels. Any failure returns 0, which leaves cropTop as the raw window offset.
	 */
	private int getStatusBarHeight()
	{
		try
		{
			Class<?> c = Class.forName("com.android.internal.R$dimen");
			Object o = c.newInstance();
			Field field = c.getField("status_bar_height");
			int x = Integer.parseInt(field.get(o).toString());
			return getResources().getDimensionPixelSize(x);
		}
		catch (Exception e)
		{
			return 0;
		}

	}

	private void initCamera(SurfaceHolder surfaceHolder)
	{
		if (surfaceHolder == null)
		{
			throw new IllegalStateException("No SurfaceHolder provided");
		}

		// The early return keeps a late or repeated surface callback from reopening a camera that
		// is already open.
		if (cameraManager.isOpen())
		{
			Log.w(TAG, "initCamera() while already open -- late SurfaceView callback?");
			return;
		}

		try
		{
			cameraManager.openDriver(surfaceHolder);
			// The handler is created only after openDriver succeeds. A failed open leaves it null,
			// and getHandler then returns null.
			if (captureHandler == null)
			{
				captureHandler = new CaptureHandler(this, cameraManager, 768);
			}
			// Must run after openDriver, because the mapping needs the camera resolution.
			computeCropRect();
		}
		catch (IOException ioe)
		{
			Log.w(TAG, ioe);
			showCameraErrorDialog();
		}
		catch (RuntimeException e)
		{
			Log.w(TAG, "Unexpected error initializing camera", e);
			showCameraErrorDialog();
		}
	}

	private static void notifyCaptureResult(CaptureActivity activity, boolean isCanceled)
	{
		activity.postCaptureEvent(isCanceled);
	}

	private void readIntentExtras()
	{
		Intent intent = getIntent();
		title = intent.getStringExtra("title");
		extInfo = intent.getStringExtra("extInfo");
		bizCode = intent.getIntExtra("bizCode", -1);
	}

	/**
	 * Builds an event with empty text and sets g to isCanceled. It is true from the back paths and
	 * false from the error dialog.
	 */
	private void postCaptureEvent(boolean isCanceled)
	{
		CaptureEvent event = new CaptureEvent();
		event.f = this;
		// the crop rect is missing when the camera could not be opened
		event.a = cropRect != null ? cropRect.width() : 0;
		event.b = cropRect != null ? cropRect.height() : 0;
		event.c = StringUtils.emptyString();
		event.d = bizCode;
		event.e = extInfo;
		event.g = isCanceled;
		EventBus.getDefault().post(event);
	}

	/**
	 * The button and a cancel of the dialog both post the same non-cancel event.
	 */
	private void showCameraErrorDialog()
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getString(R.string.app_name));
		builder.setMessage("相机打开出错，请稍后重试");

		builder.setPositiveButton("确定", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{

				CaptureActivity.notifyCaptureResult(CaptureActivity.this, false);
			}
		});

		builder.setOnCancelListener(new DialogInterface.OnCancelListener()
		{
			@Override
			public void onCancel(DialogInterface dialog)
			{
				CaptureActivity.notifyCaptureResult(CaptureActivity.this, false);
			}
		});

		builder.show();
	}

	/**
	 * Uses plain startActivity, not startActivityForResult; the scan outcome comes back only
	 * through EventBus events.
	 */
	public static void actionStart(Context context, String title, int bizCode)
	{
		Intent intent = new Intent(context, CaptureActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("bizCode", bizCode);
		context.startActivity(intent);
	}

	public static void actionStart(Context context, String title, int bizCode, String extInfo)
	{
		Intent intent = new Intent(context, CaptureActivity.class);
		intent.putExtra("title", title);
		intent.putExtra("bizCode", bizCode);
		intent.putExtra("extInfo", extInfo);
		context.startActivity(intent);
	}

	public static void mockPushHandleDecodeEvent(Activity activity, String content, int bizCode)
	{
		mockPushHandleDecodeEvent(activity, content, bizCode, StringUtils.emptyString());
	}

	/**
	 * Posts an event shaped like a scan result, with no source activity, a fixed 100x100 crop size
	 * and the given content, without opening the camera.
	 */
	public static void mockPushHandleDecodeEvent(Activity activity, String content, int bizCode, String extInfo)
	{
		CaptureEvent event = new CaptureEvent();
		event.f = null;
		event.a = 100;
		event.b = 100;
		event.c = content;
		event.d = bizCode;
		event.e = extInfo;

		EventBus.getDefault().post(event);
	}
}

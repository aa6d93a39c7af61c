/*
 * Charges a scanned barcode through the "LcSb" channel. If the charge is not paid at once, it
 * polls the order status until it is. requestQrcode sends the charge with the auth code that
 * actionStart passed on. A paid reply reports success at once, and a pending reply schedules
 * pollTask, which runs queryPayResult every pollIntervalMs milliseconds, one query at a time
 * through queryInProgress. canNavBack is false while the charge is pending, and the exit decision
 * is left to the base class. Polling stops on a paid result, on an allowed exit and in onDestroy.
 */
package com.telvebex.fwyzl.ui.share;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import app.pay2.PayUtil;
import app.pay2.PayResponse;
import com.telvebex.core.domain.handler.PayBaseHandler;
import com.telvebex.core.enums.Payway;
import app.util2.NumberUtils;
import app.util2.StringUtils;
import com.telvebex.fwyzl.R;

public class PayLcsbBarcodeActivity extends PayBaseActivity {

	private TextView amountView;
	private Button payFinishButton;
	private SimpleDraweeView qrcodeImage;
	private String payOrderId;

	/**
	 * Guards against overlapping queries. It stays true after a paid result, so any poll still
	 * queued returns at once.
	 */
	private volatile boolean queryInProgress;
	
	// 轮询间隔
	private int pollIntervalMs = 4000;
	// 用于轮询查询支付结果
	private Handler pollHandler = new Handler();

	/**
	 * Unlike the QR screens, this passes the scanned authCode on to the shared start helper.
	 */
	public static void actionStart(Context context, String orderNo, String amount, String subject, String remark, String authCode) {
		actionStartBase(context, orderNo, amount, subject, "LcSb", StringUtils.emptyString(), authCode, remark, PayLcsbBarcodeActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_lcsb_barcode);

		initIntent();

		amountView = (TextView) findViewById(R.id.tvPayAmount);
		payFinishButton = (Button) findViewById(R.id.btnPayFinish);
		qrcodeImage = (SimpleDraweeView) findViewById(R.id.imgQrcode);

		setupToolbar(title).setNavigationOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						if (isBackAllowed()) {
							finish();
						}
					}
				});

		amountView.setText(NumberUtils.transToHalfUpString(totalPayAmount, 2));

		// requestQrcode sets this back to false right away, at the end of onCreate.
		canNavBack = true;

		payFinishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Reports success without setting any flag first. Exiting still depends only on
				// the base class.
				submitPaySuccess();
			}
		});

		requestQrcode();
	}

	/**
	 * Unlike the QR screens, this never asks for confirmation. It leaves the exit decision to the
	 * base class and stops polling when the exit is allowed.
	 */
	@Override
	protected boolean isBackAllowed() {
		// Polling is cancelled only when the base class allows the exit.
		boolean allowed = super.isBackAllowed();
		if (allowed) {
			pollHandler.removeCallbacks(pollTask);
		}
		return allowed;
	}

	@Override
	protected void submitPayInfoFailed(String errorMessage) {
		showMessageBox(getString(R.string.report_pay_finish_failed) + "("
				+ errorMessage + ")", true,true,  5);
		// Shows the finish button so the user can send the success report again after it failed.
		payFinishButton.setVisibility(View.VISIBLE);
	}

	// 发起条码支付
	private void requestQrcode() {
		// Cancelling is blocked while the charge is pending. Only the failure paths set canNavBack
		// back to true; a paid or still-pending result leaves it false.
		canNavBack = false;
		// Sends the charge with bizText, a new trade number and the fixed flags false and "0".
		payService.startSaobeipayBarcode(this, retainState,
				bizText,
				false,
				application.getStoreInfo().getDogNo(),
				getString(R.string.app_name) + getString(R.string.pay_subject) + "(" + application.getStoreInfo().getDogNo() + ")",
				totalPayAmount,
				getString(R.string.pay_subject),
				StringUtils.emptyString(), null,
				PayUtil.genTradeNo(),
				"0",
				new PayBaseHandler<PayResponse>() {

					@Override
					public void onSuccess(final String orderId, String errorMessage, final PayResponse payResult) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Saved even on failure, because queryPayResult sends it.
								payOrderId = orderId;
								if (payResult == null) {
									showMessageBox(R.string.pay_failed, true, true,  5);
									canNavBack = true;
								} else if (!payResult.isSuccess()) {
									showMessageBox(payResult.getResultMsg(), true, true,  5);
									canNavBack = true;
								} else {
									// Saved before the paid check, so that polling has it if
									// payment is still pending.
									outTradeNo = payResult.getResultVal().getOutTradeNo();
									// Paid at once: the success image is shown and success is
									// reported with no polling. canNavBack stays false.
									if (payResult.getResultVal().isPaySuccess()) {
										qrcodeImage.setImageURI(Uri.parse("res://"
												+ getPackageName() + "/" + R.drawable.barcode_wx_success));
										submitPaySuccess();
									} else {
										// 尚未支付成功, 启动轮询查询支付结果
										pollHandler.postDelayed(pollTask, pollIntervalMs);
									}
								}
							}
						});
					}

					@Override
					public void onFailure(final String orderId, final String errorMessage) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								payOrderId = orderId;
								showMessageBox(R.string.pay_failed, true, true,  5);
								canNavBack = true;
							}
						});
					}

					@Override
					public void onFailure(final String orderId, final String errorMessage, Exception exception) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								payOrderId = orderId;
								showMessageBox(R.string.pay_failed, true,true,  5);
								canNavBack = true;
							}
						});
					}

				});
	}

	// 轮询探测订单支付结果
	Runnable pollTask = new Runnable() {
		@Override
		public void run() {
			try {
				queryPayResult();
			} catch (Exception e) {
				queryInProgress = false;
			}
			// Re-posts itself after every run. Only removeCallbacks stops the loop.
			pollHandler.postDelayed(this, pollIntervalMs);
		}
	};

	private void queryPayResult() {

		// If a query is still pending, this run is skipped. The next attempt comes 4000 ms later.
		if (queryInProgress) return;
		queryInProgress = true;
		
		// Uses the order id and outTradeNo saved from the charge, with a new trade number for each
		// query.
		payService.startSaobeipayQuery2(this,
				payOrderId,
				false,
				application.getStoreInfo().getDogNo(),
				outTradeNo,
				StringUtils.emptyString(),
				PayUtil.genTradeNo(), new PayBaseHandler<PayResponse>() {
					@Override
					public void onSuccess(String orderId1, String errorMessage,
							final PayResponse payResult) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A null reply counts as unpaid. Polling goes on.
								if (payResult == null) {
									queryInProgress = false;
									errorQueryMessage = getString(R.string.pay_failed);
								} else {
									if (payResult.isSuccess()) {
										if (payResult.getResultVal().isPaySuccess()) {
											// Removes the poll that pollTask already queued, so
											// querying ends once the order is paid.
											pollHandler.removeCallbacks(pollTask);
											qrcodeImage.setImageURI(Uri.parse("res://"
																			+ getPackageName()
																			+ "/" + R.drawable.qrcode_wx_success));
											submitPaySuccess();
										} else {
											// Still pending. The flag is cleared so the next run
											// can query again.
											queryInProgress = false;
											errorQueryMessage = payResult.getResultMsg();
										}
									} else {
										queryInProgress = false;
										errorQueryMessage = payResult.getResultMsg();
									}
								}
							}
						});
					}

					@Override
					public void onFailure(String orderId, String errorMessage) {
						// Clears the flag on the callback's own thread. Being volatile makes the
						// write visible to the UI thread.
						queryInProgress = false;
					}

					@Override
					public void onFailure(String orderId, String errorMessage,
							Exception e) {
						 queryInProgress = false;
					}

				});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Request 214 reports success on both branches, whatever the result code.
		if (requestCode == 214) {
			if (resultCode == RESULT_OK)
				submitPaySuccess();
			else {
				submitPaySuccess();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Cancels any queued poll so that no query runs after destruction.
		pollHandler.removeCallbacks(pollTask);
		super.onDestroy();
	}
}

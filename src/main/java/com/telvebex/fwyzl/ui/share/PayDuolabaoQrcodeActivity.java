/*
 * Shows a QR code for a "DLB" payment, polls until the order is reported paid, and then reports
 * success. onCreate asks for the code through requestQrcode, and a successful reply schedules
 * pollTask. pollTask calls queryPayResult every pollIntervalMs milliseconds and uses
 * queryInProgress so that only one query runs at a time. The paymentDone flag decides whether
 * leaving goes straight out or first opens a confirm dialog (request 10). The answer to that
 * dialog comes back through onActivityResult. Polling stops on a paid result, on an allowed exit
 * and in onDestroy.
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

public class PayDuolabaoQrcodeActivity extends PayBaseActivity {

	private TextView amountView;
	private TextView tipsView;
	private Button refreshButton;
	private Button payFinishButton;
	private SimpleDraweeView qrcodeImage;
	private String payOrderId;

	/**
	 * Checked by isBackAllowed. It is set by the finish button, a paid poll result, a confirmed exit
	 * (request 10) or a non-OK result for request 214.
	 */
	private boolean paymentDone;
	/**
	 * Set before each query starts and cleared when a query ends unpaid, fails or throws. After a
	 * paid result it stays true, so any pollTask run that is still queued returns at once. It is
	 * volatile because the query failure callbacks write it without switching to the UI thread.
	 */
	private volatile boolean queryInProgress;
	
	// 轮询间隔
	private int pollIntervalMs = 4000;
	// 用于轮询查询支付结果
	private Handler pollHandler = new Handler();

	/**
	 * Passes the fixed tag "DLB", empty strings for the two unused slots, and this class to the
	 * shared start helper.
	 */
	public static void actionStart(Context context, String orderNo, String amount, String subject, String remark) {
		actionStartBase(context, orderNo, amount, subject, "DLB", StringUtils.emptyString(), StringUtils.emptyString(), remark, PayDuolabaoQrcodeActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_dlb_qrcode);

		// Runs before title and totalPayAmount are read further down.
		initIntent();

		amountView = (TextView) findViewById(R.id.tvPayAmount);
		tipsView = (TextView) findViewById(R.id.tvTips);
		refreshButton = (Button) findViewById(R.id.btnRefresh);
		payFinishButton = (Button) findViewById(R.id.btnPayFinish);
		qrcodeImage = (SimpleDraweeView) findViewById(R.id.imgQrcode);

		// Kept hidden while the first code loads. The callbacks only change its text and enabled
		// state.
		refreshButton.setVisibility(View.INVISIBLE);

		setupToolbar(title).setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (isBackAllowed()) {
					finish();
				}
			}
		});

		amountView.setText(NumberUtils.transToHalfUpString(totalPayAmount, 2));

		canNavBack = true;

		refreshButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				requestQrcode();
			}
		});

		payFinishButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// Sets the flag before reporting, so a later back press skips the confirm dialog
				// and stops polling.
				paymentDone = true;
				submitPaySuccess();
			}
		});

		// Polling is not started here. It begins only from the success callback of this request.
		requestQrcode();
	}

	@Override
	protected boolean isBackAllowed() {
		if (!paymentDone) {
			// Request code 10 makes the answer come back to onActivityResult. Returning false
			// keeps the screen open in the meantime.
			showConfirm(R.string.pay_inprocessing, 10);
			return false;
		} else {
			// Stops any queued poll before the base class decides whether to close.
			pollHandler.removeCallbacks(pollTask);
			return super.isBackAllowed();
		}
	}

	@Override
	protected void submitPayInfoFailed(String errorMessage) {
		// The error is appended in parentheses, so a message "timeout" gives the failure text
		// followed by "(timeout)". The finish button is then shown so the user can report again by
		// hand.
		showMessageBox(getString(R.string.report_pay_finish_failed) + "(" + errorMessage + ")", true, true, 5);
		payFinishButton.setVisibility(View.VISIBLE);
	}

	// 申请二维码
	private void requestQrcode() {
		// Disabling the button blocks a second tap while a request is still pending. Every
		// callback below enables it again.
		refreshButton.setText(getString(R.string.pay_qrcode_loading));
		refreshButton.setEnabled(false);
		payService.startDuolabaopayQrcode(this, retainState, application.getStoreInfo()
				.getDogNo(), getString(R.string.app_name) + getString(R.string.pay_subject) + "(" + application.getStoreInfo().getDogNo() + ")", totalPayAmount, getString(R.string.pay_subject),
				StringUtils.emptyString(),null, "0", null, null, new PayBaseHandler<PayResponse>() {

					@Override
					public void onSuccess(final String orderId, String remark,
							final PayResponse payResult) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// The order id is saved even when the request fails, because
								// queryPayResult sends it.
								payOrderId = orderId;
								refreshButton.setText(getString(R.string.refresh));
								refreshButton.setEnabled(true);
								// A null reply counts as a failed request, and no polling is
								// scheduled for it.
								if (payResult == null) {
									showMessageBox(R.string.pay_qrcode_request_failed,true, true,  5);
									return;
								}
								if (payResult.isSuccess()) {
									qrcodeImage.setImageURI(Uri.parse(payResult
											.getResultVal().getPicUrl()));
									
									// Saved for the status queries. Each successful refresh posts
									// one more delayed pollTask. queryInProgress stops those
									// chains from running queries at the same moment.
									outTradeNo = payResult.getResultVal().getOutTradeNo();
									// 初次不立即查询, 二维码出来一段时间后再开始轮询
									pollHandler.postDelayed(pollTask, pollIntervalMs);
								} else {
									showMessageBox(StringUtils.notNullString(
											payResult.getResultMsg(),
											getString(R.string.pay_qrcode_request_failed)),
											true, true, 5);
								}
							}
						});
					}

					@Override
					public void onFailure(final String orderId,
							final String errorMessage) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								payOrderId = orderId;
								refreshButton.setText(getString(R.string.refresh));
								refreshButton.setEnabled(true);
								// Both failure overloads reset the button and show the same
								// message. The error text is not shown.
								showMessageBox(R.string.pay_qrcode_request_failed, true, true,
										5);
							}
						});
					}

					@Override
					public void onFailure(final String orderId,
							final String errorMessage, Exception exception) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								payOrderId = orderId;
								refreshButton.setText(getString(R.string.refresh));
								refreshButton.setEnabled(true);
								showMessageBox(R.string.pay_qrcode_request_failed, true, true,
										5);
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
				// Clears the flag so that an exception thrown before the callback is set up does
				// not block every later poll.
				queryInProgress = false;
			}
			// This re-posts itself after every run, even when the query throws. Polling ends only
			// through removeCallbacks in isBackAllowed, on a paid result or at destroy.
			pollHandler.postDelayed(this, pollIntervalMs);
		}
	};

	private void queryPayResult() {

		// If a query is still pending, this run is skipped. The next run comes pollIntervalMs
		// later, 4000 ms by default.
		if (queryInProgress)
			return;
		queryInProgress = true;
		
		// Uses the order id and outTradeNo saved by requestQrcode, with a new trade number for
		// each query.
		payService.startDuolabaopayQuery2(this, 
				payOrderId, 
				false, 
				application.getStoreInfo().getDogNo(), 
				outTradeNo, 
				StringUtils.emptyString(), 
				PayUtil.genTradeNo(), 
				new PayBaseHandler<PayResponse>() {
					@Override
					public void onSuccess(String orderId1, String errorMessage,
							final PayResponse payResult) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// A null reply is treated as not yet paid. A message is kept in
								// errorQueryMessage and polling goes on.
								if (payResult == null) {
									queryInProgress = false;
									errorQueryMessage = getString(R.string.pay_failed);
								} else {
									if (payResult.isSuccess()) {
										if (payResult.getResultVal().isPaySuccess()) {
											// Removes the poll that pollTask already re-posted, so
											// no further query runs after payment.
											pollHandler.removeCallbacks(pollTask);
											qrcodeImage
													.setImageURI(Uri
															.parse("res://"
																	+ getPackageName()
																	+ "/" + R.drawable.qrcode_wx_success));
											refreshButton
													.setVisibility(View.GONE);

											// Lets the next back press close the screen without
											// the confirm dialog.
											paymentDone = true;
											submitPaySuccess();
										} else {
											// Not paid yet. The flag is cleared so the next
											// scheduled run can query again.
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
						// Clears the flag on the callback's own thread, without runOnUiThread.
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
	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Request 10 is the confirm dialog from isBackAllowed. Accepting it marks the payment done, so
		// the second isBackAllowed call stops polling and lets the screen close.
		if (requestCode == 10) {
			// If the dialog is declined, nothing changes: the screen stays open and polling
			// continues.
			if (resultCode == RESULT_OK) {
				paymentDone = true;
				if (isBackAllowed()) {
					finish();
				}
			}
		} else if (requestCode == 214) {
			// Both branches report success. A result other than OK also marks the payment done, so
			// leaving needs no confirmation.
			if (resultCode == RESULT_OK)
				submitPaySuccess();
			else {
				paymentDone = true;
				submitPaySuccess();
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Drops any queued poll so that no query runs after the activity is gone.
		pollHandler.removeCallbacks(pollTask);
		super.onDestroy();
	}
}

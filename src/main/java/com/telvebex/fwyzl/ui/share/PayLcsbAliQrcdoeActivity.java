/*
 * Shows a QR code for an Ali payment that goes through the "LcSb" channel, polls until the order
 * is reported paid, and reports success. requestQrcode gets the picture and outTradeNo and
 * schedules pollTask on success. pollTask runs queryPayResult every pollIntervalMs milliseconds,
 * and queryInProgress allows only one query at a time. Leaving before paymentDone is set opens a
 * confirm dialog (request 10), answered in onActivityResult. Polling stops when a paid result
 * arrives, when an exit is allowed and in onDestroy.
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

public class PayLcsbAliQrcdoeActivity extends PayBaseActivity {

	private TextView amountView;
	private TextView tipsView;
	private Button refreshButton;
	private Button payFinishButton;
	private SimpleDraweeView qrcodeImage;
	private String payOrderId;

	/**
	 * Checked by isBackAllowed. It is set by the finish button, by a paid poll result, by a confirmed
	 * exit (request 10) and by a non-OK result for request 214.
	 */
	private boolean paymentDone;
	/**
	 * Volatile because the query failure callbacks write it off the UI thread. It stays true after
	 * a paid result, so a poll that is still queued does nothing.
	 */
	private volatile boolean queryInProgress;

	// 轮询间隔
	private int pollIntervalMs = 4000;
	// 用于轮询查询支付结果
	private Handler pollHandler = new Handler();

	/**
	 * Sends the tag "LcSb" and empty strings for the two slots this flow does not use.
	 */
	public static void actionStart(Context context, String orderNo,
			String amount, String subject, String remark) {
		actionStartBase(context, orderNo, amount, subject, "LcSb", StringUtils.emptyString(),
				StringUtils.emptyString(), remark,PayLcsbAliQrcdoeActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_lcsb_qrcode);

		// Called before title and totalPayAmount are read below.
		initIntent();

		amountView = (TextView) findViewById(R.id.tvPayAmount);
		tipsView = (TextView) findViewById(R.id.tvTips);
		refreshButton = (Button) findViewById(R.id.btnRefresh);
		payFinishButton = (Button) findViewById(R.id.btnPayFinish);
		qrcodeImage = (SimpleDraweeView) findViewById(R.id.imgQrcode);

		// Hidden while the first code loads. The callbacks change only its text and enabled state.
		refreshButton.setVisibility(View.INVISIBLE);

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
				// Marks the payment done before reporting, so the next back press stops polling
				// and skips the dialog.
				paymentDone = true;
				submitPaySuccess();
			}
		});

		// The first request is made at creation. Polling starts only when it succeeds.
		requestQrcode();
	}

	// 当用户试图退出支付时，需要确认
	@Override
	protected boolean isBackAllowed() {

		if (!paymentDone) {
			// The answer to request code 10 arrives in onActivityResult. Until then the screen
			// stays open.
			showConfirm(R.string.pay_inprocessing, 10);
			return false;
		} else {
			// Cancels any pending poll before the base class makes its own decision.
			pollHandler.removeCallbacks(pollTask);
			return super.isBackAllowed();
		}

	}

	@Override
	protected void submitPayInfoFailed(String errorMessage) {
		// Appends the error in parentheses after the failure text, for example "(network error)".
		showMessageBox(
				getString(R.string.report_pay_finish_failed) + "("
						+ errorMessage + ")",
				true,
				true,
				5);
		// Shows the finish button so the user can send the success report again.
		payFinishButton.setVisibility(View.VISIBLE);
	}

	// 申请二维码
	private void requestQrcode() {
		refreshButton.setText(getString(R.string.pay_qrcode_loading));
		// Prevents overlapping requests while one is pending. Every callback enables the button
		// again.
		refreshButton.setEnabled(false);
		payService.startSaobeipayAliQrcode(
				this, 
				retainState, 
				application.getStoreInfo().getDogNo(), 
				getString(R.string.app_name) + getString(R.string.pay_subject) + "("
						+ application.getStoreInfo().getDogNo() + ")", 
				totalPayAmount,
				getString(R.string.pay_subject),
				StringUtils.emptyString(),
				null, 
				"0", null, null,
				new PayBaseHandler<PayResponse>() {

					@Override
					public void onSuccess(final String orderId,
							String errorMessage, final PayResponse payResult) {
						runOnUiThread(new Runnable() {
							@Override
							public void run() {
								// Saved even on failure, because each later query sends this order
								// id.
								payOrderId = orderId;
								refreshButton.setText(getString(R.string.refresh));
								refreshButton.setEnabled(true);
								// A null reply is handled as a failed request, and no poll is
								// scheduled.
								if (payResult == null) {
									showMessageBox(R.string.pay_qrcode_request_failed,true, true,  5);
									return;
								}
								if (payResult.isSuccess()) {
									qrcodeImage.setImageURI(Uri
											.parse(payResult.getResultVal()
													.getPicUrl()));
									// Needed by queryPayResult. A later successful refresh starts
									// another poll chain, and queryInProgress keeps the two chains
									// from querying at the same time.
									outTradeNo = payResult.getResultVal()
											.getOutTradeNo();
									// 初次不立即查询, 二维码出来一段时间后再开始轮询
									pollHandler.postDelayed(pollTask,
											pollIntervalMs);
								} else {
									showMessageBox(
											StringUtils
													.notNullString(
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
								refreshButton
										.setText(getString(R.string.refresh));
								refreshButton.setEnabled(true);
								// Both failure overloads behave alike and do not show the error
								// text.
								showMessageBox(R.string.pay_qrcode_request_failed, true,  true, 5);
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
								refreshButton
										.setText(getString(R.string.refresh));
								refreshButton.setEnabled(true);
								showMessageBox(R.string.pay_qrcode_request_failed, true,  true, 5);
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
				// Clears the flag so that an exception does not block every later poll.
				queryInProgress = false;
			}
			// This re-posts itself after every run, even when the query throws. Polling ends only
			// through removeCallbacks in isBackAllowed, on a paid result or at destroy.
			pollHandler.postDelayed(this, pollIntervalMs);
		}
	};

	private void queryPayResult() {

		// If the previous query is still open, this run is skipped. pollTask still re-posts, so
		// the next attempt comes 4000 ms later.
		if (queryInProgress)
			return;
		queryInProgress = true;

		// Uses the saved order id and outTradeNo, with a new trade number for each query.
		payService.startSaobeipayQuery2(
				this, 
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
								// A null reply counts as unpaid. Polling goes on and a failure
								// text is stored in errorQueryMessage.
								if (payResult == null) {
									queryInProgress = false;
									errorQueryMessage = getString(R.string.pay_failed);
								} else {
									if (payResult.isSuccess()) {
										if (payResult.getResultVal().isPaySuccess()) {
											// Removes the poll that pollTask has already queued
											// again.
											pollHandler
													.removeCallbacks(pollTask);

											qrcodeImage
													.setImageURI(Uri
															.parse("res://"
																	+ getPackageName()
																	+ "/" + R.drawable.qrcode_wx_success));
											refreshButton
													.setVisibility(View.GONE);

											// From here on, back closes the screen without asking.
											paymentDone = true;
											submitPaySuccess();
										} else {
											// Not paid yet. The flag is cleared so the next run
											// can send a new query.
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
						// Runs on the callback's own thread. The volatile write is what the UI
						// thread reads next.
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
		// Request 10 is the confirm dialog opened by isBackAllowed. Accepting it marks the payment done,
		// so the second isBackAllowed call stops polling and the screen can close.
		if (requestCode == 10) {
			// If the dialog is declined, polling continues and the screen stays open.
			if (resultCode == RESULT_OK) {
				paymentDone = true;
				if (isBackAllowed()) {
					finish();
				}
			}
		} else if (requestCode == 214) {
			// Both branches report success. A result other than OK also sets paymentDone first.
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
		// Stops the polling so that no query runs after destruction.
		pollHandler.removeCallbacks(pollTask);
		super.onDestroy();
	}
}

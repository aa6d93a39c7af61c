/*
 * Barcode payment screen: on create it submits a pay request for the total, passing the barcode
 * received at start as bizText. If the response already shows the payment done it reports at once
 * through submitPaySuccess; otherwise it schedules runnable, which queries the trade every TIME
 * milliseconds until the payment shows as done. isQuerying allows one query in flight at a time,
 * and the runnable is removed on a paid query result, when back is allowed and in onDestroy.
 * btnPayFinish calls submitPaySuccess again and is made visible when a report fails.
 */
package com.telvebex.fwyzl.ui.share;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import app.pay2.PayResponse;
import com.telvebex.core.net.PayHelper;
import com.telvebex.core.utils.NumberUtil;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;

import cz.msebera.android.httpclient.Header;

public class PayWxBarcodeActivity extends PayBaseActivity {
	private TextView tvPayAmount;
	private SimpleDraweeView imgQrcode;
	private Button btnPayFinish;
	private boolean isQuerying;
	/**
	 * Polling interval in milliseconds between trade queries.
	 */
	private int TIME = 4000;

	private Handler handler = new Handler();

	public static void actionStart(Context context, String totalPayAmount, String title, String tableNo, String barcode, String uniqueFlowNo) {
		// The barcode travels in the bizText slot and the pay number is "WX".
		PayBaseActivity.actionStartBase(context, totalPayAmount, title, tableNo, "WX", StringUtil.emptyString(), barcode, uniqueFlowNo,
				PayWxBarcodeActivity.class);
	}

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_wx_barcode);
		initIntent();
		this.tvPayAmount = ((TextView) findViewById(R.id.tvPayAmount));
		this.btnPayFinish = ((Button) findViewById(R.id.btnPayFinish));
		this.imgQrcode = ((SimpleDraweeView) findViewById(R.id.imgQrcode));

		Toolbar toolbar = setupToolbar(this.title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (PayWxBarcodeActivity.this.isBackAllowed())
					PayWxBarcodeActivity.this.finish();
			}
		});
		this.tvPayAmount.setText(NumberUtil.trancateToString(this.totalPayAmount, 2));
		// requestBarcode locks back navigation again right away; this value covers only the time
		// before it runs.
		this.canNavBack = true;

		this.btnPayFinish.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PayWxBarcodeActivity.this.submitPaySuccess();
			}
		});
		requestBarcode();
	}

	protected boolean isBackAllowed() {
		// Polling stops only when the base allows the exit.
		boolean allowed = super.isBackAllowed();
		if (allowed) {
			this.handler.removeCallbacks(this.runnable);
		}
		return allowed;
	}

	protected void onDestroy() {
		this.handler.removeCallbacks(this.runnable);
		super.onDestroy();
	}

	protected void submitPayInfoFailed(String reason) {
		String msg = getString(R.string.report_pay_finish_failed) + "(" + reason + ")";
		showMessageBox(msg, true, true, 5);
		// The button lets the user retry the report once it has failed.
		this.btnPayFinish.setVisibility(View.VISIBLE);
	}

	private void requestBarcode() {
		// Back stays locked until the pay request fails or is refused; a request that goes on to
		// polling keeps it locked.
		this.canNavBack = false;
		PayHelper.requestPayBarcode(this, false, this.application.getStoreInfo().getDogNo(), getString(R.string.pay_subject), this.totalPayAmount,
				getString(R.string.pay_subject), StringUtil.emptyString(), null, StringUtil.emptyString(), this.bizText, new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						PayResponse pay = PayResponse.parseJsonResponse(new String(responseBody));
						// An unreadable or refused response ends the attempt with a message and
						// allows back.
						if (pay == null) {
							PayWxBarcodeActivity.this.showMessageBox(R.string.pay_failed, true, true, 5);
							PayWxBarcodeActivity.this.canNavBack = true;
						} else if (!pay.isSuccess()) {
							PayWxBarcodeActivity.this.showMessageBox(pay.getResultMsg(), true, true, 5);
							PayWxBarcodeActivity.this.canNavBack = true;
						} else {
							// Kept for the later queries and for the report sent to the server.
							PayWxBarcodeActivity.this.outTradeNo = pay.getResultVal().getOutTradeNo();
							if (pay.getResultVal().isPaySuccess()) {
								PayWxBarcodeActivity.this.imgQrcode.setImageURI(Uri.parse("res://" + PayWxBarcodeActivity.this.getPackageName()
										+ "/" + R.mipmap.wx_pay_success));
								PayWxBarcodeActivity.this.submitPaySuccess();
							} else {
								// Payment still pending, so polling starts after one interval.
								PayWxBarcodeActivity.this.handler.postDelayed(PayWxBarcodeActivity.this.runnable, PayWxBarcodeActivity.this.TIME);
							}
						}
					}

					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						PayWxBarcodeActivity.this.showMessageBox(R.string.pay_failed, true, true, 5);
						PayWxBarcodeActivity.this.canNavBack = true;
					}
				});
	}

	/**
	 * Reschedules itself every tick whether or not a query was sent; an exception from
	 * requestQuery is caught so the next tick is still posted.
	 */
	Runnable runnable = new Runnable() {
		public void run() {
			try {
				PayWxBarcodeActivity.this.requestQuery();
			} catch (Exception e) {
			}
			PayWxBarcodeActivity.this.handler.postDelayed(this, PayWxBarcodeActivity.this.TIME);
		}
	};

	private void requestQuery() {
		// A tick that finds a query still outstanding does nothing.
		if (!this.isQuerying) {
			this.isQuerying = true;
			PayHelper.requestPayQuery(this, true, this.application.getStoreInfo().getDogNo(), null, this.outTradeNo, new AsyncHttpResponseHandler() {
				public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
					PayResponse pay = PayResponse.parseJsonResponse(new String(responseBody));
					if (pay == null) {
						PayWxBarcodeActivity.this.isQuerying = false;
						// Stored rather than shown; isBackAllowed shows it when back is pressed
						// before reporting.
						PayWxBarcodeActivity.this.errorQueryMessage = PayWxBarcodeActivity.this.getString(R.string.pay_failed);
					} else if ((pay.isSuccess()) && (pay.getResultVal().isPaySuccess())) {
						// Polling stops on a paid result; isQuerying is left true, so no further
						// query starts.
						PayWxBarcodeActivity.this.handler.removeCallbacks(PayWxBarcodeActivity.this.runnable);
						PayWxBarcodeActivity.this.imgQrcode
								.setImageURI(Uri.parse("res://" + PayWxBarcodeActivity.this.getPackageName() + "/" + R.mipmap.wx_pay_success));
						PayWxBarcodeActivity.this.submitPaySuccess();
					} else {
						PayWxBarcodeActivity.this.isQuerying = false;
						PayWxBarcodeActivity.this.errorQueryMessage = pay.getResultMsg();
					}
				}

				public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
					// A network failure only frees the flag, so the next tick tries again without
					// a message.
					PayWxBarcodeActivity.this.isQuerying = false;
				}
			});
		}
	}
}

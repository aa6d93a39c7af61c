/*
 * Shows a payment QR code fetched from the pay service and polls the service for the result until
 * the payment is confirmed. onCreate calls requestQrcode. On success, requestQrcode stores
 * outTradeNo and schedules runnable. runnable calls requestQuery every TIME ms, and a confirmed
 * payment stops the polling and calls submitPaySuccess. confirmExit is shared by the button
 * handlers, the query callback and onActivityResult. While it is false, leaving the screen first
 * needs a confirm dialog whose answer comes back through onActivityResult.
 */
package com.telvebex.fwyzl.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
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

public class PayWxQrcodeActivity extends PayBaseActivity {
	private static final int RQ_QrcodeActivityExit = 10;
	private boolean isQuerying;
	private boolean confirmExit;
	/**
	 * Delay in milliseconds, used both for the first query after the QR code appears and between
	 * later queries.
	 */
	private  int TIME = 4000; //4s
	private Handler handler = new Handler();
	private TextView tvPayAmount;
	private Button btnRefresh, btnPayFinish;
	private SimpleDraweeView imgQrcode;

	public static void actionStart(Context context, 
			String totalPayAmount,
			String title, String tableNo, String uniqueFlowNo) {
		actionStartBase(context, totalPayAmount, title, tableNo, "WX", 
				StringUtil.emptyString(), StringUtil.emptyString(), uniqueFlowNo, 
				PayWxQrcodeActivity.class);
	}

	/**
	 * Reposts itself after every attempt, even when requestQuery throws, so polling only ends
	 * through handler.removeCallbacks.
	 */
	Runnable runnable = new Runnable() {

		@Override
		public void run() {
			try {
				//查询支付结果
				requestQuery();
			} catch (Exception e) {
				
			}
			//每隔TIME毫秒再次查询
			handler.postDelayed(this, TIME);
		}

	};

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_wx_qrcode);
		initIntent();
		
		tvPayAmount = (TextView)findViewById(R.id.tvPayAmount);
		btnRefresh = (Button)findViewById(R.id.btnRefresh);
		btnPayFinish = (Button)findViewById(R.id.btnPayFinish);
		imgQrcode = (SimpleDraweeView)findViewById(R.id.imgQrcode);
		
		Toolbar toolbar = setupToolbar(title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (isBackAllowed()) finish();
			}
		});

		tvPayAmount.setText(NumberUtil.trancateToString(totalPayAmount, 2));

		canNavBack = true;
		btnRefresh.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				requestQrcode();
			}
		});
		
		btnPayFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Set first so that a later back press after reporting does not raise the confirm
				// dialog again.
				confirmExit = true;
				submitPaySuccess();
			}
		});
		requestQrcode();
	}


	/**
	 * Returning false keeps the screen open while the confirm dialog is shown under
	 * RQ_QrcodeActivityExit. Once exit is confirmed, polling is stopped before the base class
	 * decides.
	 */
	@Override
	protected boolean isBackAllowed() {
		boolean flag;
		if (!confirmExit) {
			showConfirm(R.string.pay_inprocessing, RQ_QrcodeActivityExit);
			flag = false;
		} else {
			handler.removeCallbacks(runnable);
			flag = super.isBackAllowed();
		}
		return flag;
	}
	
	@Override
	protected void submitPayInfoFailed(String reason) {
		String msg = getString(R.string.report_pay_finish_failed) + "(" + reason + ")";
		showMessageBox(msg, true, true, 5);
		// Shows the finish button so the operator can report success again by hand after a failed
		// report.
		btnPayFinish.setVisibility(View.VISIBLE);
	}
	
	private void requestQrcode() {
		btnRefresh.setText(getString(R.string.pay_qrcode_loading));
		// The button stays disabled until either callback runs, which prevents overlapping QR
		// requests.
		btnRefresh.setEnabled(false);
		PayHelper.requestPayQrcode(PayWxQrcodeActivity.this, 
				false, 
				application.getStoreInfo().getDogNo(), 
				getString(R.string.pay_subject), 
				totalPayAmount, getString(R.string.pay_subject), 
				StringUtil.emptyString(), 
				null, StringUtil.emptyString(), new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						btnRefresh.setText(getString(R.string.refresh));
						btnRefresh.setEnabled(true);
						PayResponse pay = PayResponse.parseJsonResponse(new String(responseBody));
						// An unparseable body shows the generic failure text. An unsuccessful
						// response shows the server message, falling back to the same generic text
						// when that message is null.
						if (pay == null) {
							showMessageBox(R.string.pay_qrcode_request_failed, true, true, 5);
						} else if (!pay.isSuccess()) {
							showMessageBox(StringUtil.notNullString(pay.getResultMsg(), getString(R.string.pay_qrcode_request_failed)), true, true, 5);
						} else {
							//显示二维码
							imgQrcode.setImageURI(Uri.parse(pay.getResultVal().getPicUrl()));
							// requestQuery uses this order number, so polling is scheduled only
							// after it has been stored.
							outTradeNo = pay.getResultVal().getOutTradeNo();
							
							handler.postDelayed(runnable, TIME);
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						btnRefresh.setText(getString(R.string.refresh));
						btnRefresh.setEnabled(true);
						showMessageBox(R.string.pay_qrcode_request_failed, true, true, 5);
					}
				});
	}
	
	private void requestQuery() {
		// Allows at most one query in flight. The flag is reset on every outcome except a
		// confirmed payment, so any later tick after success does nothing.
		if (!isQuerying) {
			isQuerying = true;
			PayHelper.requestPayQuery(PayWxQrcodeActivity.this, false, 
					application.getStoreInfo().getDogNo(), 
					null, outTradeNo, new AsyncHttpResponseHandler() {
						@Override
						public void onSuccess(int statusCode, Header[] headers,
								byte[] responseBody) {
							PayResponse pay = PayResponse.parseJsonResponse(new String(responseBody));
							if (pay == null) {
								isQuerying = false;
								errorQueryMessage = getString(R.string.pay_failed);
							} else if (pay.isSuccess() && pay.getResultVal().isPaySuccess()) {
								//关闭轮询，转入后续
								handler.removeCallbacks(runnable);
								imgQrcode.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.mipmap.wx_pay_success));
								btnRefresh.setVisibility(View.GONE);
								confirmExit = true;
								submitPaySuccess();
							} else {
								isQuerying = false;
								errorQueryMessage = pay.getResultMsg();
							}
						}

						@Override
						public void onFailure(int statusCode,
								Header[] headers, byte[] responseBody,
								Throwable error) {
							// A network failure only clears the flag, and the next tick retries
							// with no message.
							isQuerying = false;
						}});
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// confirmExit must be set before calling isBackAllowed, otherwise it would show the confirm
		// dialog again.
		if (requestCode == RQ_QrcodeActivityExit && resultCode == Activity.RESULT_OK) {
			confirmExit = true;
			//需要再次调用强制退出，因此退出不能正常触发
			if (isBackAllowed()) finish();
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	protected void onDestroy() {
		// Stops polling so queries are not sent after the activity is gone.
		handler.removeCallbacks(runnable);
		super.onDestroy();
	}
	
}

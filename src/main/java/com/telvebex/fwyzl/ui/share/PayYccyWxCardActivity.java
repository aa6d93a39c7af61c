/*
 * Charges a card in "MC" mode as soon as the screen opens, showing the amount and card number.
 * requestYccyWxCard blocks back navigation while the request runs and restores it when the request
 * fails. On success it shows a success image, takes the order number from the result and calls
 * submitPaySuccess. If that report fails, submitPayInfoFailed reveals btnPayFinish so the operator
 * can submit again.
 */
package com.telvebex.fwyzl.ui.share;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.telvebex.core.domain.YccyPayResponse;
import com.telvebex.core.net.PayHelper;
import com.telvebex.core.utils.NumberUtil;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;

import cz.msebera.android.httpclient.Header;

public class PayYccyWxCardActivity extends PayBaseActivity {

	private TextView tvPayAmount, tvCardNo;
	private Button  btnPayFinish;
	private SimpleDraweeView imgQrcode;
	public static void actionStart(Context context, 
			String totalPayAmount,
			String title, String tableNo,
			String cardNo, String uniqueFlowNo) {
		actionStartBase(context, totalPayAmount, title, tableNo, "MC", 
				cardNo, StringUtil.emptyString(), uniqueFlowNo, 
				PayYccyWxCardActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_yccy_wxcard);
		initIntent();
		
		tvPayAmount = (TextView)findViewById(R.id.tvPayAmount);
		tvCardNo = (TextView)findViewById(R.id.tvCardNo);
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
		tvCardNo.setText(payCardNo);
		canNavBack = true;
		
		btnPayFinish.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only repeats the success report. The card is not charged again.
				submitPaySuccess();
			}
		});
		
		requestYccyWxCard();
	}

	@Override
	protected void submitPayInfoFailed(String reason) {
		String msg = getString(R.string.report_pay_finish_failed) + "(" + reason + ")";
		showMessageBox(msg, true, true, 5);
		btnPayFinish.setVisibility(View.VISIBLE);
	}

	
	private void requestYccyWxCard() {
		// Blocked while the charge is pending and restored only in the failure branches, never on
		// the success path.
		canNavBack = false;
		PayHelper.requestPayYccyWxCard(PayYccyWxCardActivity.this, payCardNo, totalPayAmount , 
				application.getStoreInfo().getDogNo(), 
				getString(R.string.pay_subject), 
				getString(R.string.pay_subject),
				application.getStoreInfo().getAppSerialId(), "0",
				new AsyncHttpResponseHandler() {
					@Override
					public void onSuccess(int statusCode, Header[] headers,
							byte[] responseBody) {
						YccyPayResponse pay = YccyPayResponse.parseResponse(new String(responseBody));
						if (pay == null) {
							showMessageBox(R.string.pay_failed, true, true, 5);
							canNavBack = true;
						} else if (!pay.isSuccess()) {
							// The server message is shown as-is, with no fallback text.
							showMessageBox(pay.getResultMsg(), true, true, 5);
							canNavBack = true;
						} else {
							//显示结果图片并取出订单号
							imgQrcode.setImageURI(Uri.parse("res://" + getPackageName() + "/" + R.mipmap.wx_card_pay_success));
							outTradeNo = pay.getResultVal();
							// Keeps only the part before the first "|". For example, "A1|B2"
							// becomes "A1", and a value without "|" is kept whole.
							int idx = outTradeNo.indexOf("|");
							if (idx != -1) {
								outTradeNo = outTradeNo.substring(0, idx);
							}
							submitPaySuccess();
						}
					}

					@Override
					public void onFailure(int statusCode, Header[] headers,
							byte[] responseBody, Throwable error) {
						showMessageBox(R.string.pay_failed, true, true, 5);
						canNavBack = true;
					}
				});
	}

}

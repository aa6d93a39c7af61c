/*
 * Base for payment screens: a subclass is started through actionStartBase, which packs the order
 * fields into an Intent that initIntent reads back, and calls submitPaySuccess once its payment
 * has gone through. submitPaySuccess saves the submit info locally, reports it to the server
 * through TableManager, and on server success removes the saved record, switches back navigation
 * to going home and shows a message box with request code 213. onActivityResult turns that 213
 * result into printing the server's return text on the configured local printer. payStep (0 before
 * reporting, 1 while reporting, 2 once reported), canNavBack and backToMain together decide what
 * back navigation does.
 */
package com.telvebex.fwyzl.ui.share;

import android.content.Context;
import android.content.Intent;

import com.loopj.android.http.AsyncHttpResponseHandler;
import app.pay2.PayClient;
import app.server.ServerResult;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.share.BaseActivity;
import com.telvebex.fwyzl.activity.share.BluetoothDeviceSearchActivity;
import com.telvebex.fwyzl.bll.TableManager;
import com.telvebex.fwyzl.dal.DataPersistenceHelper;
import com.telvebex.fwyzl.model.OrderPaySubmitInfo;
import com.telvebex.fwyzl.activity.lakala.LakalaPrintActivity;
import com.telvebex.fwyzl.activity.woyouxinxi.WoyouxinxiPrintActivity;

import cz.msebera.android.httpclient.Header;

public abstract class PayBaseActivity extends BaseActivity {
	protected String totalPayAmount;
	protected String title;
	protected String tableNo;
	protected String payNo;
	protected String payCardNo;
	protected String bizText;
	protected String outTradeNo;
	protected String uniqueFlowNo;

	/**
	 * Set by subclasses while polling; shown as a toast on back while payStep is 0, and cleared
	 * when reporting starts.
	 */
	protected String errorQueryMessage;
	/**
	 * Returned by isBackAllowed whenever backToMain is false; subclasses lock it while a request
	 * is outstanding.
	 */
	protected boolean canNavBack;
	/**
	 * Set only after the server accepts the report, after which back always goes home instead.
	 */
	private boolean backToMain;

	/**
	 * Server return message from a successful report, later used as the receipt text.
	 */
	private String printInfo;
	protected int payStep;
	protected PayClient payService = new PayClient();

	/**
	 * onActivityResult and notDispatchActivityResult compare against the literal values 210 to
	 * 213, so these constants and those literals must stay equal.
	 */
	private static final int RQ_BluetoothDeviceSearchActivity = 210;
	private static final int RQ_LakalaPrintActivity = 211;
	private static final int RQ_WoyouxinxiPrintActivity = 212;
	private static final int RQ_Box_PrintBillAfterPay = 213;

	/**
	 * Extra keys here must match the keys initIntent reads; the activity is started without
	 * waiting for a result.
	 */
	protected static void actionStartBase(Context context, String totalPayAmount, String title, String tableNo, String payNo, String payCardNo,
			String bizText, String uniqueFlowNo, Class<?> cls) {
		Intent intent = new Intent(context, cls);
		intent.putExtra("totalPayAmount", totalPayAmount);
		intent.putExtra("title", title);
		intent.putExtra("tableNo", tableNo);
		intent.putExtra("payNo", payNo);
		intent.putExtra("payCardNo", payCardNo);
		intent.putExtra("bizText", bizText);
		intent.putExtra("uniqueFlowNo", uniqueFlowNo);
		context.startActivity(intent);
	}

	/**
	 * Must run before any field is used; an extra that was never put comes back as null.
	 */
	protected void initIntent() {
		Intent intent = getIntent();

		this.totalPayAmount = intent.getStringExtra("totalPayAmount");
		this.title = intent.getStringExtra("title");
		this.tableNo = intent.getStringExtra("tableNo");
		this.payNo = intent.getStringExtra("payNo");
		this.payCardNo = intent.getStringExtra("payCardNo");
		this.bizText = intent.getStringExtra("bizText");
		this.uniqueFlowNo = intent.getStringExtra("uniqueFlowNo");
	}

	@Override
	protected boolean isBackAllowed() {
		// Once reported, back sends the user home and returns false so the caller does not also
		// finish this screen.
		if (this.backToMain) {
			application.navToHomeOnRoot(this);
			return false;
		} else {
			if (this.payStep == 0) {
				if (!StringUtil.isEmptyString(this.errorQueryMessage))
					showLongToast(this.errorQueryMessage);
			} else if (this.payStep == 1) {
				// While the report is in flight, back warns that the report has not finished; the
				// returned canNavBack is false then, because submitPaySuccess cleared it.
				showMessageBox(R.string.report_pay_finish_failed_navback, true, true, 5);
			}

			return this.canNavBack;
		}
	}

	/**
	 * Called when the local save fails and when the server call fails (both with an empty reason),
	 * and with the server message when it rejects the report.
	 */
	protected abstract void submitPayInfoFailed(String reason);

	protected void submitPaySuccess() {
		this.errorQueryMessage = StringUtil.emptyString();
		this.canNavBack = false;

		OrderPaySubmitInfo info = new OrderPaySubmitInfo();
		info.Account = this.application.getLoginUser().getAccount();
		info.Password = this.application.getLoginUser().getPassword();
		info.DeskNo = this.tableNo;
		info.PayNo = this.payNo;
		info.PayAmt = this.totalPayAmount;
		info.PayCardNo = this.payCardNo;
		info.OutFlowNo = this.outTradeNo;
		info.UniqueFlowNo = this.uniqueFlowNo;
		info.IsKuaiCanMode = this.application.getConfig().isKuaiCanMode();
		// The saved record is removed only on server success (below), so a failed or rejected
		// report leaves it stored.
		if (!DataPersistenceHelper.savePaySubmitInfo(this, info)) {
			submitPayInfoFailed(StringUtil.emptyString());
		}

		showDftLoading(R.string.report_pay_finish_loading);
		// Step 1 is set before the request, so a back press during reporting shows the warning
		// rather than the query error.
		this.payStep = 1;
		new TableManager().sendPayInfoToClient(this, this.tableNo, this.payNo, this.totalPayAmount, this.payCardNo, this.outTradeNo,
				this.application.getConfig().NetPrinterName, this.uniqueFlowNo, this.application.getConfig().useLocalPrinter(),
				new AsyncHttpResponseHandler() {
					public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
						PayBaseActivity.this.hideLoading();
						ServerResult result = new ServerResult(); result.parseResult(responseBody);
						if (result.isSuccess()) {
							DataPersistenceHelper.removePaySubmitInfo(PayBaseActivity.this);
							PayBaseActivity.this.backToMain = true;
							PayBaseActivity.this.payStep = 2;
							PayBaseActivity.this.printInfo = result.getReturnMsg();
							// In KuaiCan mode the app's order list is finished once payment is
							// reported.
							if (PayBaseActivity.this.application.getConfig().isKuaiCanMode())
								PayBaseActivity.this.application.getOrderManager().finishOrderList();
							// Request code 213 sends the dismissal through onActivityResult, which
							// starts printing.
							PayBaseActivity.this.showMessageBox(R.string.report_pay_finish_success, false, true, 5, 213);
						} else {
							PayBaseActivity.this.submitPayInfoFailed(result.getReturnMsg());
						}
					}

					public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
						PayBaseActivity.this.hideLoading();
						PayBaseActivity.this.submitPayInfoFailed(StringUtil.emptyString());
					}
				});
	}

	/**
	 * True for the three print screens and the post-pay message box.
	 */
	protected boolean notDispatchActivityResult(int requestCode) {
		return requestCode == 210 || requestCode == 211 || requestCode == 212 || requestCode == 213;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The 213 branch starts printing; the printer screens 210 to 212 fall to the else branch,
		// where OK goes home and any other result shows a toast and stays here.
		if ((requestCode != 210) && (requestCode != 211) && (requestCode != 212)) {
			if (requestCode == 213)
				if (this.application.getConfig().useLocalPrinter()) {
					if (this.application.getConfig().isMobile()) {
						// Double line breaks are collapsed to single ones, and the Bluetooth and
						// ShangMi paths append four extra line breaks; the Lakala path does not.
						String txt = StringUtil.notNullString(this.printInfo).replace("\n\n", "\n");
						txt = txt + "\n\n\n\n";
						BluetoothDeviceSearchActivity.actionStartForResult(this, txt, true, 210);
					} else if (this.application.getConfig().isLakalaDevice()) {
						String txt = StringUtil.notNullString(this.printInfo).replace("\n\n", "\n");
						LakalaPrintActivity.actionStartForResult(this, txt, 211);
					} else if (this.application.getConfig().isShangMiDevice()) {
						String txt = StringUtil.notNullString(this.printInfo).replace("\n\n", "\n");
						txt = txt + "\n\n\n\n";
						WoyouxinxiPrintActivity.actionStartForResult(this, txt, 212);
					}

				} else
					this.application.navToHomeOnRoot(this);
		} else if (resultCode == RESULT_OK) {
			this.application.navToHomeOnRoot(this);
		} else
			showShortToast(R.string.print_failed);
	}
}

/*
 * Cash payment screen: on-screen keys build the tendered amount as text in tvResult, and every
 * change goes through setStringVal, which recomputes the change due against the order total. Input
 * is kept to at most two decimals and to the range minVal to maxVal. Confirm accepts only an
 * amount that covers the total, then generates a client trade number and hands off to
 * submitPaySuccess in the base class. After a successful report (payStep 2), confirm just closes
 * the screen.
 */
package com.telvebex.fwyzl.ui.share;

import android.content.Context;
import android.os.Bundle;
import androidx.appcompat.widget.Toolbar;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.telvebex.core.net.PayHelper;
import com.telvebex.core.utils.NumberUtil;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;

public class PayCashActivity extends PayBaseActivity {
	private Button btnBack;
	private Button btnClear;
	private Button btnConfirm;
	private Button btnDot;
	private Button btnEight;
	private Button btnFive;
	private Button btnFour;
	private Button btnNine;
	private Button btnOne;
	private Button btnSeven;
	private Button btnSix;
	private Button btnThree;
	private Button btnTwo;
	private Button btnTwoZero;
	private Button btnZero;
	private TextView tvResult;
	/**
	 * Bounds for any accepted amount; both the typed text and the change calculation are checked
	 * against them.
	 */
	private float maxVal = 100000000.0F;
	private float minVal = -100000000.0F;

	/**
	 * Order total as a number, 0 when totalPayAmount cannot be parsed.
	 */
	private float totalVal;

	private TextView tvTotalAmount;
	private TextView tvChange;

	/**
	 * Cash payments use pay number "SCA" and an empty card number and bizText.
	 */
	public static void actionStart(Context context, String totalPayAmount, String title, String tableNo, String uniqueFlowNo) {
		PayBaseActivity.actionStartBase(context, totalPayAmount, title, tableNo, "SCA", StringUtil.emptyString(), StringUtil.emptyString(), uniqueFlowNo,
				PayCashActivity.class);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pay_cash);
		initIntent();
		initComponent();

		Toolbar toolbar = setupToolbar(this.title);
		toolbar.setNavigationOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				if (PayCashActivity.this.isBackAllowed())
					PayCashActivity.this.finish();
			}
		});
		this.tvTotalAmount = (TextView) findViewById(R.id.tvTotalAmount);
		this.tvChange = (TextView) findViewById(R.id.tvChange);
		this.totalVal = StringUtil.parseToFloat(this.totalPayAmount, 0.0F);
		this.tvTotalAmount.setText(NumberUtil.trancateToString(this.totalPayAmount, 2));
		// Nothing has been submitted yet, so back may close the screen.
		this.canNavBack = true;
	}

	protected void submitPayInfoFailed(String reason) {
		// The reason is shown in parentheses; an empty reason leaves "()".
		String msg = getString(R.string.report_pay_finish_failed) + "(" + reason + ")";
		showMessageBox(msg, true, true, 5);
	}

	/**
	 * Called after every edit; empty input clears the change, out-of-range input only shows a
	 * toast, and otherwise the change is the tendered amount minus the total, e.g. total 35.50 and
	 * tendered 50 gives 14.5 as formatted by NumberUtil.minusStringFloat.
	 */
	private void computeChange() {
		if (StringUtil.isEmptyString(getStringVal()))
			this.tvChange.setText(StringUtil.emptyString());
		else if (!isSupportNumber())
			showShortToast(R.string.nPayAmountError);
		else if (NumberUtil.minusFloat(getNumberVal(), this.totalVal) < 0.0F)
			this.tvChange.setText(getString(R.string.cash_not_enough));
		else
			this.tvChange.setText(NumberUtil.minusStringFloat(getNumberVal(), this.totalVal));
	}

	protected void initComponent() {
		this.tvResult = ((TextView) findViewById(R.id.tvResult));

		this.btnSeven = ((Button) findViewById(R.id.btnSeven));
		this.btnFour = ((Button) findViewById(R.id.btnFour));
		this.btnOne = ((Button) findViewById(R.id.btnOne));
		this.btnZero = ((Button) findViewById(R.id.btnZero));

		this.btnEight = ((Button) findViewById(R.id.btnEight));
		this.btnFive = ((Button) findViewById(R.id.btnFive));
		this.btnTwo = ((Button) findViewById(R.id.btnTwo));
		this.btnDot = ((Button) findViewById(R.id.btnDot));

		this.btnNine = ((Button) findViewById(R.id.btnNine));
		this.btnSix = ((Button) findViewById(R.id.btnSix));
		this.btnThree = ((Button) findViewById(R.id.btnThree));
		this.btnTwoZero = ((Button) findViewById(R.id.btnTwoZero));

		this.btnBack = ((Button) findViewById(R.id.btnBack));
		this.btnClear = ((Button) findViewById(R.id.btnClear));
		this.btnConfirm = ((Button) findViewById(R.id.btnConfirm));

		this.btnSeven.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PayCashActivity.this.inputVal("7");
			}
		});
		this.btnFour.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PayCashActivity.this.inputVal("4");
			}
		});
		this.btnOne.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PayCashActivity.this.inputVal("1");
			}
		});
		this.btnZero.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PayCashActivity.this.inputVal("0");
			}
		});
		this.btnEight.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PayCashActivity.this.inputVal("8");
			}
		});
		this.btnFive.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PayCashActivity.this.inputVal("5");
			}
		});
		this.btnTwo.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PayCashActivity.this.inputVal("2");
			}
		});
		this.btnNine.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PayCashActivity.this.inputVal("9");
			}
		});
		this.btnSix.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PayCashActivity.this.inputVal("6");
			}
		});
		this.btnThree.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PayCashActivity.this.inputVal("3");
			}
		});
		this.btnTwoZero.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PayCashActivity.this.inputVal("00");
			}
		});
		this.btnDot.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PayCashActivity.this.inputVal(".");
			}
		});
		this.btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PayCashActivity.this.backClick();
			}
		});
		this.btnClear.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PayCashActivity.this.clearClick();
			}
		});
		this.btnConfirm.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				PayCashActivity.this.confirmClick();
			}
		});
	}

	/**
	 * Drops the last character, e.g. "12.5" becomes "12."; a result of "0" is cleared, so deleting
	 * from "0." returns to empty.
	 */
	protected void backClick() {
		if (!StringUtil.isEmptyString(getStringVal())) {
			String tmp = getStringVal().substring(0, getStringVal().length() - 1);
			if ("0".equals(tmp))
				tmp = StringUtil.emptyString();
			setStringVal(tmp);
		}
	}

	protected void clearClick() {
		setStringVal(StringUtil.emptyString());
	}

	/**
	 * Builds the amount one key at a time; each accepted result is written through setStringVal,
	 * which refreshes the change.
	 */
	private void inputVal(String val) {
		if (!StringUtil.isEmptyString(val)) {
			String tmpStr = getStringVal() + val;

			if (StringUtil.isEmptyString(getStringVal())) {
				// On empty input ".", "00" and "0" all start as "0.", so the amount never gets a
				// leading zero before other digits.
				if (".".equals(val))
					setStringVal("0.");
				else if ("00".equals(val))
					setStringVal("0.");
				else if ("0".equals(val))
					setStringVal("0.");
				else
					setStringVal(tmpStr);
			} else {
				// With a dot present, a second dot is ignored and digits beyond two decimals are
				// trimmed, e.g. "12.34" plus "5" stays "12.34" and "12.3" plus "00" becomes
				// "12.30".
				if (hasDot()) {
					if (".".equals(val))
						return;
					tmpStr = cutDotTail(tmpStr, 2);
				}
				// A key that would take the value above maxVal, e.g. "100000000" plus "0", is
				// rejected with a toast and the text is left unchanged.
				if (!isSupportNumber(tmpStr))
					showShortToast(R.string.nPayAmountError);
				else
					setStringVal(tmpStr);
			}
		}
	}

	protected void confirmClick() {
		// Step 2 means the report already succeeded, so confirm closes the screen.
		if (this.payStep == 2)
			finish();
		else {
			if (StringUtil.isEmptyString(getStringVal())) {
				showShortToast(R.string.nHint);
			} else if (!isSupportNumber()) {
				showShortToast(R.string.nPayAmountError);
			} else if (getNumberVal() < this.totalVal) {
				showShortToast(R.string.cash_not_enough);
			} else {
				// Cash has no gateway trade number, so one is generated from the store's dog
				// number and sent as OutFlowNo.
				this.outTradeNo = PayHelper.genClientTradeNo(this.application.getStoreInfo().getDogNo());
				// Locks back navigation before reporting starts.
				this.canNavBack = false;
				submitPaySuccess();
			}
		}
	}

	private boolean hasDot() {
		return StringUtil.isEmptyString(getStringVal()) ? false : getStringVal().contains(".");
	}

	/**
	 * Keeps at most scale digits after the dot, e.g. "1.2345" with scale 2: dotPos 1, lenAfterDot
	 * 4, two characters cut, giving "1.23".
	 */
	private String cutDotTail(String val, int scale) {
		int dotPos = val.indexOf(".");
		if (dotPos != -1) {
			int lenAfterDot = val.length() - dotPos - 1;
			val = lenAfterDot > scale ? val.substring(0, val.length() - (lenAfterDot - scale)) : val;
		}
		return val;
	}

	private boolean isSupportNumber() {
		// Unparseable text yields the -200000000 default from getNumberVal, which is below minVal,
		// so it fails.
		float tmp = getNumberVal();
		return (!(tmp < this.minVal)) && (!(tmp > this.maxVal));
	}

	private boolean isSupportNumber(String val) {
		// The default is below minVal, so text that does not parse is rejected.
		float tmp = StringUtil.parseToFloat(val, this.minVal - 10.0F);
		return (!(tmp < this.minVal)) && (!(tmp > this.maxVal));
	}

	private String getStringVal() {
		return this.tvResult.getText().toString();
	}

	private void setStringVal(String val) {
		this.tvResult.setText(val);

		// Every change to the amount goes through here, keeping the change display in step with
		// the input.
		computeChange();
	}

	private float getNumberVal() {
		return StringUtil.parseToFloat(getStringVal(), -200000000.0F);
	}
}

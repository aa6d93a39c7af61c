/*
 * Holds one payment's fields as public data, with no behavior of its own.
 */
package com.telvebex.core.domain;

public class FwyzlPaymentInfo {
	public String PayName;
	public String NetPay;
	public String Remark;
	public double ScoreRate;
	public double PDiscRate;
	public double FLQAmt;
	public String PayNo;
	public String FlagGroup;
	public String PayStatus;
}

/*
 * Holds one payment's values: method code, amount, card number, remark and outside transaction
 * number. Each is kept as a string behind a getter and setter, with no checks.
 */
package com.telvebex.fwyzl.bll;

public class OrderPay {

	// PayNo (支付方式代码)
	private String payNo;
	// PayAmt (支付金額)
	private String payAmt;
	// PayCardNo (充值卡号)
	private String payCardNo;
	// PayReamrk (订单支付备注)
	private String payRemark;
	// OutFlowNo (第三方交易流水)
	private String outFlowNo;

	public String getPayNo() {
		return payNo;
	}

	public void setPayNo(String payNo) {
		this.payNo = payNo;
	}

	public String getPayAmt() {
		return payAmt;
	}

	/**
	 * The amount stays text here, so no parsing or rounding takes place.
	 */
	public void setPayAmt(String payAmt) {
		this.payAmt = payAmt;
	}

	public String getPayCardNo() {
		return payCardNo;
	}

	public void setPayCardNo(String payCardNo) {
		this.payCardNo = payCardNo;
	}

	public String getPayRemark() {
		return payRemark;
	}

	public void setPayRemark(String payRemark) {
		this.payRemark = payRemark;
	}

	public String getOutFlowNo() {
		return outFlowNo;
	}

	public void setOutFlowNo(String outFlowNo) {
		this.outFlowNo = outFlowNo;
	}

}

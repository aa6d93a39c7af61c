/*
 * Refund record with a fee held in hundredths, which both getters divide by 100. TradeType 1 marks
 * a scan trade.
 */
package com.telvebex.core.domain;

import app.util2.NumberUtils;

public class AppRefund {
	public String ClientTradeNo;
	public String DogNo;
	public String Remark;
	public String OutTradeNo;
	public String SysTraceNo;
	public int TId;
	public long TotalFee;
	public int TradeType;
	public int State;
	public String CreateTimeString;

	/**
	 * 取得总付款金额
	 */
	public String getTotalFeeString()
	{
		// For example, TotalFee 1234 yields 12.34.
		return NumberUtils.divideNumbers(""+TotalFee,"100.00").toPlainString();
	}
	
	public boolean isScan()
	{
		return TradeType==1;
	}
	
	/**
	 * 取得总付款金额
	 */
	public String getTotalFeeStringDesc()
	{
		return NumberUtils.formatNum(NumberUtils.divideNumbers(""+TotalFee,"100").floatValue(),2,false);
	}
}

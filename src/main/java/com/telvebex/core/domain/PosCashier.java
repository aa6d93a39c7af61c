/*
 * Cashier record with a discount rate and an authorization string. The rate is capped, scaled for
 * display or applied to an amount. The authorization string is read one character per permission,
 * where "Y" grants that permission.
 */
package com.telvebex.core.domain;

import app.util2.NumberUtils;

public class PosCashier {

	/**
	 * 收银员编号
	 */
	public String CashierId;
	/**
	 * 收银员名称
	 */
	public String CashierName;
	/**
	 * 收银员密码
	 */
	public String CashierPass;

	public String GrpId;

	/**
	 * 收银员的折扣率
	 */
	public double DiscAmt;

	/**
	 * 特价折扣
	 */
	public double SpDiscAmt;

	/**
	 * 收银员所拥有的功能权限
	 */
	public String GrpAuth;

	public String ServiceFlag;

	public String PromotFlag;

	public String DogNo;

	/**
	 * Caps the rate at 100, so 120 reads as 100. Other methods here use the raw field.
	 */
	public double getDiscAmt() {
		if (DiscAmt > 100) {
			return 100;
		}
		return DiscAmt;
	}

	/**
	 * 根据折扣率 取得界面显示折扣
	 */
	public String getDisplayDiscAmt() {
		// Divides the rate by 10 for display, so 85 shows as 8.5.
		return NumberUtils.removeDoubleEndZero(this.DiscAmt / 10.0);
	}

	/**
	 * 根据收银员权限资料,给定金额折扣后的金额
	 * 
	 * @param orderAmt
	 * @return
	 */
	public double getSpDiscAmt(double orderAmt) {
		// 原价 x (100-折扣量)/100
		return orderAmt - (this.DiscAmt * orderAmt / 100);
	}

	/**
	 * A null string, a negative index or an index past the end returns byDefault. Otherwise only
	 * an uppercase 'Y' grants the permission, so with "YN", index 0 is true, index 1 is false and
	 * index 5 is byDefault.
	 */
	public boolean grouppAuthIsYes(int index, boolean byDefault) {
		if (this.GrpAuth == null) {
			return byDefault;
		}
		if (index < 0) {
			return byDefault;
		}
		if (index < GrpAuth.length()) {
			return "Y".equals(GrpAuth.charAt(index) + "");
		} else {
			return byDefault;
		}
	}

	/** 折扣账单 **/
	public boolean hasBillDiscountAuth() {
		return this.grouppAuthIsYes(39, false);
	}

	/** 结账，付款 **/
	public boolean hasPayBillAuth() {
		// Defaults to true, so a string too short to cover index 0 still allows payment.
		return this.grouppAuthIsYes(0, true);
	}

	/** 查看钱箱报表 **/
	public boolean hasCheckCashRegisterReportAuth() {
		return this.grouppAuthIsYes(8, true);
	}

	/** 下单收银员折扣权限 **/
	public boolean hasFoodDiscountAuth() {
		return this.grouppAuthIsYes(38, false);
	}

	public boolean hasSetBuChuAuth() {
		return this.grouppAuthIsYes(29, false);
	}

	public boolean hasZengSongAuth() {
		return this.grouppAuthIsYes(19, false);
	}
}

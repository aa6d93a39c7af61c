/*
 * A coupon code together with its payment flow number.
 */
package com.telvebex.core.domain.coupon;

public class MeituanCouponItem {
	public String couponCode;
	public String orderPayUniqueFlowNo;

	public String getCompareSignature() {
		// The code followed by the flow number, so "C1" and "F9" give "C1F9".
		return this.couponCode + this.orderPayUniqueFlowNo;
	}
}

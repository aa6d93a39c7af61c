/*
 * A coupon record built from four identifier strings.
 */
package com.telvebex.core.domain.coupon;

public class DouyinCouponItem {
	public String verifyId;
	public String certificateId;
	public String orderId;
	public String orderPayUniqueFlowNo;

	public String getCompareSignature() {
		// Joins the four fields with no separator; a null field adds the text "null".
		return this.verifyId + this.certificateId + this.orderId + this.orderPayUniqueFlowNo;
	}
}

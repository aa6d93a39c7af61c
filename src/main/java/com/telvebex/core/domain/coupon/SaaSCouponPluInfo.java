package com.telvebex.core.domain.coupon;

public class SaaSCouponPluInfo {
	/** "A" usable, "B" not usable */
	public String PluType;
	public String PluNo;
}

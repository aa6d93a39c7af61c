package com.telvebex.core.domain.coupon;

import java.util.List;

public class SaaSCouponItem {
	public String CpBarcode;
	/** A card, N normal, D rate, G gift food, L lacked, Z special */
	public String CpType;
	public double CpAmt;
	public double CpCardAmt;
	public double CpUsedAmt;
	public double CpLmtAmt;
	public String CpLmtPlu;
	public String CpLmtCat;
	public int CpLmtTsWm;
	public int CpLmtLoop;
	public int CpMixFlag;
	public String FoodName;
	public double CpFoodQty;
	public List<SaaSCouponPluInfo> CouponPluInfoList;
	public String StartEndDateDesc;
	public String CpLmtTimeDesc;
	public String CpLmtCatDesc;
	public String CpLmtWareIdDesc;
	public String RcvSource;
	public String CpRemark;
}

/*
 * Names the marketing activity and purchase quantity that trigger a gift.
 */
package com.telvebex.fwyzl.model;

/**
 * 赠品对应的营销活动
 */
public class GiftCondition {

    /** 营销活动主ID */
    public String PmSheetNo;
    public String SpStyle;
    /** 营销活动的条件ID */
    public String DtlPluNo;
    /** 购买份数 */
    public double SaleQty;
}

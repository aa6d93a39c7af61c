package com.telvebex.fwyzl.model;

/**
 * 团购金额信息
 */
public class DouyinAmount {
    /** 团购原价 */
    public int original_amount;

    /** 抖音券优惠 */
    public int ticket_amount;

    /** 商家优惠 */
    public int coupon_pay_amount;

    /** 实际应付金额 */
    public int pay_amount;

    /** 平台的优惠金额 */
    public int platform_discount_amount;

    /** 支付方式的优惠金额 */
    public int payment_discount_amount;

    /** 开发者商家自定义优惠券折扣金额 */
    public int merchant_ticket_amount;
}

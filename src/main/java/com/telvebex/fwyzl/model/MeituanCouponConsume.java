package com.telvebex.fwyzl.model;

import java.util.List;

/**
 * 美团消费券 确认
 */
public class MeituanCouponConsume {

    /** 美团核销接口返回码 */
    public int result;

    /** 商家ID */
    public String poiid;

    /** 美团返回的加密信息 */
    public List<String> couponCodes;

    /** 团购项目名称 */
    public String dealTitle;

    /** 美团返回的订单号 */
    public String orderId;

    /** 团购项目原价 */
    public double dealValue;
}

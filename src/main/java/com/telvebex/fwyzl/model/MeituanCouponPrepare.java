package com.telvebex.fwyzl.model;

/**
 * 美团消费券 准备
 */
public class MeituanCouponPrepare {

    /** 美团核销接口返回码 */
    public int result;

    /** 团购项目最小消费数量 */
    public int minConsume;

    /** 团购项目开始时间 */
    public String dealBeginTime;

    /** 用户购买的团购项目交易价 */
    public double dealPrice;

    /** 团购项目api上架标识 */
    public String thirdProductId;

    /** 返回的消息 错误或提示信息等 */
    public String message;

    /** 团购项目结束时间 */
    public String couponEndTime;

    /** 团购项目名称 */
    public String dealTitle;

    /** 美团返回的加密信息 */
    public String couponCode;

    /** 是否代金券 */
    public boolean vourcher;

    /** 团购项目原价 */
    public double dealValue;

    /** 数量 */
    public int count;

    /** 用户购买的团购项目码价 */
    public double couponBuyPrice;
}

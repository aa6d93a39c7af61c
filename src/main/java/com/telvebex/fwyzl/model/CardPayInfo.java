/*
 * Card payment result record; only the paid amount is numeric, and all other values, amounts
 * included, are strings.
 */
package com.telvebex.fwyzl.model;

public class CardPayInfo {
    public double PaidAmt;
    public String PayNo;//外部编号
    public String DiscAmt;//优惠金额
    public String ChangeAmt;//找零
    public String PayMbMobile;
    public String PayMbName;
    public String PayMbLeftScore;//支付后剩余积分
    public String PayMbLeftAmt;//支付后剩余储值金额
    public String PayCardNo;
    public String OutFlowNo;//返回的流水号
}

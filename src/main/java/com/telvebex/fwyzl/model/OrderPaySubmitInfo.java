/*
 * Groups the values for submitting an order payment: dog and pay numbers, account and password
 * text, amounts as strings, member details, card and desk numbers, and three mode flags.
 */
package com.telvebex.fwyzl.model;

/**
 * 订单支付提交信息
 */
public class OrderPaySubmitInfo {

    public String DogNo;
    public String SendXmlFile;
    public String PayNo;
    public String Account;
    public String Password;
    public String DogPwd;
    public String PayAmt;
    public String DiscAmt;
    public String ChangeAmt;
    public String OutFlowNo;
    public String PayMbMobile;
    public String PayMbName;
    public String PayMbLeftAmt;
    public String PayMbLeftScore;
    public String UniqueFlowNo;
    public String PayCardNo;
    public String DeskNo;
    public boolean UseMemberPrice;
    public boolean IsSaaS;
    public boolean IsKuaiCanMode;
}

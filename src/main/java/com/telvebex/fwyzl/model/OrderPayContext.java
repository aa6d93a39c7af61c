/*
 * Carries the state of one payment in progress: the pay way, the order items, the card used, the
 * start time, the table and two sets of received amounts. getUsedPaymentInfo returns the member
 * amounts only after setUseMbPayment has been called and setPaymentInfo has not been called since.
 */
package com.telvebex.fwyzl.model;

import com.telvebex.core.domain.FwyzlPosMbCard;

import java.util.List;

import app.server.BillItem;
import app.server.PayAmounts;

public class OrderPayContext {

    /** 使用的支付方式 */
    public PaywayItem PaywayItem;

    /** 会员支付时的实收明细 */
    private PayAmounts mbPaymentInfo;

    /** 支付唯一流水号 */
    public String UniquePayFlowNo;

    /** 实收明细 */
    private PayAmounts paymentInfo;

    /** 是否分步支付 */
    public boolean StepPay;

    /** 订单 */
    public List<BillItem> BillList;

    /** 是否使用会员支付 */
    private boolean useMbPayment;

    /** 使用会员卡信息 */
    public FwyzlPosMbCard UsedCardInfo;

    /** 开始支付的时间 */
    public long PayBeginTime;

    /** 桌位号 */
    public String TableNo;

    public PayAmounts getUsedPaymentInfo(){
        if(useMbPayment) return mbPaymentInfo;
        return paymentInfo;
    }

    public boolean isUseMbPayment(){
        return useMbPayment;
    }

    public void setMbPaymentInfo(PayAmounts mbPaymentInfo){
        this.mbPaymentInfo = mbPaymentInfo;
    }

    public void setPaymentInfo(PayAmounts paymentInfo){
        // Setting the ordinary amounts also switches back from member payment, so setUseMbPayment
        // must be called after this method to take effect.
        useMbPayment = false;
        this.paymentInfo = paymentInfo;
    }

    public void setUseMbPayment(){
        this.useMbPayment = true;
    }

    /** 待确认和支付的菜品列表 */
    public String PangDingFoods;
}

/*
 * Holds the extra details stored with one payment flow, such as pay numbers, card and coupon
 * references and member figures, and classifies its Payway. The three predicates compare Payway
 * against fixed sets of enum constants: QR code pay ways, barcode pay ways, and pay ways for which
 * refund is supported directly.
 */
package com.telvebex.fwyzl.model;

import com.telvebex.core.enums.Payway;

import static com.telvebex.core.enums.Payway.*;

import app.util2.StringUtils;

/**
 * 订单支付流水附加内容
 */
public class OrderPayFlowContent {

    /**
     * The String fields start as the empty string from StringUtils, so they are non-null on a
     * freshly constructed object.
     */
    public String PayNo = StringUtils.emptyString();
    public String ThirdPayWay = StringUtils.emptyString();
    public String MbCardNo = StringUtils.emptyString();
    public String CouponNo = StringUtils.emptyString();
    public boolean IsAddFoodCoupon;
    public boolean IsSaaSCard;
    public boolean IsWx;
    public boolean IsOnlinePay;
    public double CouponFoodQty;

    public String DyCouponVerifyId = StringUtils.emptyString();
    public String DyCouponCertificateId = StringUtils.emptyString();

    public String SaaSCouponFlowNo = StringUtils.emptyString();
    public String SaaSCouponLocalFlowNo = StringUtils.emptyString();
    public String SaaSCouponFoodNo = StringUtils.emptyString();
    public String SaaSCouponType = StringUtils.emptyString();
    public String PayCardUniqueFlow = StringUtils.emptyString();

    public String OutTradeNo = StringUtils.emptyString();

    public String PayHost = StringUtils.emptyString();

    /**
     * When Payway is null, every predicate below returns false, since null equals none of the
     * constants.
     */
    public Payway Payway; //支付方式

    /**
     * Unlike the String fields around it, this one has no initial value and stays null until set.
     */
    public String RefundCardUniqueFlow; //退款时在线卡原流水信息

    /** 赠品支付 使用数据 */
    public String BuyAmt = StringUtils.emptyString();
    public String MbMobile = StringUtils.emptyString();
    public String MbName = StringUtils.emptyString();
    public String MbLeftAmt = StringUtils.emptyString();
    public String MbLeftScore = StringUtils.emptyString();
    public String CouponFood = StringUtils.emptyString();

    /**
     * 判断当前的支付信息是否是二维码支付方式
     * @return  true 是，false 否
     */
    public boolean isQrcodePayway(){
        return (Payway == AliQrcode) || (Payway == WxQrcode) ||
                (Payway == LeshuaWxQrcode) || (Payway == LeshuaAliQrcode) ||
                (Payway == LCSBWxQrcode) || (Payway == LCSBAliQrcode) ||
                (Payway == SxfWxQrcode) || (Payway == SxfAliQrcode) ||
                (Payway == DlbQrcode) || (Payway == PdQrcode) ||
                (Payway == CSRCBankQrcode) || (Payway == LakalaAliQrcode) ||
                (Payway == LakalaWxQrcode) || (Payway == YseWxQrcode)
                || (Payway == YseAliQrcode) || (Payway == YufengWxQrcode)
                || (Payway == YufengAliQrcode);
    }

    /**
     * 判断当前的支付信息是否是条码支付方式
     * @return  true 是，false 否
     */
    public boolean isBarcodePayway(){
        return (Payway == AliBarcode) || (Payway == WxBarcode) ||
                (Payway == LeshuaBarcode) || (Payway == LCSBBarcode) ||
                (Payway == SxfBarcode) || (Payway == DlbBarcode) ||
                (Payway == CSRCBankBarcode) || (Payway == LakalaBarcode)
                || (Payway == YseBarcode) || (Payway == YufengBarcode);
    }

    /**
     * 根据支付信息，判断当前订单是否可以直接支持退款流程。
     *
     * @return    true 支持，false 不支持
     */
    public boolean supportRefund() {
        // Returns true only for the coupon, cash and two card pay ways listed; every QR code and
        // barcode pay way returns false here.
        return (Payway == MeituanCoupon) || (Payway == DouyinCoupon) || (Payway == SaasCoupon) ||
                (Payway == Cash) || (Payway == FwyzlCash) || (Payway == YcIcCard) ||
                (Payway == YccySaaSCard);
    }
}

package com.telvebex.core.enums;

/**
 * Payment channels, including refunds and non-payment entries such as Unknown, Moling and
 * NotSupport. If ordinals or the values() order are stored anywhere, add new constants only at the
 * end, because inserting one shifts every later position.
 */
public enum Payway {

    /** 支付宝条码 */
    AliBarcode,

    /** 支付宝二维码 */
    AliQrcode,

    /** 微信条码 */
    WxBarcode,

    /** 微信二维码 */
    WxQrcode,

    /** 微信人脸支付*/
    WxFace,

    /** 云E充值微信卡 */
    YccyCSWxCard,

    /** 云E SaaS卡 */
    YccySaaSCard,

    /** 银联卡 */
    YinLianCard,

    /** 现金 */
    Cash,

    /** 拉卡拉二维码 */
    LakalaScan,

    /** 大联行条码 */
    DlbBarcode,

    /** 大联行动态二维码 */
    DlbQrcode,

    /** 联创扫呗条码 */
    LCSBBarcode,

    /** 联创扫呗微信二维码 */
    LCSBWxQrcode,

    /** 联创扫呗支付宝二维码 */
    LCSBAliQrcode,

    /** 乐刷条码　*/
    LeshuaBarcode,

    /** 乐刷微信二维码 */
    LeshuaWxQrcode,

    /** 乐刷支付宝二维码 */
    LeshuaAliQrcode,

    /** 支付宝退款 */
    AliRefund,

    /** 微信退款 */
    WxRefund,

    /** 大联行退款 */
    DlbRefund,

    /** 联创扫呗退款 */
    LCSBRefund,

    /** 乐刷退款 */
    LeshuaRefund,

    /** 新大陆银联卡 */
    XindaluYinLianCard,

    /** 云E IC卡 */
    YcIcCard,

    /** 未知 */
    Unknown,

    /** 随行付微信二维码 */
    SxfWxQrcode,

    /** 随行付支付宝二维码 */
    SxfAliQrcode,

    /** 随行付条码 */
    SxfBarcode,

    /** 第三方扫码 */
    PdQrcode,

    /** 美团券 */
    MeituanCoupon,
    /** 抖音券 */
    DouyinCoupon,
    /** 抹零 */
    Moling,

    /** 金融机构二维码 */
    CSRCBankQrcode,

    /** 金融机构条码 */
    CSRCBankBarcode,

    /** 拉卡拉微信二维码 */
    LakalaWxQrcode,

    /** 拉卡拉支付宝二维码 */
    LakalaAliQrcode,

    /** 拉卡拉条码 */
    LakalaBarcode,

    /** 银盛微信二维码 */
    YseWxQrcode,

    /** 银盛支付宝二维码 */
    YseAliQrcode,

    /** 银盛条码 */
    YseBarcode,

    /** Yufeng微信二维码 */
    YufengWxQrcode,

    /** Yufeng支付宝二维码 */
    YufengAliQrcode,

    /** Yufeng条码 */
    YufengBarcode,
    /** saas券 */
    SaasCoupon,

    /** 不支持 */
    NotSupport,

    /** Fwyzl现金 */
    FwyzlCash,
}

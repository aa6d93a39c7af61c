package com.telvebex.fwyzl.model;

/**
 * 团购券抖音平台核销 确认 响应
 */
public class DouyinVerifyResponse extends DouyinCouponResponseObject {
    /** 核销结果信息 */
    public DouyinVerifyResponseData data;
}

package com.telvebex.fwyzl.model;

/**
 * 团购券抖音平台核销 准备 响应
 */
public class DouyinPrepareResponse extends DouyinCouponResponseObject {
    /** 相关信息 */
    public DouyinPrepareResponseData data;
}

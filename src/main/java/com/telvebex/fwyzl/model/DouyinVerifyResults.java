package com.telvebex.fwyzl.model;

/**
 * 核销结果信息
 */
public class DouyinVerifyResults {
    /** 核销结果 */
    public int result;
    /** 本次核销的加密串id */
    public String verify_id;
    /** 开发者的订单号 */
    public String order_id;
    /** 券码 */
    public String origin_code;
    /** 加密串的code(token) */
    public String code;
    /** 提示信息 */
    public String msg;
    /** 商户账户ID */
    public String account_id;
    /** 本次核销的加密串证书凭证id */
    public String certificate_id;
}

package com.telvebex.fwyzl.model;

/**
 * 服务凭证
 */
public class DouyinCertificate {

    /** 团购服务凭证id */
    public String encrypted_code;

    /** 到期时间 */
    public long expire_time;

    /** 业务线商品信息 */
    public DouyinSku sku;

    /** 团购订单实付金额细节 */
    public DouyinAmount amount;

    /** 季卡次卡类商品附加信息 */
    public DouyinTimeCardInfo time_card;
}

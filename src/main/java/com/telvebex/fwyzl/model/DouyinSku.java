package com.telvebex.fwyzl.model;

/**
 * 团购商品信息
 */
public class DouyinSku {

    /** 商品可销售开始时间 */
    public long sold_start_time;

    /** 券对应的团购sku的id */
    public String sku_id;

    /** 第三方商家的sku id */
    public String third_sku_id;

    /** 团购标题 */
    public String title;

    /** 该团购的市场价 */
    public long market_price;

    /** 团类型 */
    public int groupon_type;

    /** 商户账户ID */
    public String account_id;
}

package com.telvebex.fwyzl.model;

import java.util.List;

/**
 * 赠品分组数据
 */
public class MarketingGiftGroup {

    /** 分组编号 */
    public String GroupNo;

    /** 分组下商品PLU编号集合 */
    public List<String> PluList;
}

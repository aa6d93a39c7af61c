package com.telvebex.fwyzl.model;

import java.util.List;

/**
 * 赠品数据信息：营销活动赠品列表及赠品分组数据
 */
public class MarketingGiftFoodInfo {

    /** 赠品列表 */
    public List<MarketingGiftListItem> GiftList;

    /** 赠品分组 */
    public List<MarketingGiftGroup> GroupList;
}

package com.telvebex.fwyzl.model;

import java.util.List;

/**
 * 定义一项营销活动，一项营销活动可以包含多套赠品。
 */
public class MarketingGiftListItem {

    /** 活动的触发条件 */
    public GiftCondition GiftCondition;

    /** 每项活动可能有多套赠品 */
    public List<List<GiftFood>> GiftFoodList;
}

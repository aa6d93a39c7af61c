package com.telvebex.fwyzl.model;

import com.telvebex.core.domain.CateWithFood;

import java.util.List;

/**
 * 赠品数据
 */
public class FoodGiftData {

    /** 是否自动填充赠品到购物车 */
    public boolean CanAutoAddToShoppingcart;

    /** 赠品，类型+类型列表 */
    public List<CateWithFood> CatesWithFoods;

    /** 赠品总个数 */
    public int GiftNum;

    /** 在赠品界面，营销活动信息 */
    public MarketingGiftListItem MarketingGiftInfo;
}

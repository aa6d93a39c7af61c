package com.telvebex.fwyzl.model;

import com.telvebex.core.domain.FoodInfo;

/**
 * 定义一种赠品
 */
public class GiftFood {

    /** 商品编号 */
    public String ProductNo;

    /** 品项编号 */
    public String ItemSizeNo;

    /** 商品名称 */
    public String ProductName;

    /** 品项名称 */
    public String ItemSizeName;

    /** 组号（前端自定义用） */
    public String GrpID;

    /** 关联的食品信息 */
    public FoodInfo RelatedFoodInfo;

    /** 赠送份数 */
    public double SoldQty;

    /** 营销活动的价格 */
    public double SpPrice;

    /** 营销活动原价 */
    public double OldPrice;
}

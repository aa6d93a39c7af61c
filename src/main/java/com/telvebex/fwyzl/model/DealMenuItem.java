package com.telvebex.fwyzl.model;

/**
 * 美团团购明细菜品项
 */
public class DealMenuItem {

    /** 菜品名称 */
    public String content;

    /** 购买数量 */
    public String total;

    /** 单价 */
    public String price;

    /** 菜品小项 */
    public String specification;

    /** 菜品类型 */
    public String type;

}

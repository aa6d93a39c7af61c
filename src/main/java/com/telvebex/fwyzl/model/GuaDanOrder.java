/*
 * Holds one held order's table number, its total amount as text, and its chosen food and taste
 * lists behind plain getters and setters. canDelete decides whether the held order may be removed
 * by scanning the food list for a coupon item.
 */
package com.telvebex.fwyzl.model;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.TasteInfo;

import java.util.ArrayList;

/**
 * 挂单信息
 */
public class GuaDanOrder {

    /** 桌位号 */
    private String tableNo;
    
    /** 消费金额 */
    private String computeOrderListTotalPrice;

    /** 已点菜品清单 */
    private ArrayList<FoodInfo> orderList;

    /** 已选口味清单 */
    private ArrayList<TasteInfo> tasteList;

    /** 桌位号 */
    public void setTableNo(String tableNo){
        this.tableNo = tableNo;
    }

    public String getTableNo() {
        return tableNo;
    }

    /** 消费金额 */
    public void setComputeOrderListTotalPrice(String computeOrderListTotalPrice) {
        this.computeOrderListTotalPrice = computeOrderListTotalPrice;
    }

    public String getComputeOrderListTotalPrice() {
        return computeOrderListTotalPrice;
    }

    /** 已点菜品清单 */
    public void setOrderList(ArrayList<FoodInfo> orderList) {
        this.orderList = orderList;
    }

    public ArrayList<FoodInfo> getOrderList() {
        return orderList;
    }

    /** 已选口味清单 */
    public void setTasteList(ArrayList<TasteInfo> tasteList) {
        this.tasteList = tasteList;
    }

    public ArrayList<TasteInfo> getTasteList() {
        return tasteList;
    }

    /**
     * 当前挂单数据是否可以被删除，如果包含优惠券凭证则不可删除
     * @return true 可以，false 不可以
     */
    public boolean canDelete() {
        // A held order with no food list holds no coupon food, so it can be deleted.
        if(orderList == null){
            return true;
        }
        if(!orderList.isEmpty()){
            for (FoodInfo info : orderList) {
                // One coupon food anywhere in the list is enough to forbid deletion; an empty list
                // falls through and returns true.
                if(info.IsCouponFood){
                    return false;
                }
            }
        }
        return true;
    }
}

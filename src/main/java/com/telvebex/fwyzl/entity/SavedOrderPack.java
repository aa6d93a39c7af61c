/*
 * Holds a saved order: gid, content and createTime share names with the guadan table's columns,
 * while the private fields carry the table number, total price text, ordered foods and tastes.
 */
package com.telvebex.fwyzl.entity;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.TasteInfo;

import java.util.ArrayList;

public class SavedOrderPack {
    public int gid;
    public String content;
    public String createTime;

    /**
     * Total price kept as text, not a number.
     */
    private String computeOrderListTotalPrice;
    private String tableNo;
    private ArrayList<FoodInfo> orderList;
    private ArrayList<TasteInfo> tasteList;

    public String getComputeOrderListTotalPrice() {
        return computeOrderListTotalPrice;
    }

    public void setComputeOrderListTotalPrice(String computeOrderListTotalPrice) {
        this.computeOrderListTotalPrice = computeOrderListTotalPrice;
    }

    public String getTableNo() {
        return tableNo;
    }

    public void setTableNo(String tableNo) {
        this.tableNo = tableNo;
    }

    public ArrayList<FoodInfo> getOrderList() {
        return orderList;
    }

    public void setOrderList(ArrayList<FoodInfo> orderList) {
        this.orderList = orderList;
    }

    public ArrayList<TasteInfo> getTasteList() {
        return tasteList;
    }

    public void setTasteList(ArrayList<TasteInfo> tasteList) {
        this.tasteList = tasteList;
    }
}

/*
 * Callback contract that, given a bill item and two food categories, returns whether the item is
 * added.
 */
package com.telvebex.core.domain.predicate;

import com.telvebex.core.domain.FoodCate;

import app.server.BillItem;

/**
 * 解析商品销售谓词
 */
public interface IParseBillListPredicate {

    boolean add(final BillItem item, FoodCate firstCate, FoodCate secondCate);
}

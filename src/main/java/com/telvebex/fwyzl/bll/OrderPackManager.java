/*
 * Keeps one order under construction and turns it into the XML pack sent to the POS server. A menu
 * food is deep-copied into a pre-order food and edited. It is then added through addFoodInfo,
 * which merges it into a line with the same compare signature and updates per-category and
 * per-food quantity counters held beside orderList. Totals, the category-grouped view and
 * setPrintState work on the same line objects held in orderList. Gift promotions set through
 * setMarketingGiftFoodInfo yield gift sets, and picks wait in tmpGiftOrderList until they are
 * moved into the order. genPosServerOrderPack writes the lines, suit children and remarks, with a
 * signature over selected fields.
 */
package com.telvebex.fwyzl.bll;

import android.content.Context;

import com.telvebex.core.domain.CateWithFood;
import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.OrderPay;
import com.telvebex.core.domain.PosCashier;
import com.telvebex.core.domain.TasteInfo;
import com.telvebex.fwyzl.FWYZLApplication;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.model.FoodGiftData;
import com.telvebex.fwyzl.model.GiftFood;
import com.telvebex.fwyzl.model.MarketingGiftFoodInfo;
import com.telvebex.fwyzl.model.MarketingGiftGroup;
import com.telvebex.fwyzl.model.MarketingGiftListItem;
import com.tencent.wcdb.core.Database;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Set;
import java.util.SortedMap;
import java.util.TreeMap;

import app.pay.GuaDanStore;
import app.pay2.PayUtil;
import app.util2.AndroidUtils;
import app.util2.JsonParser;
import app.util2.NumberUtils;
import app.util2.StringUtils;

/**
 * Holds the order being built on one device: ordered items, whole-order tastes, the gifts being
 * picked, table data and the flow number reused for every pack of this order.
 */
public class OrderPackManager {

	/**
	 * Whole-order tastes; only entries with IsSelected count toward the total and the pack
	 * remarks.
	 */
	private ArrayList<TasteInfo> tasteList = new ArrayList<TasteInfo>();
	private ArrayList<FoodInfo> orderList = new ArrayList<FoodInfo>();
	/**
	 * Gift picks held until addTmpGiftToOrderList moves them into orderList;
	 * addPreOrderToTmpGiftOrderList keeps at most one entry per food number and gift category.
	 */
	private ArrayList<FoodInfo> tmpGiftOrderList = new ArrayList<FoodInfo>();
	/**
	 * Running quantity per big category (BCateNo), and below it per food number. Each add, change
	 * and delete adjusts these step by step rather than recounting orderList, and only the clear
	 * methods reset them.
	 */
	private HashMap<String, Double> cateAmount = new HashMap<String, Double>();
	private HashMap<String, Double> foodAmount = new HashMap<String, Double>();

	/**
	 * The menu food passed to prepareOrderFood, kept so clonePreOrderFoodFromTemplate can start a
	 * fresh copy.
	 */
	private FoodInfo preOrderFoodTemplate;
	private FoodInfo preOrderFood;
	private FoodInfo preOrderSuitFood;
	private boolean isLockTable;
	private int cusCount;
	private String tableNo;
	private String waiterManId;
	// 打印状态。0-机器打印、划菜、1-等叫、2-不出、
	private int printState = 0;
	/**
	 * Null or empty until the first pack is built; see getFlowNo.
	 */
	private String uniqueFlowNo;

	/**
	 * Promotion data and the menu lists used to resolve gift foods; both stay null until
	 * setMarketingGiftFoodInfo, and getOrderGiftList returns null while the promotion data is
	 * null.
	 */
	private MarketingGiftFoodInfo marketingGiftFoodInfo;
	private List giftCateFoodList;
	private FoodGiftData foodGiftData;

	/**
	 * The pre-order food is a deep copy, so edits on the detail screen never touch the menu's
	 * object. Coupon lists passed in make it a coupon food.
	 */
	public void cloneAndSetPreOrderFood(FoodInfo foodInfo) {
		cloneAndSetPreOrderFood(foodInfo, false, null, null);
	}

	/**
	 * Both coupon lists are stored as the same list objects, not copied; either non-empty list
	 * alone marks the food as a coupon food.
	 */
	public void cloneAndSetPreOrderFood(FoodInfo foodInfo, boolean foodClicked, List dyCoupon, List mtCoupon) {
		this.preOrderFood = foodInfo.fullClone();
		// A market-price food starts at 0 until its price is entered.
		if (this.preOrderFood.isShiJia()) {
			this.preOrderFood.SalePrice1 = "0";
		}
		if (dyCoupon != null && !dyCoupon.isEmpty()) {
			this.preOrderFood.DyCouponList = dyCoupon;
			this.preOrderFood.IsCouponFood = true;
		}
		if (mtCoupon != null && !mtCoupon.isEmpty()) {
			this.preOrderFood.MtCouponList = mtCoupon;
			this.preOrderFood.IsCouponFood = true;
		}
	}

	public FoodInfo getPreOrderFoodTemplate() {
		return preOrderFoodTemplate;
	}

	/**
	 * Unlike cloneAndSetPreOrderFood, the market-price reset is applied to the passed object
	 * itself, so the caller's food also ends with SalePrice1 "0"; the working copy is then cloned
	 * from it.
	 */
	public void prepareOrderFood(FoodInfo foodInfo) {
		this.preOrderFoodTemplate = foodInfo;
		if (foodInfo.isShiJia()) {
			this.preOrderFoodTemplate.SalePrice1 = "0";
		}
		this.preOrderFood = this.preOrderFoodTemplate.fullClone();
	}

	public FoodInfo getPreOrderFood() {
		return preOrderFood;
	}

	public void setPreOrderFood(FoodInfo preOrderFood) {
		this.preOrderFood = preOrderFood;
	}

	/**
	 * Needs prepareOrderFood to have run first, since the template is null until then.
	 */
	public void clonePreOrderFoodFromTemplate() {
		this.preOrderFood = this.preOrderFoodTemplate.fullClone();
	}

	public FoodInfo getPreOrderSuitFood() {
		return this.preOrderSuitFood;
	}

	public void setPreOrderSuitFood(FoodInfo preOrderSuitFood) {
		this.preOrderSuitFood = preOrderSuitFood;
	}

	public ArrayList<TasteInfo> getTasteList() {
		return tasteList;
	}

	/**
	 * Joins the order-pack strings of selected tastes whose IsManual equals the flag, comma
	 * separated; the trailing comma is cut, so two tastes give "a,b".
	 */
	public String getTasteOrderPackString(boolean isManual) {
		String str = StringUtils.emptyString();
		ArrayList<TasteInfo> arr = getTasteList();
		if (arr != null && arr.size() > 0) {
			for (int i = 0; i < arr.size(); i++) {
				TasteInfo tasteInfo = arr.get(i);
				if (tasteInfo.IsSelected && isManual == tasteInfo.IsManual) {
					str += tasteInfo.getOrderPackString() + ",";
				}
			}
		}

		if (str.endsWith(",")) {
			str = str.substring(0, str.length() - 1);
		}
		return str;
	}

	public int getCusCount() {
		return cusCount;
	}

	public void setCusCount(int cusCount) {
		this.cusCount = cusCount;
	}

	public boolean isLockTable() {
		return isLockTable;
	}

	public void setIsLockTable(boolean isLockTable) {
		this.isLockTable = isLockTable;
	}

	public String getTableNo() {
		return tableNo;
	}

	public void setTableNo(String tableNo) {
		this.tableNo = tableNo;
	}

	public void setWaiterManId(String waiterManId) {
		this.waiterManId = waiterManId;
	}

	/**
	 * Sums SaleQty of top-level lines only, gift lines included; suit children are not counted.
	 */
	public double getOrderListTotalQty() {
		double tmp = 0;
		for (FoodInfo item : orderList) {
			tmp += item.SaleQty;
		}
		return tmp;
	}

	public String getOrderListTotalQtyDesc() {
		return NumberUtils.getShortString(getOrderListTotalQty());
	}

	public double computeOrderListTotalPrice() {

		double total = 0;
		for (int i = 0; i < this.orderList.size(); i++) {
			FoodInfo item = this.orderList.get(i);
			// Each line prices itself, suit contents included as far as computeSubTotalPrice
			// covers them.
			total += item.computeSubTotalPrice();
		}

		// 整单做法加价：按比例时以菜品合计为基数
		double totalTmp = total;
		for (TasteInfo tasteInfo : tasteList) {
			if (tasteInfo.IsSelected) {
				if (tasteInfo.AmtByPercent) {
					// With a food total of 100, a 10% taste and a fixed 5 give 115; two 10% tastes
					// give 120, not 121, because each percentage applies to the food total and not
					// the running total.
					total += totalTmp * tasteInfo.ReasonAmt / 100;
				} else {
					total += tasteInfo.ReasonAmt;
				}
			}
		}

		return total;
	}

	public String computeOrderListTotalPriceDesc() {

		return NumberUtils.formatNum(computeOrderListTotalPrice(), 2, false);
	}

	/**
	 * Keeps table number, lock flag, guest count, waiter and flow number, so the same table and
	 * flow number carry on. finishOrderList below resets those as well, except the waiter.
	 */
	public void clearOrderList() {
		this.orderList.clear();
		this.tmpGiftOrderList.clear();
		this.cateAmount.clear();
		this.foodAmount.clear();
		this.tasteList.clear();
		this.printState = 0;
	}

	public void finishOrderList() {
		this.orderList.clear();
		this.tmpGiftOrderList.clear();
		this.cateAmount.clear();
		this.foodAmount.clear();
		this.tableNo = StringUtils.emptyString();
		this.isLockTable = false;
		this.cusCount = 0;
		// 打印状态。0-机器打印、划菜、1-等叫、2-不出、
		this.printState = 0;
		this.tasteList.clear();
		this.uniqueFlowNo = StringUtils.emptyString();
	}

	/**
	 * Sets OrderListPosition on each top-level line as it goes. delOrderListFoodInfo relies on
	 * that position, so this must run again after lines are added or removed. Every suit entry
	 * follows its suit here, group entries included, and gets no position.
	 */
	public ArrayList<FoodInfo> getAllFoodInfoInOrderList() {

		ArrayList<FoodInfo> tmp = new ArrayList<FoodInfo>();

		for (int i = 0; i < orderList.size(); i++) {
			FoodInfo item = orderList.get(i);
			item.OrderListPosition = i;
			tmp.add(item);
			// 套餐的子菜品紧跟在套餐后面
			if (item.SuitFoodList != null && item.SuitFoodList.size() > 0) {
				tmp.addAll(item.SuitFoodList);
			}
		}
		return tmp;
	}

	/**
	 * Only the non-coupon lines go; coupon lines stay until their coupons are cancelled.
	 */
	public boolean clearOrderListWithoutCouponOrder() {
		// Gift picks are dropped too, while the quantity counters are left unchanged.
		this.tmpGiftOrderList.clear();
		boolean changed = false;
		// Walks backwards so removing an entry does not shift the ones still to be checked.
		for (int i = orderList.size() - 1; i >= 0; i--) {
			if (!orderList.get(i).IsCouponFood) {
				orderList.remove(i);
				changed = true;
			}
		}
		return changed;
	}

	public ArrayList<FoodInfo> getCouponOrderList() {
		ArrayList<FoodInfo> list = new ArrayList<FoodInfo>();
		for (FoodInfo item : orderList) {
			if (item.IsCouponFood) {
				list.add(item);
			}
		}
		return list;
	}

	public ArrayList<FoodInfo> getOrderListWithoutDetails() {
		// A new list holding the same line objects, so editing a row changes the order while
		// adding or removing rows does not.
		return new ArrayList<FoodInfo>(orderList);
	}

	/**
	 * Lines grouped by menu category in menu order, each group led by a placeholder row; suit
	 * children (chosen group members only) follow their suit. Rows are the order's own objects, so
	 * a position in this list can be edited in place.
	 */
	public ArrayList<FoodInfo> getOrderListWithDetailsGroupByCat() {
		// TreeMap orders the groups by ascending CurrCateClientIndex; lines keep their order
		// inside a group.
		TreeMap<Integer, ArrayList<FoodInfo>> groups = new TreeMap<Integer, ArrayList<FoodInfo>>();
		for (FoodInfo item : orderList) {
			ArrayList<FoodInfo> group = groups.get(item.CurrCateClientIndex);
			if (group == null) {
				group = new ArrayList<FoodInfo>();
				groups.put(item.CurrCateClientIndex, group);
			}
			group.add(item);
		}

		ArrayList<FoodInfo> tmp = new ArrayList<FoodInfo>();
		for (ArrayList<FoodInfo> group : groups.values()) {
			// The placeholder copies the category fields and the print state of the group's first
			// line.
			FoodInfo cat = new FoodInfo();
			cat.IsCatPlaceHolder = true;
			cat.CurrCateNo = group.get(0).CurrCateNo;
			cat.CurrCateName = group.get(0).CurrCateName;
			cat.CurrCateClientIndex = group.get(0).CurrCateClientIndex;
			cat.PrintState = group.get(0).PrintState;
			tmp.add(cat);
			for (FoodInfo item : group) {
				tmp.add(item);
				// 套餐的子菜品紧跟在套餐后面
				if (item.SuitFoodList != null) {
					for (FoodInfo detail : item.SuitFoodList) {
						if (detail.isGroup()) {
							if (detail.SuitFoodChangeList != null) {
								for (FoodInfo member : detail.SuitFoodChangeList) {
									if (member.SuitGroupSaleQty > 0) {
										// The flag is set on the order's own child object and
										// stays there after the view is built.
										member.IsSuitDetail = true;
										tmp.add(member);
									}
								}
							}
						} else {
							detail.IsSuitDetail = true;
							tmp.add(detail);
						}
					}
				}
			}
		}
		return tmp;
	}

	public FoodInfo getOrderByIndex(int index) {
		// Returns null for an index outside the list instead of throwing.
		return index >= 0 && index < orderList.size() ? orderList.get(index) : null;
	}

	/**
	 * fromLast searches from the most recently added line, so that line loses a unit first.
	 */
	public int findIndexInOrderListByMatchFirstSameFoodNo(String foodNo, boolean fromLast) {
		for (int n = 0; n < orderList.size(); n++) {
			// Maps the loop count to a position; with 4 lines and fromLast, n = 0 checks position
			// 3 first.
			int i = fromLast ? orderList.size() - 1 - n : n;
			if (orderList.get(i).FoodNo.equals(foodNo)) {
				return i;
			}
		}
		return -1;
	}

	public void decreaseOneSaleQtyByIndex(int index) {
		FoodInfo foodInfo = orderList.get(index);
		// Goes through changeOrderSaleQty, so a line of 1 is removed and both counters drop by 1.
		changeOrderSaleQty(foodInfo, foodInfo.SaleQty - 1);
	}

	public boolean foodNoExistInOrderListForAdd(String foodNo) {
		return getFoodTotalSaleQty(foodNo) > 0;
	}

	public double getFoodTotalSaleQty(String foodNo) {
		double qty = 0;
		for (FoodInfo item : orderList) {
			// Gift lines are left out, so a food received only as a gift does not count as already
			// ordered.
			if (!item.IsGiftFoodInfo && item.FoodNo.equals(foodNo)) {
				qty += item.SaleQty;
			}
		}
		return qty;
	}

	public void addPreOrderFood() {
		addFoodInfo(this.preOrderFood);
	}

	/**
	 * After a merge preOrderFood itself is not in the list; the returned object is the line that
	 * holds the quantity.
	 */
	public FoodInfo addPreOrderToOrderList() {
		return addFoodInfo(this.preOrderFood);
	}

	/**
	 * An existing line with the same signature absorbs the quantity and is returned; otherwise the
	 * new line is appended and returned. The counters grow by the added quantity either way:
	 * adding 2 to a line of 3 gives a line of 5 and adds 2 to the counters.
	 */
	private FoodInfo addFoodInfo(FoodInfo newFoodInfo) {

		// The counters below grow by the new food's quantity under its own BCateNo and FoodNo, not
		// by the merged line's total.
		FoodInfo foodInfoExist = findFoodInfoInOrderListForAdd(newFoodInfo);
		if (foodInfoExist == null) {
			// The object is stored itself, so later edits to it change this order line.
			orderList.add(newFoodInfo);

		} else {
			// 合并数量
			foodInfoExist.SaleQty = foodInfoExist.SaleQty + newFoodInfo.SaleQty;
		}
		// 每个大类下的销售数量
		Double tmp = this.cateAmount.get(newFoodInfo.BCateNo);
		if (tmp == null) {
			this.cateAmount.put(newFoodInfo.BCateNo, newFoodInfo.SaleQty);
		} else {
			this.cateAmount.put(newFoodInfo.BCateNo, tmp + newFoodInfo.SaleQty);
		}
		// 每个单品的销售数量
		tmp = this.foodAmount.get(newFoodInfo.FoodNo);
		if (tmp == null) {
			this.foodAmount.put(newFoodInfo.FoodNo, newFoodInfo.SaleQty);
		} else {
			this.foodAmount.put(newFoodInfo.FoodNo, tmp + newFoodInfo.SaleQty);
		}
		return foodInfoExist == null ? newFoodInfo : foodInfoExist;
	}

	/**
	 * Only the last line with this food number loses one unit. Both counters also drop by exactly
	 * 1, clamped at 0, so a line of 0.5 is removed while the counters lose 1.
	 */
	public void simpleRemoveOneByFoodNo(String foodNo) {
		FoodInfo foodInfo = null;
		int removeIdx = -1;
		for (int i = this.orderList.size() - 1; i >= 0; i--) {
			if (foodNo.equals(this.orderList.get(i).FoodNo)) {
				foodInfo = this.orderList.get(i);
				removeIdx = i;
				break;
			}
		}
		if (foodInfo != null) {
			double qty = foodInfo.SaleQty;
			qty -= 1;
			// A line of 1 or less is removed rather than kept at zero or below.
			if (qty <= 0) {
				this.orderList.remove(removeIdx);
			} else {
				foodInfo.SaleQty = qty;
			}
			// 每个大类下的销售数量
			Double tmp = this.cateAmount.get(foodInfo.BCateNo);
			if (tmp != null) {
				double tmpVal = tmp - 1;
				if (tmpVal < 0f) {
					tmpVal = 0f;
				}
				this.cateAmount.put(foodInfo.BCateNo, tmpVal);
			}
			// 每个单品的销售数量
			Double tmp1 = this.foodAmount.get(foodInfo.FoodNo);
			if (tmp1 != null) {
				double tmpVal = tmp1 - 1;
				if (tmpVal < 0f) {
					tmpVal = 0f;
				}
				this.foodAmount.put(foodInfo.FoodNo, tmpVal);
			}
		}
	}

	/**
	 * Counters move by the difference: a counter of 5 with this line going from 2 to 3 becomes 5 -
	 * 2 + 3 = 6. A missing counter is set to the new line quantity. Unlike changeOrderSaleQty, a
	 * quantity of 0 keeps the line.
	 */
	public void changeFoodSaleQty(FoodInfo foodInfo, float saleQty) {

		double orgSaleQty = foodInfo.SaleQty;
		foodInfo.SaleQty = saleQty;
		// 每个大类下的销售数量
		Double tmp = this.cateAmount.get(foodInfo.BCateNo);
		if (tmp == null) {
			this.cateAmount.put(foodInfo.BCateNo, foodInfo.SaleQty);
		} else {
			double tmpVal = tmp - orgSaleQty + saleQty;
			if (tmpVal < 0f) {
				tmpVal = 0f;
			}
			this.cateAmount.put(foodInfo.BCateNo, tmpVal);
		}
		// 每个单品的销售数量
		tmp = this.foodAmount.get(foodInfo.FoodNo);
		if (tmp == null) {
			this.foodAmount.put(foodInfo.FoodNo, foodInfo.SaleQty);
		} else {
			double tmpVal = tmp - orgSaleQty + saleQty;
			if (tmpVal < 0f) {
				tmpVal = 0f;
			}
			this.foodAmount.put(foodInfo.FoodNo, tmpVal);
		}

	}

	/**
	 * Finds the line by its OrderListPosition, so that value must match the current list (see
	 * getAllFoodInfoInOrderList). The line found there is removed, and its full quantity is
	 * subtracted from both counters, clamped at 0.
	 */
	public void delOrderListFoodInfo(FoodInfo delFoodInfo) {
		FoodInfo foodInfo = orderList.get(delFoodInfo.OrderListPosition);
		orderList.remove(foodInfo.OrderListPosition);
		// 每个大类下的销售数量
		Double tmp = this.cateAmount.get(foodInfo.BCateNo);
		if (tmp != null) {
			double tmpVal = tmp - foodInfo.SaleQty;
			if (tmpVal < 0f) {
				tmpVal = 0f;
			}
			this.cateAmount.put(foodInfo.BCateNo, tmpVal);
		}
		// 每个单品的销售数量
		Double tmp1 = this.foodAmount.get(foodInfo.FoodNo);
		if (tmp1 != null) {
			double tmpVal = tmp1 - foodInfo.SaleQty;
			if (tmpVal < 0f) {
				tmpVal = 0f;
			}
			this.foodAmount.put(foodInfo.FoodNo, tmpVal);
		}
	}

	/**
	 * A quantity of 0 or less removes the line. Returns 1 when the quantity grew, -1 when it
	 * shrank and 0 when it stayed.
	 */
	public int changeOrderSaleQty(FoodInfo foodInfo, double saleQty) {
		double orgSaleQty = foodInfo.SaleQty;
		if (saleQty <= 0) {
			// remove(Object) takes out the first entry equal to foodInfo.
			orderList.remove(foodInfo);
		} else {
			foodInfo.SaleQty = saleQty;
		}
		// A line of 3 set to 0 gives a difference of 0 - 3 = -3: the line goes, the counters drop
		// by 3 and the result is -1. Counters that were never created stay absent.
		double diff = (saleQty <= 0 ? 0 : saleQty) - orgSaleQty;
		// 每个大类下的销售数量
		Double tmp = this.cateAmount.get(foodInfo.BCateNo);
		if (tmp != null) {
			this.cateAmount.put(foodInfo.BCateNo, Math.max(0, tmp + diff));
		}
		// 每个单品的销售数量
		tmp = this.foodAmount.get(foodInfo.FoodNo);
		if (tmp != null) {
			this.foodAmount.put(foodInfo.FoodNo, Math.max(0, tmp + diff));
		}
		return Double.compare(saleQty, orgSaleQty);
	}

	/**
	 * Removes and returns the line equal to the given one; null when none matches.
	 */
	public FoodInfo deleteOrderFromOrderListBySameSignature(FoodInfo delFoodInfo) {
		FoodInfo foodInfo = findFoodInfoInOrderListForAdd(delFoodInfo);
		if (foodInfo != null) {
			// Setting 0 removes the line and subtracts its whole quantity from the counters.
			changeOrderSaleQty(foodInfo, 0);
		}
		return foodInfo;
	}

	// 判断可以和已点的菜品进行合并
	private FoodInfo findFoodInfoInOrderListForAdd(FoodInfo foodInfo) {
		// Searches from the end, so the newest match is found; a match is the same object or an
		// equal compare signature.
		String signature = foodInfo.getCompareSignature();
		for (int i = orderList.size() - 1; i >= 0; i--) {
			if (orderList.get(i) == foodInfo || orderList.get(i).getCompareSignature().equals(signature)) {
				return orderList.get(i);
			}
		}
		return null;
	}

	public String getCateAmountDesc(String cateNo, boolean isBigCateNo) {
		// Categories never counted give an empty string, while getFoodAmountDesc gives "0" for an
		// uncounted food.
		Double tmp = this.cateAmount.get(cateNo);
		return (tmp == null ? StringUtils.emptyString() : NumberUtils.getShortString(tmp));
	}

	public String getFoodAmountDesc(String foodNo) {
		Double tmp = this.foodAmount.get(foodNo);
		return tmp == null ? "0" : NumberUtils.getShortString(tmp);
	}

	/**
	 * Returns the name of the food, or of a chosen suit child, that has a required taste category
	 * with nothing picked; empty when all are met.
	 */
	public String checkTasteRequireCondition(FoodInfo foodInfo) {
		// The food's own tastes are checked first, then suit children in list order; only the
		// first failing name is returned.
		if (!requiredTastesChosen(foodInfo)) {
			return foodInfo.FoodName;
		}
		if (foodInfo.SuitFoodList != null) {
			for (FoodInfo detail : foodInfo.SuitFoodList) {
				if (detail.isGroup()) {
					if (detail.SuitFoodChangeList != null) {
						for (FoodInfo member : detail.SuitFoodChangeList) {
							// A group member is checked only when chosen, that is with
							// SuitGroupSaleQty above 0.
							if (member.SuitGroupSaleQty > 0 && !requiredTastesChosen(member)) {
								return member.FoodName;
							}
						}
					}
				} else if (!requiredTastesChosen(detail)) {
					return detail.FoodName;
				}
			}
		}
		return StringUtils.emptyString();
	}

	/**
	 * A required category is met when any taste in that category is selected. Tastes A1 (required,
	 * category A) and A2 (selected, category A) pass, since chosen {A} contains required {A}. A
	 * food with no taste list passes.
	 */
	private static boolean requiredTastesChosen(FoodInfo foodInfo) {
		if (foodInfo.TasteList == null) {
			return true;
		}
		Set<String> required = new HashSet<String>();
		Set<String> chosen = new HashSet<String>();
		for (TasteInfo taste : foodInfo.TasteList) {
			if (taste.IsRequired) {
				required.add(taste.TasteCatNo);
			}
			if (taste.IsSelected) {
				chosen.add(taste.TasteCatNo);
			}
		}
		return chosen.containsAll(required);
	}

	// 赠品 ==========================================================

	public void setMarketingGiftFoodInfo(MarketingGiftFoodInfo info, List cateWithFoodList) {
		this.marketingGiftFoodInfo = info;
		this.giftCateFoodList = cateWithFoodList;
	}

	public void setFoodGiftData(FoodGiftData foodGiftData) {
		this.foodGiftData = foodGiftData;
	}

	public FoodGiftData getFoodGiftData() {
		return foodGiftData;
	}

	/**
	 * Finds the promotion whose condition covers this food (its number or a group holding it) and
	 * works out how many gift sets the ordered quantity earns: one per full condition quantity.
	 * Each gift set becomes a category of gift foods whose GiftQty is the per-set quantity times
	 * the sets earned. Null when no promotion covers the food.
	 */
	public FoodGiftData getOrderGiftList(Context context, String foodNo, ArrayList<FoodInfo> orders) {
		if (marketingGiftFoodInfo == null || marketingGiftFoodInfo.GiftList == null) {
			return null;
		}
		// Only the first promotion in GiftList that covers foodNo is used.
		for (MarketingGiftListItem item : marketingGiftFoodInfo.GiftList) {
			String condNo = item.GiftCondition.DtlPluNo;
			if (!giftConditionCovers(condNo, foodNo)) {
				continue;
			}
			double qty = 0;
			// Counts every non-gift line the condition covers, not only foodNo, so lines of
			// several foods in one group add up.
			for (FoodInfo order : orders) {
				if (!order.IsGiftFoodInfo && giftConditionCovers(condNo, order.FoodNo)) {
					qty += order.SaleQty;
				}
			}
			FoodGiftData data = new FoodGiftData();
			data.MarketingGiftInfo = item;
			// Integer division of the ordered quantity by the condition quantity: 5 ordered
			// against a condition of 2 gives 2 sets. A condition quantity of 0 or less gives 0.
			data.GiftNum = item.GiftCondition.SaleQty > 0 ? (int) (qty / item.GiftCondition.SaleQty) : 0;
			data.CatesWithFoods = new ArrayList<CateWithFood>();
			for (int i = 0; i < item.GiftFoodList.size(); i++) {
				CateWithFood cate = new CateWithFood();
				// Category numbers are the promotion's PmSheetNo with a 1-based suffix;
				// changeGiftOrderInList and isSameGift match gift lines by this value.
				cate.No = item.GiftCondition.PmSheetNo + "-" + (i + 1);
				cate.Name = context.getString(R.string.i6_gift_set, i + 1);
				cate.FoodList = new ArrayList<FoodInfo>();
				for (GiftFood giftFood : item.GiftFoodList.get(i)) {
					// A gift without its own food record is looked up in the menu lists; a gift
					// found in neither is skipped.
					FoodInfo food = giftFood.RelatedFoodInfo != null ? giftFood.RelatedFoodInfo : findMenuFood(giftFood.ProductNo);
					if (food == null) {
						continue;
					}
					// Cloned so the gift settings below leave the menu's object unchanged.
					food = food.fullClone();
					food.setForceSelectedItemSize(giftFood.ItemSizeNo);
					// The gift quantity is the per-set quantity times the sets earned: 1 per set
					// with 2 sets gives 2.
					food.setupGiftFood(cate, giftFood.SoldQty * data.GiftNum, item.GiftCondition.PmSheetNo);
					cate.FoodList.add(food);
				}
				data.CatesWithFoods.add(cate);
			}
			// A single gift set leaves nothing to choose, so it goes straight into the order.
			data.CanAutoAddToShoppingcart = item.GiftFoodList.size() == 1;
			return data;
		}
		return null;
	}

	/**
	 * Reached only from getOrderGiftList after it has checked marketingGiftFoodInfo. The condition
	 * number either names the food directly or names a group whose PluList holds it.
	 */
	private boolean giftConditionCovers(String condNo, String foodNo) {
		if (condNo == null) {
			return false;
		}
		if (condNo.equals(foodNo)) {
			return true;
		}
		if (marketingGiftFoodInfo.GroupList != null) {
			for (MarketingGiftGroup group : marketingGiftFoodInfo.GroupList) {
				if (condNo.equals(group.GroupNo) && group.PluList != null && group.PluList.contains(foodNo)) {
					return true;
				}
			}
		}
		return false;
	}

	/**
	 * Each menu list element is cast to CateWithFood, and the first food with the number wins.
	 */
	private FoodInfo findMenuFood(String foodNo) {
		if (giftCateFoodList == null) {
			return null;
		}
		for (Object cate : giftCateFoodList) {
			List<FoodInfo> foods = ((CateWithFood) cate).FoodList;
			if (foods != null) {
				for (FoodInfo food : foods) {
					if (food.FoodNo.equals(foodNo)) {
						return food;
					}
				}
			}
		}
		return null;
	}

	/**
	 * Brings the gift lines of this promotion in line with the sets now earned: lines no longer
	 * earned go, the others take the new quantity. With onlyDecrease a line never grows, since
	 * more gifts are added only by picking them.
	 */
	public void changeGiftOrderInList(FoodGiftData data, boolean onlyDecrease) {
		String pmSheetNo = data.MarketingGiftInfo.GiftCondition.PmSheetNo;
		// Walks backwards so removals do not skip entries. Only gift lines of this promotion are
		// touched, and the counters are not updated.
		for (int i = orderList.size() - 1; i >= 0; i--) {
			FoodInfo order = orderList.get(i);
			if (!order.IsGiftFoodInfo || !pmSheetNo.equals(order.GiftPmSheetNo)) {
				continue;
			}
			double qty = 0;
			for (CateWithFood cate : data.CatesWithFoods) {
				for (FoodInfo gift : cate.FoodList) {
					// A line matches by gift category number and food number; with no match, qty
					// stays 0 and the line is removed.
					if (cate.No.equals(order.GiftCateNo) && gift.FoodNo.equals(order.FoodNo)) {
						qty = gift.GiftQty;
					}
				}
			}
			if (qty <= 0) {
				orderList.remove(i);
			} else if (!onlyDecrease || qty < order.SaleQty) {
				order.SaleQty = qty;
			}
		}
	}

	/**
	 * Picked gifts wait here until confirmed; a gift picked again replaces the earlier pick.
	 */
	public void addPreOrderToTmpGiftOrderList() {
		// Stores preOrderFood itself, so later edits to that object change the pick.
		removeTmpGiftOrder(preOrderFood);
		tmpGiftOrderList.add(preOrderFood);
	}

	public void removeTmpGiftOrder(FoodInfo foodInfo) {
		for (int i = tmpGiftOrderList.size() - 1; i >= 0; i--) {
			if (isSameGift(tmpGiftOrderList.get(i), foodInfo)) {
				tmpGiftOrderList.remove(i);
			}
		}
	}

	public boolean isTmpGiftOrderListContainsOrder(FoodInfo foodInfo) {
		for (FoodInfo gift : tmpGiftOrderList) {
			if (isSameGift(gift, foodInfo)) {
				return true;
			}
		}
		return false;
	}

	private static boolean isSameGift(FoodInfo a, FoodInfo b) {
		// Gift category numbers pass through StringUtils.notNullString, so gifts with a null
		// category on both sides still match by food number.
		return a.FoodNo.equals(b.FoodNo) && StringUtils.notNullString(a.GiftCateNo).equals(StringUtils.notNullString(b.GiftCateNo));
	}

	/**
	 * Moves the picked gifts into the order; a gift already in the order takes the picked
	 * quantity.
	 */
	public void addTmpGiftToOrderList(FoodGiftData data) {
		for (FoodInfo gift : tmpGiftOrderList) {
			FoodInfo exist = null;
			for (FoodInfo order : orderList) {
				// If several lines match, the last one is used. The picked quantity replaces that
				// line's quantity rather than adding to it, and the counters are not updated.
				if (order.IsGiftFoodInfo && isSameGift(order, gift)) {
					exist = order;
				}
			}
			if (exist == null) {
				orderList.add(gift);
			} else {
				exist.SaleQty = gift.SaleQty;
			}
		}
		// Cleared after the move, so a second call adds nothing.
		tmpGiftOrderList.clear();
	}

	// ================================================================

	public String getUniqueFlowNo() {
		return uniqueFlowNo;
	}

	private String getFlowNo(String dogNo) {
		// Made once on first use and kept through clearOrderList and the save methods; only
		// finishOrderList empties it.
		if (StringUtils.isNullOrTrimEmpty(uniqueFlowNo)) {
			uniqueFlowNo = PayUtil.genTradeNo(dogNo);
		}
		return uniqueFlowNo;
	}

	// 转义 XML 特殊字符，避免自由文本破坏报文结构
	private static String escapeXml(String value) {
		if (value == null) {
			return StringUtils.emptyString();
		}
		// & is replaced first; if it came later, the & of each entity already written would become
		// &amp;.
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	public String genOrderListJsonStr() {
		// Serializes the top-level lines only; tastes and counters are not included.
		return JsonParser.defaultInstance().toJson(orderList);
	}

	public String genPosServerOrderPack(String dogNo, String dcAuthPass, String userID, String userPass, String waiterMan, String wxOrderType, String wxCustName, String wxCustAddr, String wxCustRemark, String wxBookPersons,
			String wxBookTime, boolean checkOnly, boolean isKuaiCan, OrderPay orderPay, boolean useBluetoothPrint, String autoPrtBillReport, String printDriverName, Context context) {
		StringBuilder sb = new StringBuilder();

		// The same value fills both FlowNo and UniqueFlowNo.
		String flowNo = getFlowNo(dogNo);
		String devSerial = AndroidUtils.getUniqueNo(context);
		String command = "wxOrderPack";
		// The waiter who opened the table, when one was chosen, takes the order.
		waiterMan = StringUtils.notNullString(waiterManId, waiterMan);

		sb.append("<?xml version=\"1.0\" encoding=\"UTF-8\"?>");
		sb.append("<ClientCommand>");
		sb.append("<Ver>20150908</Ver>");
		sb.append("<CharSet>gb2312</CharSet>");
		sb.append("<DevType>FwzlApp</DevType>");
		sb.append("<DevSerial>" + devSerial + "</DevSerial>");
		sb.append("<wxOpenId>" + StringUtils.emptyString() + "</wxOpenId>");
		sb.append("<FlowNo>" + flowNo + "</FlowNo>");
		sb.append("<DogNo>" + StringUtils.notNullString(dogNo) + "</DogNo>");
		sb.append("<DcAuthPass>" + StringUtils.notNullString(dcAuthPass) + "</DcAuthPass>");
		sb.append("<fwAuthPass>" + StringUtils.notNullString(dcAuthPass) + "</fwAuthPass>");
		sb.append("<UserID>" + StringUtils.notNullString(userID) + "</UserID>");
		sb.append("<UserPass>" + StringUtils.notNullString(userPass) + "</UserPass>");
		sb.append("<CheckOnly>" + (checkOnly ? "Y" : "N") + "</CheckOnly>");
		sb.append("<OrderPackStyle>1</OrderPackStyle>");
		sb.append("<PosNo>" + StringUtils.notNullString(dogNo) + "</PosNo>");
		sb.append("<CashierID>" + StringUtils.emptyString() + "</CashierID>");
		sb.append("<Command>" + command + "</Command>"); // 点餐
		sb.append("<DeskNo>" + StringUtils.notNullString(tableNo) + "</DeskNo>");
		sb.append("<WaiterMan>" + StringUtils.notNullString(waiterMan) + "</WaiterMan>");
		sb.append("<CustCount>" + cusCount + "</CustCount>");
		sb.append("<OrdRemarkDef>" + getTasteOrderPackString(false) + "</OrdRemarkDef>");
		// Manual remarks and, further down, customer texts pass through escapeXml before going
		// into the XML.
		sb.append("<OrdRemarkManual>" + escapeXml(getTasteOrderPackString(true)) + "</OrdRemarkManual>");
		sb.append("<UniqueFlowNo>" + flowNo + "</UniqueFlowNo>");
		// 是否是快餐，自助订单快餐
		sb.append("<QuickMode>" + (isKuaiCan ? "Y" : "N") + "</QuickMode>");
		// 下单成功后的小票。Y：自动打印，N：不打印。
		sb.append("<AutoPrtBillReport>" + StringUtils.notNullString(autoPrtBillReport, "N") + "</AutoPrtBillReport>");
		// 打印方式(本机蓝牙、前置机驱动、前置机打印)
		sb.append("<PrintDriverName>" + StringUtils.notNullString(useBluetoothPrint ? "NeedResultDataList" : printDriverName) + "</PrintDriverName>");
		// 签名参数
		SortedMap<String, String> sortedMap = new TreeMap<String, String>();
		// TreeMap keeps keys in ascending order, so genSign receives the four fields in a fixed
		// order whatever the put order.
		sortedMap.put("DevSerial", devSerial);
		sortedMap.put("Command", command);
		sortedMap.put("UserID", StringUtils.notNullString(userID));
		sortedMap.put("UserPass", StringUtils.notNullString(userPass));
		String clientSign = AndroidUtils.genSign(sortedMap, "&skey=<SIGN_KEY>");

		sb.append("<ClientSign>" + clientSign + "</ClientSign>");

		// OrderDetail
		sb.append("<OrderDetail>");
		// ItemSeq counts every Data row, suit children included; each child's SuitIndex is its
		// suit's ItemSeq, and top-level rows send 0. A suit written as row 3 with two children
		// gives children 4 and 5 with SuitIndex 3, and the next food is row 6.
		int index = 0;
		for (FoodInfo food : orderList) {
			index++;
			int index2 = index; // 为套餐做准备
			// Top-level rows send their own type, quantity, price and SuitNo, with their own food
			// number as OrgFoodNo.
			appendOrderData(sb, food, index, food.FoodType, food.SaleQty, food.SalePrice1, food.SuitNo, food.FoodNo, 0);
			// 套餐子菜品：组合项只发送选中的成员
			if (food.SuitFoodList != null) {
				for (FoodInfo detail : food.SuitFoodList) {
					if (detail.isGroup()) {
						if (detail.SuitFoodChangeList != null) {
							for (FoodInfo member : detail.SuitFoodChangeList) {
								if (member.SuitGroupSaleQty > 0) {
									index++;
									// A chosen member's quantity is suit quantity times its
									// quantity in the suit times how many were chosen: 2 suits × 1
									// × 2 = 4. Its price is ChangeAmt, and SuitNo carries the
									// suit's food number.
									appendOrderData(sb, member, index, "M", food.SaleQty * member.FoodQtyInSuit * member.SuitGroupSaleQty, "" + member.ChangeAmt, food.FoodNo, member.OrgFoodNo, index2);
								}
							}
						}
					} else {
						index++;
						// A fixed child's quantity is suit quantity times its quantity in the
						// suit: 2 suits × 3 = 6.
						appendOrderData(sb, detail, index, "M", food.SaleQty * detail.FoodQtyInSuit, "" + detail.ChangeAmt, food.FoodNo, detail.OrgFoodNo, index2);
					}
				}
			}
		}
		sb.append("</OrderDetail>");
		// <OrderPay>
		if (isKuaiCan && orderPay != null) {// 快餐订单时，才提交支付信息
			sb.append("<OrderPay>");
			sb.append(orderPay.formatToXmlOrderPayData());
			sb.append("</OrderPay>");
		}
		sb.append("<wxOrderType>" + StringUtils.notNullString(wxOrderType) + "</wxOrderType>");
		sb.append("<wxCustName>" + escapeXml(StringUtils.notNullString(wxCustName)) + "</wxCustName>");
		sb.append("<wxCustAddr>" + escapeXml(StringUtils.notNullString(wxCustAddr)) + "</wxCustAddr>");
		sb.append("<wxCustRemark>" + escapeXml(StringUtils.notNullString(wxCustRemark)) + "</wxCustRemark>");
		sb.append("<wxBookPersons>" + StringUtils.notNullString(wxBookPersons) + "</wxBookPersons>");
		sb.append("<wxBookTime>" + StringUtils.notNullString(wxBookTime) + "</wxBookTime>");

		sb.append("</ClientCommand>");

		return sb.toString();
	}

	/**
	 * Writes one self-closing Data element; only the food name and manual tastes are escaped. A
	 * zero-price food is sent with SellWay C; otherwise its own SellWay is sent, or A when none.
	 */
	private static void appendOrderData(StringBuilder sb, FoodInfo food, int index, String foodType, double saleQty, String salePrice, String suitNo, String orgFoodNo, int suitIndex) {
		sb.append("<Data");
		sb.append(" ItemSeq=\"" + index + "\"");
		sb.append(" foodNo=\"" + food.FoodNo + "\"");
		sb.append(" foodName=\"" + escapeXml(food.FoodName) + "\"");
		sb.append(" FoodType=\"" + StringUtils.notNullString(foodType) + "\"");
		sb.append(" ItemSize=\"" + StringUtils.notNullString(food.ItemSize) + "\"");
		sb.append(" SaleQty=\"" + saleQty + "\"");
		sb.append(" SalePrice=\"" + StringUtils.notNullString(salePrice) + "\"");
		sb.append(" SuitNo=\"" + StringUtils.notNullString(suitNo) + "\"");
		sb.append(" OrgFoodNo=\"" + StringUtils.notNullString(orgFoodNo) + "\"");
		sb.append(" SuitIndex=\"" + suitIndex + "\"");
		sb.append(" TasteDef=\"" + food.getTasteOrderPackString(false) + "\"");
		sb.append(" TasteManual=\"" + escapeXml(food.getTasteOrderPackString(true)) + "\"");
		sb.append(" PrintState=\"" + food.PrintState + "\"");
		sb.append(" TempFoodFlag=\"" + StringUtils.notNullString(food.TempFoodFlag) + "\"");
		sb.append(" CurrpriceFlag=\"" + StringUtils.notNullString(food.CurrPriceFlag) + "\"");
		// 赠送（SellWay=C）由授权人确认；营销赠品价格为0
		sb.append(" SellWay=\"" + (food.isZeroPrice() ? "C" : StringUtils.notNullString(food.SellWay, "A")) + "\"");
		sb.append(" AuthID=\"" + StringUtils.notNullString(food.AuthID) + "\"");
		sb.append(" />");
	}

	// 校验是否录入了桌号
	public boolean checkTableNoIsEmpty() {
		// A table number of only spaces also counts as empty.
		return StringUtils.isNullOrTrimEmpty(this.tableNo);
	}

	// 是否点了菜
	public boolean checkHasOrderFood() {
		// True as soon as any line exists, gift and coupon lines included.
		return (orderList.size() == 0 ? false : true);
	}

	// 时价是否为0元
	public boolean checkHasZeroPriceShiJia() {
		for (FoodInfo foodInfo : orderList) {
			if (foodInfo.isShiJia()) {
				// A price that does not parse gives -1 and so counts as zero, as does any price
				// below 0.001.
				double tmp = StringUtils.parseToDouble(foodInfo.SalePrice1, -1);
				if (tmp < 0.001) {
					return true;
				}
			}
		}
		return false;
	}

	// 临时菜品是否为0元
	public boolean checkHasZeroPriceTempFood() {
		for (FoodInfo foodInfo : orderList) {
			if (foodInfo.isTempFood()) {
				double tmp = StringUtils.parseToDouble(foodInfo.SalePrice1, -1);
				if (tmp < 0.001) {
					return true;
				}
			}
		}
		return false;
	}

	public boolean isDengJiao() {
		return printState == 1;
	}

	public boolean isJiQi() {
		return printState == 0;
	}

	public boolean isBuChu() {
		return printState == 2;
	}

	/**
	 * Cycles 0 → 1 → 2 → 0 without a right check. The new state goes through the per-food setters
	 * to each line and, for suits, to their direct children.
	 */
	public void setPrintState() {
		if (printState == 0) { // 0-机器打印、划菜、1-等叫、2-不出
			printState = 1;
		} else if (printState == 1) {
			printState = 2;
		} else if (printState == 2) {
			printState = 0;
		}
		for (FoodInfo foodInfo : orderList) {
			if (printState == 0) { // 0-机器打印、划菜、1-等叫、2-不出
				foodInfo.setPrintStateJiQi();
			} else if (printState == 1) {
				foodInfo.setPrintStateDengJiao();
			} else if (printState == 2) {
				foodInfo.setPrintStateBuChu();
			}
			if (foodInfo.IsSuit) {
				for (FoodInfo detail : foodInfo.SuitFoodList) {
					if (printState == 0) { // 0-机器打印、划菜、1-等叫、2-不出
						detail.setPrintStateJiQi();
					} else if (printState == 1) {
						detail.setPrintStateDengJiao();
					} else if (printState == 2) {
						detail.setPrintStateBuChu();
					}
				}
			}
		}
	}

	/**
	 * Cycles 0 → 1 → 2 → 0 and applies the new state to every row of the given list and to each
	 * suit's children. A cashier without the bu-chu right goes from 1 straight back to 0.
	 */
	public void switchPrintState(PosCashier cashier, List list) {
		// A null cashier counts as having the right. At state 1 without the right the result is 0;
		// state 2 always goes to 0.
		boolean canBuChu = cashier == null || cashier.hasSetBuChuAuth();
		if (printState == 0) { // 0-机器打印、划菜、1-等叫、2-不出
			printState = 1;
		} else if (printState == 1 && canBuChu) {
			printState = 2;
		} else {
			printState = 0;
		}
		for (Object item : list) {
			((FoodInfo) item).PrintState = printState;
			((FoodInfo) item).setAllSuitPrintState(printState);
		}
	}

	/**
	 * Switches the category row at position and gives its new state to the rows under it, up to
	 * the next category row.
	 */
	public void switchOrdersPrintStateInCat(List list, int position, boolean canBuChu) {
		// position must point at a placeholder row, as built by getOrderListWithDetailsGroupByCat;
		// rows are updated up to the next placeholder or the end of the list. The manager's own
		// printState is left unchanged.
		FoodInfo cat = (FoodInfo) list.get(position);
		cat.switchPintState(canBuChu);
		for (int i = position + 1; i < list.size() && !((FoodInfo) list.get(i)).IsCatPlaceHolder; i++) {
			((FoodInfo) list.get(i)).PrintState = cat.PrintState;
			((FoodInfo) list.get(i)).setAllSuitPrintState(cat.PrintState);
		}
	}

	public void saveOrderForGuaDan(Database database) {
		// The total is saved as the string form of the double. The lines are then cleared, while
		// table, guest count and flow number stay.
		new GuaDanStore(database).saveOrderPack(this.orderList, this.tasteList, "" + computeOrderListTotalPrice(), tableNo);
		clearOrderList();
	}

	public void restoreOrderFromGuaDan(ArrayList<FoodInfo> arrFoodInfo, ArrayList<TasteInfo> arrTaste) {
		// Goes through addFoodInfo so equal items merge; tastes are appended unchanged.
		clearOrderList();
		// Clearing first makes this replace the current order rather than add to it; the table
		// number is not restored here.
		if (arrFoodInfo != null && arrFoodInfo.size() > 0) {
			for (FoodInfo foodInfo : arrFoodInfo) {
				addFoodInfo(foodInfo);
			}
		}

		if (arrTaste != null && arrTaste.size() > 0) {
			for (TasteInfo tasteInfo : arrTaste) {
				this.tasteList.add(tasteInfo);
			}
		}
	}

	public void saveOrderPack(Context context) {

		// Same save as saveOrderForGuaDan, with the database taken from the application object,
		// which must be an FWYZLApplication.
		GuaDanStore savedOrderManager = new GuaDanStore(((FWYZLApplication) context.getApplicationContext()).getDatabase());
		savedOrderManager.saveOrderPack(this.orderList, this.tasteList, "" + computeOrderListTotalPrice(), tableNo);
		clearOrderList();
	}

	public void restoreOrderPack(ArrayList<FoodInfo> arrFoodInfo, ArrayList<TasteInfo> arrTaste) {
		clearOrderList();
		// Merged through addFoodInfo as in restoreOrderFromGuaDan, so the counters are rebuilt
		// from the restored lines.
		if (arrFoodInfo != null && arrFoodInfo.size() > 0) {
			for (FoodInfo foodInfo : arrFoodInfo) {
				addFoodInfo(foodInfo);
			}
		}

		if (arrTaste != null && arrTaste.size() > 0) {
			for (TasteInfo tasteInfo : arrTaste) {
				this.tasteList.add(tasteInfo);
			}
		}
	}

}

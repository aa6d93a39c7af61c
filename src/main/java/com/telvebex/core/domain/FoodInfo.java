/*
 * Models one dish on an order: its prices as decimal strings, quantity, tastes, sizes, coupon
 * lists and, for a suit, a tree of detail foods in SuitFoodList whose group entries hold their
 * options in SuitFoodChangeList. computeSubTotalPrice combines the base price with
 * getTasteExtTotal and getSuitExtTotal. All three work in BigDecimal and return zero parts when
 * isZeroPrice is true. The signature builders flatten the same tree into comparison strings. The
 * print-state, gift and zengsong setters push one value from the parent down into its suit
 * details, so the tree must already be built before they are called.
 */
package com.telvebex.core.domain;

import com.telvebex.core.domain.coupon.DouyinCouponItem;
import com.telvebex.core.domain.coupon.MeituanCouponItem;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import app.util2.JsonParser;
import app.util2.NumberUtils;
import app.util2.StringUtils;

public class FoodInfo {

	public String BCateNo;
	public String SCateNo;

	public String CurrCateNo;
	public String CurrCateName;
	public int CurrCateClientIndex;

	/**
	 * Holds only 0, 1 or 2 as set by the methods below; switchPintState cycles through these same
	 * three values.
	 */
	public int PrintState;
	public String FoodNo;
	public boolean IsNormal;
	public boolean IsSellout;
	public String FoodName;
	public String FoodSubName;
	public String OrgFoodNo;
	/**
	 * Price strings are parsed with new BigDecimal(String) in the pricing methods, so SalePrice1
	 * must hold a plain decimal such as "12.50" whenever the line is not zero-priced.
	 */
	public String OrgSalePrice1;
	public String SellWay;
	public String ItemSize;
	public String UnitName;
	public String MemberPrice;
	public String SalePrice2;
	public String SalePrice3;
	/**
	 * Units of this detail inside one suit; the suit pricing multiplies ChangeAmt and taste
	 * amounts by it.
	 */
	public double FoodQtyInSuit;
	public double SaleStartQty;

	public String FoodType;

	/**
	 * Compared case-insensitively against "Y" by multipleChoose, like DefaultFlag and
	 * RequiredFlag; CurrPriceFlag and TempFoodFlag are instead compared case-sensitively.
	 */
	public String DtlDupFlag;

	public boolean UseBigCate;
	public String FlagGroup;

	public String CurrPriceFlag;
	public String TjFlag;
	public String AuthID;
	public boolean CanChangeFoodDetail;
	/**
	 * Quantity of the whole line; every per-unit amount, except order-pack and service tastes of
	 * the parent, is scaled by it at the end of the pricing methods.
	 */
	public double SaleQty;
	public double FoodPrice;

	public String RequiredFlag;

	public boolean HasTasteInfo;
	public ArrayList<TasteInfo> TasteList;

	public boolean IsSuit;
	public String SuitNo;

	public String GroupFlag;
	public boolean InSuitGroup;

	/**
	 * Set on suit details; changeSuitDetail uses CanChangeFoodDetail to mark which entry currently
	 * owns the alternatives list.
	 */
	public boolean IsSuitDetail;// 套餐明细行
	public String ItemSeq;

	/**
	 * On a group entry, the number of options the group requires; isGroupRulesSatisfied compares
	 * it with the group's SuitGroupSaleQty.
	 */
	public double GroupChooseQty;
	/**
	 * Per-unit extra price of a suit detail, added on top of the suit price and also used as the
	 * base for percentage tastes on that detail.
	 */
	public double ChangeAmt;
	public String SmallPicture;
	/**
	 * On a group entry this lists the selectable options; on a changeable detail it lists the
	 * alternatives, and changeSuitDetail hands it from one detail to the next.
	 */
	public ArrayList<FoodInfo> SuitFoodChangeList;
	public ArrayList<FoodInfo> SuitFoodList;
	/**
	 * For a group option, how many times it was chosen; only options with a value above zero enter
	 * signatures and zengsong updates, while pricing multiplies by it so zero-count options add
	 * nothing.
	 */
	public double SuitGroupSaleQty;
	public String TempFoodFlag;
	public String PicFile;
	public String DefaultFlag;
	public String DiscFlag;
	/**
	 * Non-empty means the dish has size choices; setForceSelectedItemSize shrinks it in place to
	 * the chosen size.
	 */
	public ArrayList<FoodItemSize> Sizes;
	public String Remark;
	public String SpellName;
	public String SalePrice1;
	public List<DouyinCouponItem> DyCouponList;
	public List<MeituanCouponItem> MtCouponList;
	public boolean IsCouponFood;
	/**
	 * Either IsZengsong or IsGiftFoodInfo makes isZeroPrice true, which zeroes the base, taste and
	 * suit parts of the subtotal.
	 */
	public boolean IsZengsong;
	public boolean IsGiftFoodInfo;
	public String GiftPmSheetNo;
	public double GiftQty;
	public String GiftCateNo;

	public boolean IsCatPlaceHolder;
	public int OrderListPosition;

	/**
	 * Increments SuitGroupSaleQty, not SaleQty, so it counts picks of this option inside a suit
	 * group.
	 */
	public void addOrderQty(double orderQty) {
		this.SuitGroupSaleQty += orderQty;
	}

	/**
	 * True only when nothing extra must be chosen or priced: no suit, tastes, current-price flag,
	 * temp flag or sizes, so a plain quantity bump is enough.
	 */
	public boolean canSimpleIncreaseQty() {
		if (this.IsSuit || this.HasTasteInfo || this.isShiJia() || this.isTempFood() || this.hasMoreSize()) {
			return false;
		}
		return true;
	}

	// 用新的明细菜替换套餐中可换的明细菜，换菜列表转给新菜，原菜放回换菜列表的同一位置
	public static void changeSuitDetail(FoodInfo currentFood, FoodInfo newFood, int index) {
		// Tastes on both the outgoing and incoming detail are reset so no selection carries over
		// between the swapped foods.
		ArrayList<TasteInfo> currentTasteList = currentFood.TasteList;
		if (currentTasteList != null) {
			for (TasteInfo taste : currentTasteList) {
				taste.setTasteChoosedAndQty(false);
			}
		}
		ArrayList<TasteInfo> newTasteList = newFood.TasteList;
		if (newTasteList != null) {
			for (TasteInfo taste : newTasteList) {
				taste.setTasteChoosedAndQty(false);
			}
		}
		currentFood.CanChangeFoodDetail = false;
		newFood.CanChangeFoodDetail = true;
		// Ownership of the alternatives list moves to newFood and currentFood drops its reference;
		// currentFood.SuitFoodChangeList must be non-null here or the remove below throws.
		newFood.SuitFoodChangeList = currentFood.SuitFoodChangeList;
		currentFood.SuitFoodChangeList = null;
		// The entry at index is replaced by currentFood, keeping the list size and order, so index
		// must be within the list bounds.
		newFood.SuitFoodChangeList.remove(index);
		newFood.SuitFoodChangeList.add(index, currentFood);
		// Keeps the replaced food's number so the swapped-in detail still records which food it
		// stands in for.
		newFood.OrgFoodNo = currentFood.FoodNo;
	}

	/**
	 * Example with no suit: SalePrice1 "12.5", SaleQty 2, one plain taste of 1 x 1 and one percent
	 * order-pack taste of 10 x 1 gives 25 + (1 x 2) + (12.5 x 10 / 100) = 28.25; the order-pack
	 * part is not multiplied by SaleQty.
	 */
	public double computeSubTotalPrice() {

		BigDecimal foodPriceBD = this.isZeroPrice() ? new BigDecimal("0") : new BigDecimal(this.SalePrice1);

		// Doubles go through String.valueOf before BigDecimal so a value like 0.1 is taken as its
		// short decimal text rather than its exact binary expansion.
		BigDecimal saleQtyBD = new BigDecimal(String.valueOf(this.SaleQty));

		BigDecimal foodExt = foodPriceBD.multiply(saleQtyBD);

		BigDecimal tasteExtBD = this.getTasteExtTotal();

		BigDecimal suitFoodExtBD = this.getSuitExtTotal();

		BigDecimal lineExtBD = foodExt.add(tasteExtBD).add(suitFoodExtBD);

		BigDecimal resultBD = lineExtBD;

		// The exact BigDecimal sum is only narrowed to double at the very end, after all
		// multiplications.
		return resultBD.doubleValue();
	}

	/**
	 * Lists and sizes are assigned by reference, so later in-place changes such as the Sizes clear
	 * in setForceSelectedItemSize are seen by both objects; coupon lists are copied only when the
	 * source is a coupon food, otherwise this object keeps its own.
	 */
	public void copyNecessaryPropertiesFromOrgFoodWithGetDetailApi(FoodInfo orginalFoodinfo) {
		this.IsCouponFood = orginalFoodinfo.IsCouponFood;
		if (this.IsCouponFood) {
			this.DyCouponList = orginalFoodinfo.DyCouponList;
			this.MtCouponList = orginalFoodinfo.MtCouponList;
		}
		this.GiftPmSheetNo = orginalFoodinfo.GiftPmSheetNo;
		this.GiftQty = orginalFoodinfo.GiftQty;
		this.IsGiftFoodInfo = orginalFoodinfo.IsGiftFoodInfo;
		this.GiftCateNo = orginalFoodinfo.GiftCateNo;
		this.Sizes = orginalFoodinfo.Sizes;
		this.ItemSize = orginalFoodinfo.ItemSize;
		this.SalePrice1 = orginalFoodinfo.SalePrice1;
		this.MemberPrice = orginalFoodinfo.MemberPrice;

	}

	/**
	 * Case-insensitive: "y" and "Y" both count as default.
	 */
	public boolean defaultChoose() {
		if ("Y".equalsIgnoreCase(this.DefaultFlag)) {
			return true;
		}
		return false;
	}

	public String foodNameWithSize() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.FoodName);
		// A null or blank size leaves just the name; for example "Tea" with size "L" yields
		// "Tea(L)".
		if (!StringUtils.isNullOrTrimEmpty(this.ItemSize)) {
			sb.append("(");
			sb.append(this.ItemSize);
			sb.append(")");
		}
		return sb.toString();
	}

	public FoodInfo fullClone() {

		// A JSON round trip gives a deep copy, so the serialized nested lists and items come back
		// as new objects instead of references shared with this one.
		JsonParser jsonParser = JsonParser.defaultInstance();
		String json = jsonParser.toJson(this);
		return jsonParser.fromJson(json, this.getClass());
	}

	public String getBigFoodPictureUrl(boolean fullPath) {
		String currentPic = this.PicFile;
		// With fullPath true the stored value is returned untouched, even when null; otherwise a
		// blank value yields an empty string and anything else gets the fixed prefix.
		if (fullPath) {
			return currentPic;
		}
		if (StringUtils.isNullOrTrimEmpty(currentPic)) {
			return StringUtils.emptyString();
		}
		return "http://www.pos-images.example/" + currentPic;
	}

	/**
	 * 获取全部已选或绑定的口味，按口味键分组；同一口味只保留一份，并同步其选中状态
	 */
	public Map<String, List<TasteInfo>> getBindOrSelectedTastes() {
		// Tastes are grouped by getKey; within one group a TasteNo appears at most once.
		Map<String, List<TasteInfo>> result = new HashMap<String, List<TasteInfo>>();
		if (TasteList != null) {
			for (TasteInfo f : TasteList) {
				if (f.IsSelected || f.IsBind) {
					String tasteKey = f.getKey();
					// A repeat TasteNo under the same key is not added again; if it is a different
					// object, the kept entry takes over the later entry's selected state via
					// setTasteChoosedAndQty.
					if (result.containsKey(tasteKey)) {
						List<TasteInfo> existFoods = result.get(tasteKey);
						if (existFoods == null) {
							continue;
						}
						boolean isExisted = false;
						for (TasteInfo existFood : existFoods) {
							if (existFood.TasteNo.equals(f.TasteNo)) {
								isExisted = true;
								if (existFood != f) {
									existFood.setTasteChoosedAndQty(f.IsSelected);
								}
								break;
							}
						}
						if (!isExisted) {
							existFoods.add(f);
						}
					} else {
						List<TasteInfo> tasteList = new ArrayList<TasteInfo>();
						tasteList.add(f);
						result.put(tasteKey, tasteList);
					}
				}
			}
		}
		return result;
	}

	/**
	 * Fields are concatenated with no separator and null fields append as "null", so equal strings
	 * mean the same values in the same order; nested coupons, selected tastes and suit details are
	 * added recursively.
	 */
	public String getCompareSignature() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.FoodNo);
		sb.append(this.FoodName);
		sb.append(this.BCateNo);
		sb.append(this.SCateNo);
		sb.append(this.FoodType);
		sb.append(this.ItemSize);
		sb.append(this.SalePrice1);
		sb.append(this.SalePrice2);
		sb.append(this.SalePrice3);
		sb.append(this.MemberPrice);
		sb.append(this.IsCouponFood);
		sb.append(this.IsZengsong);
		sb.append(this.IsGiftFoodInfo);

		if (this.DyCouponList != null) {
			for (DouyinCouponItem item : this.DyCouponList) {
				sb.append(item.getCompareSignature());
			}
		}
		if (this.MtCouponList != null) {
			for (MeituanCouponItem item : this.MtCouponList) {
				sb.append(item.getCompareSignature());
			}
		}

		if (this.TasteList != null) {
			for (TasteInfo taste : this.TasteList) {
				if (taste.IsSelected) {
					sb.append(taste.getCompareSignature());
				}
			}
		}

		if (this.SuitFoodList != null) {
			for (FoodInfo sfoodInfo : this.SuitFoodList) {
				// For a group only the options actually picked (SuitGroupSaleQty > 0) count, so
				// two suits with the same picks match even if their unpicked options differ.
				if (sfoodInfo.isGroup()) {
					if (sfoodInfo.SuitFoodChangeList != null) {
						for (FoodInfo suitFood : sfoodInfo.SuitFoodChangeList) {
							if (suitFood.SuitGroupSaleQty > 0) {
								sb.append(suitFood.getCompareSignature());
							}
						}
					}

				} else {
					sb.append(sfoodInfo.getCompareSignature());
				}
			}
		}

		if (this.GiftPmSheetNo != null) {
			sb.append(this.GiftPmSheetNo);
		}

		return sb.toString();

	}

	/**
	 * Same layout as getCompareSignature but leaves out coupons, tastes, IsCouponFood and
	 * IsZengsong, so lines differing only in those still produce equal strings.
	 */
	public String getCompareSignatureForGift() {
		StringBuilder sb = new StringBuilder();
		sb.append(this.FoodNo);
		sb.append(this.FoodName);
		sb.append(this.BCateNo);
		sb.append(this.SCateNo);
		sb.append(this.FoodType);
		sb.append(this.ItemSize);
		sb.append(this.SalePrice1);
		sb.append(this.SalePrice2);
		sb.append(this.SalePrice3);
		sb.append(this.MemberPrice);
		sb.append(this.IsGiftFoodInfo);

		if (this.SuitFoodList != null) {
			for (FoodInfo sfoodInfo : this.SuitFoodList) {
				if (sfoodInfo.isGroup()) {
					if (sfoodInfo.SuitFoodChangeList != null) {
						for (FoodInfo suitFood : sfoodInfo.SuitFoodChangeList) {
							if (suitFood.SuitGroupSaleQty > 0) {
								sb.append(suitFood.getCompareSignatureForGift());
							}
						}
					}

				} else {
					sb.append(sfoodInfo.getCompareSignatureForGift());
				}
			}
		}

		if (this.GiftPmSheetNo != null) {
			sb.append(this.GiftPmSheetNo);
		}

		return sb.toString();

	}

	public String getDisplaySalePrice() {

		return NumberUtils.formatNum(this.SalePrice1, 2, false);

	}

	/**
	 * Builds a new FoodCatInfo on each call from the current category fields; changing the result
	 * does not change this food.
	 */
	public FoodCatInfo getFoodCatInfo() {
		FoodCatInfo info = new FoodCatInfo();
		info.CatNo = CurrCateNo;
		info.CatName = CurrCateName;
		info.ClientIndex = CurrCateClientIndex;
		return info;
	}

	/**
	 * Per-suit extra is the sum of ChangeAmt x FoodQtyInSuit for fixed details plus ChangeAmt x
	 * FoodQtyInSuit x SuitGroupSaleQty for group options, then times SaleQty.
	 */
	private BigDecimal getSuitExtTotal() {

		if (this.isZeroPrice()) {
			return new BigDecimal("0");
		}

		ArrayList<FoodInfo> suitFoodList = this.SuitFoodList;
		if (suitFoodList != null && !suitFoodList.isEmpty()) {
			BigDecimal lineExtBB = new BigDecimal("0");
			// Example: a group option with ChangeAmt 3, FoodQtyInSuit 1 and SuitGroupSaleQty 2
			// gives 6, a fixed detail with ChangeAmt 2 and FoodQtyInSuit 1 gives 2, and with
			// SaleQty 2 the result is (6 + 2) x 2 = 16.
			for (int i = 0; i < suitFoodList.size(); i++) {
				FoodInfo sFoodInfo = suitFoodList.get(i);
				if (sFoodInfo.isGroup()) {
					ArrayList<FoodInfo> suitFoodChangeList = sFoodInfo.SuitFoodChangeList;
					if (suitFoodChangeList != null) {
						for (FoodInfo foodChanged : suitFoodChangeList) {
							BigDecimal foodPriceBD = new BigDecimal(String.valueOf(foodChanged.ChangeAmt));
							BigDecimal qtyBD = new BigDecimal(String.valueOf(foodChanged.FoodQtyInSuit));
							BigDecimal groupQtyBD = new BigDecimal(String.valueOf(foodChanged.SuitGroupSaleQty));
							lineExtBB = lineExtBB.add(foodPriceBD.multiply(qtyBD).multiply(groupQtyBD));
						}
					}
				} else {
					BigDecimal foodPriceBD = new BigDecimal(String.valueOf(sFoodInfo.ChangeAmt));
					BigDecimal qtyBD = new BigDecimal(String.valueOf(sFoodInfo.FoodQtyInSuit));
					lineExtBB = lineExtBB.add(foodPriceBD.multiply(qtyBD));

				}
			}
			BigDecimal saleQtyBD = new BigDecimal(String.valueOf(this.SaleQty));
			lineExtBB = lineExtBB.multiply(saleQtyBD);
			return lineExtBB;
		}

		return new BigDecimal("0");

	}

	/**
	 * Null or blank price shows as "0" instead of being passed to formatNum.
	 */
	public String getShortDisplaySalePrice() {

		String salePrice1 = this.SalePrice1;
		if (StringUtils.isNullOrTrimEmpty(salePrice1)) {
			return "0";
		}

		return NumberUtils.formatNum(this.SalePrice1, 2, true);

	}

	public String getSmallFoodPictureUrl(boolean fullPath) {
		String currentPic = this.SmallPicture;
		if (fullPath) {
			return currentPic;
		}
		if (StringUtils.isNullOrTrimEmpty(currentPic)) {
			return StringUtils.emptyString();
		}
		return "http://www.pos-images.example/" + currentPic;

	}

	/**
	 * Splits taste charges into two sums: sumTotal holds per-unit charges that are later
	 * multiplied by SaleQty, and orderPackTotal holds order-pack and service tastes that are added
	 * once, unscaled by SaleQty.
	 */
	private BigDecimal getTasteExtTotal() {

		if (this.isZeroPrice()) {
			return new BigDecimal("0");
		}

		BigDecimal sumTotal = new BigDecimal("0");
		BigDecimal orderPackTotal = new BigDecimal("0");

		// Percentage tastes on the food itself use SalePrice1 as base: price x ReasonAmt x
		// SelectedQty / 100, e.g. 20 x 5 x 1 / 100 = 1.
		BigDecimal priceBD = new BigDecimal(this.SalePrice1);
		ArrayList<TasteInfo> tasteList = this.TasteList;
		if (tasteList != null && !tasteList.isEmpty()) {
			for (int i = 0; i < tasteList.size(); i++) {
				TasteInfo taste = tasteList.get(i);

				if (taste.IsSelected) {
					if (taste.IsOrderPackTaste) {
						BigDecimal amtBD = new BigDecimal(String.valueOf(taste.ReasonAmt));
						BigDecimal qtyBD = new BigDecimal(String.valueOf(taste.SelectedQty));
						BigDecimal amtQtyExtBD = amtBD.multiply(qtyBD);
						if (taste.AmtByPercent) {
							BigDecimal oneHundred = new BigDecimal("100.0");
							BigDecimal orgExtBD = priceBD.multiply(amtQtyExtBD);
							// Dividing by 100 always has a finite decimal result, so divide
							// without a MathContext cannot throw here.
							BigDecimal discountedExtBD = orgExtBD.divide(oneHundred);
							orderPackTotal = orderPackTotal.add(discountedExtBD);
						} else {
							orderPackTotal = orderPackTotal.add(amtQtyExtBD);
						}
					} else if (taste.isServiceTaste()) {
						BigDecimal amtBD = new BigDecimal(String.valueOf(taste.ReasonAmt));
						BigDecimal qtyBD = new BigDecimal(String.valueOf(taste.SelectedQty));
						BigDecimal amtQtyExtBD = amtBD.multiply(qtyBD);
						if (taste.AmtByPercent) {
							BigDecimal oneHundred = new BigDecimal("100.0");
							BigDecimal orgExtBD = priceBD.multiply(amtQtyExtBD);
							BigDecimal discountedExtBD = orgExtBD.divide(oneHundred);
							orderPackTotal = orderPackTotal.add(discountedExtBD);
						} else {
							orderPackTotal = orderPackTotal.add(amtQtyExtBD);
						}
					} else {
						if (taste.AmtByPercent) {
							BigDecimal oneHundred = new BigDecimal("100.0");
							BigDecimal amtBD = new BigDecimal(String.valueOf(taste.ReasonAmt));
							BigDecimal qtyBD = new BigDecimal(String.valueOf(taste.SelectedQty));
							BigDecimal amtQtyExtBD = amtBD.multiply(qtyBD);
							BigDecimal orgExtBD = priceBD.multiply(amtQtyExtBD);
							BigDecimal discountedExtBD = orgExtBD.divide(oneHundred);
							sumTotal = sumTotal.add(discountedExtBD);
						} else {
							BigDecimal amtBD = new BigDecimal(String.valueOf(taste.ReasonAmt));
							BigDecimal qtyBD = new BigDecimal(String.valueOf(taste.SelectedQty));
							BigDecimal amtQtyExtBD = amtBD.multiply(qtyBD);
							sumTotal = sumTotal.add(amtQtyExtBD);
						}
					}
				}
			}
		}

		ArrayList<FoodInfo> suitFoodList = this.SuitFoodList;
		if (suitFoodList != null && !suitFoodList.isEmpty()) {
			for (int j = 0; j < suitFoodList.size(); j++) {
				FoodInfo sFoodInfo = suitFoodList.get(j);

				if (sFoodInfo.isGroup()) {
					if (sFoodInfo.SuitFoodChangeList != null) {
						for (FoodInfo foodInGroup : sFoodInfo.SuitFoodChangeList) {

							BigDecimal suitFoodGroupTaste = new BigDecimal("0");
							// Inside a suit the percentage base is the detail's ChangeAmt, not the
							// suit's SalePrice1.
							BigDecimal priceSubBD = new BigDecimal(String.valueOf(foodInGroup.ChangeAmt));
							ArrayList<TasteInfo> tasteInGroupList = foodInGroup.TasteList;
							if (tasteInGroupList != null && !tasteInGroupList.isEmpty()) {
								for (int x = 0; x < tasteInGroupList.size(); x++) {
									TasteInfo taste = tasteInGroupList.get(x);
									if (taste.IsSelected) {
										if (taste.IsOrderPackTaste) {
											BigDecimal amtBD = new BigDecimal(String.valueOf(taste.ReasonAmt));
											BigDecimal qtyBD = new BigDecimal(String.valueOf(taste.SelectedQty));
											BigDecimal amtQtyExtBD = amtBD.multiply(qtyBD);
											if (taste.AmtByPercent) {
												BigDecimal oneHundred = new BigDecimal("100.0");
												BigDecimal orgExtBD = priceSubBD.multiply(amtQtyExtBD);
												BigDecimal discountedExtBD = orgExtBD.divide(oneHundred);

												orderPackTotal = orderPackTotal.add(discountedExtBD);
											} else {
												orderPackTotal = orderPackTotal.add(amtQtyExtBD);
											}
										} else if (taste.isServiceTaste()) {
											BigDecimal amtBD = new BigDecimal(String.valueOf(taste.ReasonAmt));
											BigDecimal qtyBD = new BigDecimal(String.valueOf(taste.SelectedQty));
											BigDecimal amtQtyExtBD = amtBD.multiply(qtyBD);
											if (taste.AmtByPercent) {
												BigDecimal oneHundred = new BigDecimal("100.0");
												BigDecimal orgExtBD = priceSubBD.multiply(amtQtyExtBD);
												BigDecimal discountedExtBD = orgExtBD.divide(oneHundred);

												orderPackTotal = orderPackTotal.add(discountedExtBD);
											} else {
												orderPackTotal = orderPackTotal.add(amtQtyExtBD);
											}
										} else {
											if (taste.AmtByPercent) {
												BigDecimal oneHundred = new BigDecimal("100.0");
												BigDecimal amtBD = new BigDecimal(String.valueOf(taste.ReasonAmt));
												BigDecimal qtyBD = new BigDecimal(String.valueOf(taste.SelectedQty));
												BigDecimal amtQtyExtBD = amtBD.multiply(qtyBD);
												BigDecimal orgExtBD = priceSubBD.multiply(amtQtyExtBD);
												BigDecimal discountedExtBD = orgExtBD.divide(oneHundred);
												suitFoodGroupTaste = suitFoodGroupTaste.add(discountedExtBD);
											} else {
												BigDecimal amtBD = new BigDecimal(String.valueOf(taste.ReasonAmt));
												BigDecimal qtyBD = new BigDecimal(String.valueOf(taste.SelectedQty));
												BigDecimal amtQtyExtBD = amtBD.multiply(qtyBD);
												suitFoodGroupTaste = suitFoodGroupTaste.add(amtQtyExtBD);
											}
										}
									}
								}
								// A group option's per-unit taste charges are scaled by its
								// FoodQtyInSuit and by how many times it was picked; its
								// order-pack and service tastes went straight to orderPackTotal
								// without that scaling.
								BigDecimal foodInGroupQtyBD = new BigDecimal(String.valueOf(foodInGroup.FoodQtyInSuit));
								BigDecimal subGroupQtyBD = new BigDecimal(String.valueOf(foodInGroup.SuitGroupSaleQty));

								BigDecimal subGroupTotal = suitFoodGroupTaste.multiply(foodInGroupQtyBD);
								subGroupTotal = subGroupTotal.multiply(subGroupQtyBD);
								sumTotal = sumTotal.add(subGroupTotal);

							}
						}
					}
				} else {
					// A fixed detail uses the same rules as a group option, but it has no pick
					// count, so only FoodQtyInSuit scales it.
					BigDecimal suitFoodGroupTaste = new BigDecimal("0");
					BigDecimal priceSubBD = new BigDecimal(String.valueOf(sFoodInfo.ChangeAmt));
					ArrayList<TasteInfo> tasteInGroupList = sFoodInfo.TasteList;
					if (tasteInGroupList != null && !tasteInGroupList.isEmpty()) {
						for (int x = 0; x < tasteInGroupList.size(); x++) {
							TasteInfo taste = tasteInGroupList.get(x);
							if (taste.IsSelected) {
								if (taste.IsOrderPackTaste) {
									BigDecimal amtBD = new BigDecimal(String.valueOf(taste.ReasonAmt));
									BigDecimal qtyBD = new BigDecimal(String.valueOf(taste.SelectedQty));
									BigDecimal amtQtyExtBD = amtBD.multiply(qtyBD);
									if (taste.AmtByPercent) {
										BigDecimal oneHundred = new BigDecimal("100.0");
										BigDecimal orgExtBD = priceSubBD.multiply(amtQtyExtBD);
										BigDecimal discountedExtBD = orgExtBD.divide(oneHundred);

										orderPackTotal = orderPackTotal.add(discountedExtBD);
									} else {
										orderPackTotal = orderPackTotal.add(amtQtyExtBD);
									}
								} else if (taste.isServiceTaste()) {
									BigDecimal amtBD = new BigDecimal(String.valueOf(taste.ReasonAmt));
									BigDecimal qtyBD = new BigDecimal(String.valueOf(taste.SelectedQty));
									BigDecimal amtQtyExtBD = amtBD.multiply(qtyBD);
									if (taste.AmtByPercent) {
										BigDecimal oneHundred = new BigDecimal("100.0");
										BigDecimal orgExtBD = priceSubBD.multiply(amtQtyExtBD);
										BigDecimal discountedExtBD = orgExtBD.divide(oneHundred);

										orderPackTotal = orderPackTotal.add(discountedExtBD);
									} else {
										orderPackTotal = orderPackTotal.add(amtQtyExtBD);
									}
								} else {
									if (taste.AmtByPercent) {
										BigDecimal oneHundred = new BigDecimal("100.0");
										BigDecimal amtBD = new BigDecimal(String.valueOf(taste.ReasonAmt));
										BigDecimal qtyBD = new BigDecimal(String.valueOf(taste.SelectedQty));
										BigDecimal amtQtyExtBD = amtBD.multiply(qtyBD);
										BigDecimal orgExtBD = priceSubBD.multiply(amtQtyExtBD);
										BigDecimal discountedExtBD = orgExtBD.divide(oneHundred);
										suitFoodGroupTaste = suitFoodGroupTaste.add(discountedExtBD);
									} else {
										BigDecimal amtBD = new BigDecimal(String.valueOf(taste.ReasonAmt));
										BigDecimal qtyBD = new BigDecimal(String.valueOf(taste.SelectedQty));
										BigDecimal amtQtyExtBD = amtBD.multiply(qtyBD);
										suitFoodGroupTaste = suitFoodGroupTaste.add(amtQtyExtBD);
									}
								}
							}
						}
						BigDecimal foodInGroupQtyBD = new BigDecimal(String.valueOf(sFoodInfo.FoodQtyInSuit));
						BigDecimal subGroupTotal = suitFoodGroupTaste.multiply(foodInGroupQtyBD);
						sumTotal = sumTotal.add(subGroupTotal);

					}
				}
			}
		}

		// Only the per-unit part is multiplied by the line quantity; for SaleQty 3 a per-unit sum
		// of 2 and order-pack total of 1.5 give 7.5.
		BigDecimal saleQtyBD = new BigDecimal(String.valueOf(this.SaleQty));
		sumTotal = sumTotal.multiply(saleQtyBD);
		sumTotal = sumTotal.add(orderPackTotal);

		return sumTotal;

	}

	public boolean hasMoreSize() {
		return this.Sizes != null && !this.Sizes.isEmpty();
	}

	/**
	 * Case-insensitive "Y" marks a group entry whose options are in SuitFoodChangeList.
	 */
	public boolean isGroup() {
		if ("Y".equalsIgnoreCase(this.GroupFlag)) {
			return true;
		}
		return false;
	}

	/**
	 * Returns the first group whose picked count differs from its required count, or null when all
	 * groups match or the food is not a suit; comparison is exact on doubles, e.g. GroupChooseQty
	 * 2 with SuitGroupSaleQty 1 returns that group.
	 */
	public FoodInfo isGroupRulesSatisfied() {

		if (!this.IsSuit) {
			return null;
		}

		if (this.SuitFoodList == null) {
			return null;
		}
		for (FoodInfo f : this.SuitFoodList) {
			if (f.isGroup()) {
				if (f.GroupChooseQty != f.SuitGroupSaleQty) {
					return f;
				}
			}
		}
		return null;

	}

	public boolean isPrintStateBuChu() {

		return this.PrintState == 2;
	}

	public boolean isPrintStateDengJiao() {
		return this.PrintState == 1;
	}

	public boolean isPrintStateJiQi() {
		return this.PrintState == 0;
	}

	public boolean isShiJia() {
		return "Y".equals(this.CurrPriceFlag);
	}

	public boolean isTempFood() {
		return "Y".equals(this.TempFoodFlag);
	}

	/**
	 * 如果该菜填单时，菜品价是0的；
	 */
	public boolean isZeroPrice() {
		// Either flag zeroes the line in all three pricing methods, regardless of SalePrice1.
		if (this.IsZengsong) {
			return true;
		} else if (this.IsGiftFoodInfo) {
			return true;
		}
		return false;

	}

	public boolean multipleChoose() {
		if ("Y".equalsIgnoreCase(this.DtlDupFlag)) {
			return true;
		}
		return false;
	}

	// 清除那些没选择的口味
	public void removeAllUselessTaste() {
		// Keeps bound or selected tastes and refills the same list object in place, so other
		// holders of that list see the trimmed content.
		ArrayList<TasteInfo> tasteList = this.TasteList;
		if (tasteList != null && !tasteList.isEmpty()) {

			ArrayList<TasteInfo> saves = new ArrayList<>();
			for (int i = 0; i < tasteList.size(); i++) {
				TasteInfo ti = tasteList.get(i);
				if (ti.IsBind) {
					saves.add(ti);
				} else if (ti.IsSelected) {
					saves.add(ti);
				}
			}
			tasteList.clear();
			tasteList.addAll(saves);

		}

		// Only direct entries of SuitFoodList are trimmed; options stored in a group's
		// SuitFoodChangeList keep their unselected tastes.
		ArrayList<FoodInfo> suitFoodList = this.SuitFoodList;
		if (suitFoodList != null && !suitFoodList.isEmpty()) {
			for (int i = 0; i < suitFoodList.size(); i++) {
				FoodInfo f = suitFoodList.get(i);
				ArrayList<TasteInfo> suitFoodTasteList = f.TasteList;
				if (suitFoodTasteList != null && !suitFoodTasteList.isEmpty()) {
					ArrayList<TasteInfo> saves = new ArrayList<>();
					for (int q = 0; q < suitFoodTasteList.size(); q++) {
						TasteInfo ti = suitFoodTasteList.get(q);
						if (ti.IsBind) {
							saves.add(ti);
						} else if (ti.IsSelected) {
							saves.add(ti);
						}
					}
					suitFoodTasteList.clear();
					suitFoodTasteList.addAll(saves);
				}
			}

		}
	}

	/**
	 * Removes only the first coupon whose couponCode equals citemCode and reports whether one was
	 * found; false also when the list is null.
	 */
	public boolean removeMtCouponList(String citemCode) {
		if (this.MtCouponList == null) {

			return false;
		}

		boolean removeSuccess = false;

		for (int i = 0; i < this.MtCouponList.size(); i++) {
			String mci = this.MtCouponList.get(i).couponCode;
			// citemCode is the receiver of equals, so it must not be null.
			if (citemCode.equals(mci)) {
				this.MtCouponList.remove(i);
				removeSuccess = true;
				break;
			}
		}

		return removeSuccess;

	}

	public boolean requiredChoose() {
		if ("Y".equalsIgnoreCase(this.RequiredFlag)) {
			return true;
		}
		return false;
	}

	/**
	 * Does nothing unless IsSuit; then every detail and every entry of its SuitFoodChangeList gets
	 * the value, whether picked or not.
	 */
	public void setAllSuitPrintState(int printState) {
		if (this.IsSuit) {
			ArrayList<FoodInfo> suitFoodList = this.SuitFoodList;
			if (suitFoodList != null) {
				for (FoodInfo f : suitFoodList) {
					f.PrintState = printState;

					ArrayList<FoodInfo> suitFoodChangeList = f.SuitFoodChangeList;
					if (suitFoodChangeList != null) {
						for (FoodInfo ff : suitFoodChangeList) {
							ff.PrintState = printState;
						}
					}
				}
			}
		}
	}

	/**
	 * When a size matches, it is marked selected and forced, Sizes is shrunk to that one entry and
	 * the name and prices are copied onto the food; with no match nothing changes.
	 */
	public void setForceSelectedItemSize(String itemSizeNo) {
		if (this.Sizes == null || this.Sizes.isEmpty()) {
			return;
		}
		FoodItemSize selectedSize = null;
		for (FoodItemSize s : this.Sizes) {
			if (s.ItemSizeNo.equals(itemSizeNo)) {
				s.IsSelected = true;
				s.ForceSelected = true;
				selectedSize = s;
				break;
			}
		}
		if (selectedSize != null) {
			this.Sizes.clear();
			this.Sizes.add(selectedSize);

			this.updateItemSizeNameAndPrice(selectedSize);

		}

	}

	/**
	 * Sets only this food; the IncludeSuit variants below also update suit details through
	 * setAllSuitPrintState.
	 */
	public void setPrintStateBuChu() {
		this.PrintState = 2;
	}

	public void setPrintStateBuChuIncludeSuit() {

		this.PrintState = 2;
		this.setAllSuitPrintState(2);
	}

	// 设置等叫
	public void setPrintStateDengJiao() {
		this.PrintState = 1;
	}

	public void setPrintStateDengJiaoIncludeSuit() {

		this.PrintState = 1;
		this.setAllSuitPrintState(1);
	}

	// 设置即起
	public void setPrintStateJiQi() {
		this.PrintState = 0;
	}

	public void setPrintStateJiQiIncludeSuit() {

		this.PrintState = 0;
		this.setAllSuitPrintState(0);
	}

	/**
	 * The parent and each fixed detail always get the new flag; inside groups only picked options
	 * (SuitGroupSaleQty > 0) change, and turning it off clears AuthID to an empty string.
	 */
	public void setZengsongWithAuth(boolean isZengsong, String authId) {
		this.IsZengsong = isZengsong;
		if (isZengsong) {
			this.SellWay = "C";
			this.AuthID = authId;
		} else {
			this.SellWay = "A";
			this.AuthID = StringUtils.emptyString();
		}

		ArrayList<FoodInfo> suitFoodList = this.SuitFoodList;
		if (suitFoodList != null) {
			for (int i = 0; i < suitFoodList.size(); i++) {
				FoodInfo sFoodInfo = suitFoodList.get(i);
				if (sFoodInfo.isGroup()) {
					ArrayList<FoodInfo> suitFoodChangeList = sFoodInfo.SuitFoodChangeList;
					if (suitFoodChangeList != null) {
						for (FoodInfo foodChanged : suitFoodChangeList) {
							if (foodChanged.SuitGroupSaleQty > 0) {
								foodChanged.IsZengsong = isZengsong;
								if (isZengsong) {
									foodChanged.SellWay = "C";
									foodChanged.AuthID = authId;
								} else {
									foodChanged.SellWay = "A";
									foodChanged.AuthID = StringUtils.emptyString();
								}
							}
						}
					}
				} else {
					sFoodInfo.IsZengsong = isZengsong;
					if (isZengsong) {
						sFoodInfo.SellWay = "C";
						sFoodInfo.AuthID = authId;
					} else {
						sFoodInfo.SellWay = "A";
						sFoodInfo.AuthID = StringUtils.emptyString();
					}
				}
			}
		}

	}

	/**
	 * Marks this food and, recursively, every suit detail and every group option, picked or not,
	 * as a gift of the same category, quantity and sheet number, which makes isZeroPrice true for
	 * all of them.
	 */
	public void setupGiftFood(CateWithFood cate, double giftQty, String pmSheetNo) {
		this.GiftCateNo = cate.No;
		this.GiftQty = giftQty;
		this.GiftPmSheetNo = pmSheetNo;
		this.IsGiftFoodInfo = true;

		ArrayList<FoodInfo> suitFoodList = this.SuitFoodList;
		if (suitFoodList != null) {
			for (int i = 0; i < suitFoodList.size(); i++) {
				FoodInfo sFoodInfo = suitFoodList.get(i);
				if (sFoodInfo.isGroup()) {
					ArrayList<FoodInfo> suitFoodChangeList = sFoodInfo.SuitFoodChangeList;
					if (suitFoodChangeList != null) {
						for (FoodInfo ff : suitFoodChangeList) {
							ff.setupGiftFood(cate, giftQty, pmSheetNo);
						}
					}

				} else {
					sFoodInfo.setupGiftFood(cate, giftQty, pmSheetNo);
				}
			}

		}

	}

	/**
	 * Forward cycles 0 to 1 to 2 and back to 0; backward only toggles between 0 and 1, leaving
	 * state 2 or any other value unchanged.
	 */
	public void switchPintState(boolean isForward) {
		if (isForward) {

			if (this.isPrintStateJiQi()) {
				this.setPrintStateDengJiao();
				return;
			}
			if (this.isPrintStateDengJiao()) {
				this.setPrintStateBuChu();
				return;
			}
			if (this.isPrintStateBuChu()) {
				this.setPrintStateJiQi();
				return;
			}

		} else {

			if (this.isPrintStateJiQi()) {
				this.setPrintStateDengJiao();
				return;
			}
			if (this.isPrintStateDengJiao()) {
				this.setPrintStateJiQi();
				return;
			}

		}

	};

	/**
	 * Copies the size's name and converts its prices to text by string concatenation, so
	 * SalePrice1 then holds whatever text the price value turns into.
	 */
	public void updateItemSizeNameAndPrice(FoodItemSize selectedSize) {
		this.ItemSize = selectedSize.Name;
		this.SalePrice1 = selectedSize.SalePrice + "";
		this.MemberPrice = selectedSize.MemberPrice + "";
	}

	/**
	 * Joins getOrderPackString of selected tastes whose IsManual equals isServiceOnly, e.g. parts
	 * P1 and P2 become "P1,P2"; the result is an empty string when none match.
	 */
	public String getTasteOrderPackString(boolean isServiceOnly) {

		String orderPackStr = StringUtils.emptyString();
		ArrayList<TasteInfo> tasteList = this.TasteList;
		if (tasteList != null && !tasteList.isEmpty()) {
			for (int i = 0; i < tasteList.size(); i++) {
				TasteInfo taste = tasteList.get(i);
				if (taste.IsSelected == false) {
					continue;
				}
				if (isServiceOnly == taste.IsManual) {
					orderPackStr = orderPackStr + taste.getOrderPackString() + ",";
				}

			}
		}

		// The last trailing comma from the loop is stripped here.
		if (orderPackStr.endsWith(",")) {
			orderPackStr = orderPackStr.substring(0, orderPackStr.length() - 1);
		}
		return orderPackStr;
	}

	/**
	 * Lists selected taste names after headStr, e.g. head "H:" with tastes A and B gives "H:A,B";
	 * with no selected tastes the result is empty and headStr is not used.
	 */
	public String getTastePrintContent(String headStr) {

		StringBuilder sb = new StringBuilder();

		ArrayList<TasteInfo> list = this.TasteList;
		if (list != null) {
			for (TasteInfo t : list) {
				if (t.IsSelected) {
					sb.append(t.TasteName);
					sb.append(',');
				}
			}
		}

		if (sb.length() > 0) {
			return String.format("%s%s", headStr, StringUtils.trimEnd(sb.toString(), ","));
		}
		return StringUtils.emptyString();
	}

}

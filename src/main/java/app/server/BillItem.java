/*
 * Models one row of a bill read from an XML result list. Every attribute is kept as a raw string,
 * and numbers, flags and display text are derived from those strings on demand. parseBillList
 * walks each /ReturnList/Data/Row node, fills a new item and numbers it for display. It then
 * applies an optional predicate that decides both which items are returned and which big and small
 * categories are collected into the caller's lists. filterBillList applies the same predicate and
 * category collection to items already parsed, without renumbering them, and the two numeric
 * getters cache their parsed value in fields.
 */
package app.server;

import com.telvebex.core.domain.FoodCate;
import com.telvebex.core.domain.predicate.IParseBillListPredicate;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import org.w3c.dom.Node;

import telvebex.model.system.ActionWith;

import app.util2.NumberUtils;
import app.util2.StringUtils;
import app.util2.XmlHelper;

public class BillItem {
	/**
	 * All fields hold attribute text exactly as it was set, with no parsing or checking, and any
	 * field never set stays null.
	 */
	private String itemSeq, pluNo, pluName, unitName, itemSize, saleQty, salePrice, sellWay, havePrtFlag, foodType, flagGroup, bcatno, bcatname, scatno, scatName, discFlag;
	private String billNoForUI;

    /**
     * Zero also means "not yet computed", so a quantity or subtotal that really is zero is parsed
     * again on every call.
     */
    private double saleQtyCache = 0, subTotalCache = 0;

	public void setItemSeq(String itemSeq) {
		this.itemSeq = itemSeq;
	}
	public void setPluNo(String pluNo) {
		this.pluNo = pluNo;
	}
	public void setPluName(String pluName) {
		this.pluName = pluName;
	}
	public void setUnitName(String unitName) {
		this.unitName = unitName;
	}
	public void setSaleQty(String saleQty) {
		this.saleQty = saleQty;
	}
	public void setSalePrice(String salePrice) {
		this.salePrice = salePrice;
	}
	public void setSellWay(String sellWay) {
		this.sellWay = sellWay;
	}
	public void setHavePrtFlag(String havePrtFlag) {
		this.havePrtFlag = havePrtFlag;
	}
	public void setFoodType(String foodType) {
		this.foodType = foodType;
	}
	public void setFlagGroup(String flagGroup) {
		this.flagGroup = flagGroup;
	}
	public void setBcatno(String bcatno) {
		this.bcatno = bcatno;
	}
	public void setBcatname(String bcatname) {
		this.bcatname = bcatname;
	}
	public void setScatno(String scatno) {
		this.scatno = scatno;
	}
	public void setScatName(String scatName) {
		this.scatName = scatName;
	}
	public void setDiscFlag(String discFlag) {
		this.discFlag = discFlag;
	}
	public void setBillNoForUI(String billNoForUI) {
		this.billNoForUI = billNoForUI;
	}
	
	public String getItemSeq() {
		return itemSeq;
	}
	
	public String getPluNo() {
		return pluNo;
	}
	
	public String getPluName() {
		return pluName;
	}
	public String getUnitName() {
		return unitName;
	}
	public String getSaleQty() {
		return saleQty;
	}
	public String getSalePrice() {
		return salePrice;
	}

    /**
     * 返回单据的单据号，因为同一单据的会有套餐，套餐明细则不是这个编号
     * @return
     */
    public String getBillNoForUI() {
        return billNoForUI;
    }

	/**
	 * 套餐明细的FoodType为M
	 * @return
     */
	public boolean isSuitDetail() {
		return "M".equals(foodType);
	}
	
	/**
	 * 获取销售方式
	 * @return 
	 */
	public String getSellWay() {
		return sellWay;
	}
	
	
	/**
	 * 是否打印过
	 * @return
	 */
	public String getHavePrtFlag() {
		return havePrtFlag;
	}
	
	/**
	 * 判断当前餐品是否能进行称重
	 * @return
	 */
	public boolean canChengZhong() {
		// The second character of flagGroup must be "Y", and the string must have at least two
		// characters. So "NYN" and "NY" both return true.
		if (StringUtils.isNullOrTrimEmpty(flagGroup)) {
			return false;
		}
		else {
			if (flagGroup.length() >= 2) {
                return "Y".equals(flagGroup.substring(1, 2));
            }
			else {
				return false;
			}
		}
	}

	public String getFlagGroup() {
		return flagGroup;
	}
	
	public String getFoodType() {
		return foodType;
	}
	public String getBcatname() {
		return bcatname;
	}
	public String getBcatno() {
		return bcatno;
	}
	public String getScatno() {
		return scatno;
	}
	public String getScatName() {
		return scatName;
	}
	/**
	 * 是否能打折
	 * @return
	 */
	public boolean canDiscount() {
		// Only the exact value "Y" allows a discount; null, blank, "y" and "N" all give false.
		if (StringUtils.isNullOrTrimEmpty(discFlag)) {
            return false;
        } else {
            return "Y".equals(discFlag);
        }
	}
	
	public String getDiscFlag() {
		return discFlag;
	}
	
	/**
	 * havePrtFlag is compared against the codes "0", "1" and "2", one per method here; null or any
	 * other value makes all three methods false.
	 */
	public boolean isPrintStateJiQi() {
        return "0".equals(havePrtFlag);
	}
	
	public boolean isPrintStateDengJiao() {
        return "1".equals(havePrtFlag);
	}
	
	public boolean isPrintStateBuChu() {
        return "2".equals(havePrtFlag);
	}

	public double getSalePriceVal() {
		// The second argument, 0, is the fallback given to parseToDouble for this price.
		return StringUtils.parseToDouble(salePrice, 0);
	}
	
	public String getItemSize() {
		return itemSize;
	}

    public void setItemSize(String itemSize) {
        this.itemSize = itemSize;
    }

    public String getShortSubTotalPriceForDisplay() {
        // Suit detail rows (foodType "M") show a blank subtotal and price. Other rows are rounded
        // half up to two decimals, so quantity "2" and price "3.5" give a subtotal of 7.0 rounded
        // to two places.
        if (isSuitDetail()) {
            return StringUtils.emptyString();
        }
        else {
            return NumberUtils.getHalfUpShortString(getSubTotalPrice(), 2);
        }
    }

    public String getShortSalePriceForDisplay() {
        if (isSuitDetail()) {
            return StringUtils.emptyString();
        }
        else {
            return NumberUtils.getHalfUpShortString(salePrice, 2);
        }
    }

    public double getSubTotalPrice() {
        // The product is computed once from the two strings and then reused, for example "2" times
        // "3.5" is 7.0; calling setSaleQty or setSalePrice after the first call leaves the cached
        // value as it was.
        if (subTotalCache == 0) {
            subTotalCache = StringUtils.parseToDouble(saleQty, 0) * StringUtils.parseToDouble(salePrice, 0);
        }

        return subTotalCache;
    }

    public double getSaleQtyVal() {
        // Same caching as the subtotal: parsed once, then reused until the field holds zero again.
        if (saleQtyCache == 0) {
            saleQtyCache = StringUtils.parseToDouble(saleQty, 0);
        }

        return saleQtyCache;
    }

    /**
     * Clears both category lists first. For each item, it adds the big category (marked as big)
     * and the small category when that number is non-null and the predicate, if any, accepts the
     * item. Duplicates are skipped through List.contains, so FoodCate equality decides what counts
     * as the same category. Returns a new list and leaves destList as it is. The predicate can be
     * called up to three times per item, so the results agree only if it answers the same way each
     * time.
     */
    public static List<BillItem> filterBillList(List<BillItem> destList, List<FoodCate> bigFoodCates, List<FoodCate> smallFoodCates, final IParseBillListPredicate predicate) {
        bigFoodCates.clear();
        smallFoodCates.clear();
        List<BillItem> billItems = new ArrayList<>();
        for (BillItem billItem : destList) {
            if (billItem.getBcatno() != null) {
                if (predicate != null) {
                    if (predicate.add(billItem, null, null)) {
                        FoodCate bigFoodCate = new FoodCate();
                        bigFoodCate.setName(billItem.getBcatname());
                        bigFoodCate.setNo(billItem.getBcatno());
                        bigFoodCate.setIsBigCate(true);

                        if (!bigFoodCates.contains(bigFoodCate)) {
                            bigFoodCates.add(bigFoodCate);
                        }
                    }
                }
                else {
                    FoodCate bigFoodCate = new FoodCate();
                    bigFoodCate.setName(billItem.getBcatname());
                    bigFoodCate.setNo(billItem.getBcatno());
                    bigFoodCate.setIsBigCate(true);

                    if (!bigFoodCates.contains(bigFoodCate)) {
                        bigFoodCates.add(bigFoodCate);
                    }
                }

            }

            if (billItem.getScatno() != null) {
                if (predicate != null) {
                    if (predicate.add(billItem, null, null)) {
                        FoodCate smallFoodCate = new FoodCate();
                        smallFoodCate.setName(billItem.getScatName());
                        smallFoodCate.setNo(billItem.getScatno());

                        if (!smallFoodCates.contains(smallFoodCate)) {
                            smallFoodCates.add(smallFoodCate);
                        }
                    }
                }
                else {
                    FoodCate smallFoodCate = new FoodCate();
                    smallFoodCate.setName(billItem.getScatName());
                    smallFoodCate.setNo(billItem.getScatno());

                    if (!smallFoodCates.contains(smallFoodCate)) {
                        smallFoodCates.add(smallFoodCate);
                    }
                }

            }

            // Items are kept under the same predicate test used for the categories, so an item
            // with a category number is returned exactly when its category was collected.
            if (predicate != null) {
                if (predicate.add(billItem, null, null)) {
                    billItems.add(billItem);
                }
            }
            else {
                billItems.add(billItem);
            }
        }

        return billItems;
    }

    /**
     * Convenience form that throws away the collected categories and returns only the filtered
     * items.
     */
    public static List<BillItem> filterBillList(List<BillItem> destList, IParseBillListPredicate predicate) {
        List<FoodCate> bigFoodCates = new ArrayList<>(), smallFoodCates = new ArrayList<>();
        return filterBillList(destList, bigFoodCates, smallFoodCates, predicate);
    }

    /**
     * Parses every row with no predicate, so all items are returned, and the categories go into
     * lists that are then discarded.
     */
    public static List<BillItem> parseBillList(String bizXmlContent) {
        List<FoodCate> bigFoodCates = new ArrayList<>(), smallFoodCates = new ArrayList<>();
        return parseBillList(bizXmlContent, bigFoodCates, smallFoodCates, null);
    }

	/***
	 * 解析单据明细，同时收集大类和小类
	 * @param bizXmlContent
	 * @param bigFoodCates/smallFoodCates：解析时先清空，再填入类别
     * @return 满足predicate的明细列表，predicate为空时返回全部
	 */
	public static List<BillItem> parseBillList(String bizXmlContent, final List<FoodCate> bigFoodCates, final List<FoodCate> smallFoodCates, final IParseBillListPredicate predicate) {
		final List<BillItem> billItems = new ArrayList<BillItem>();
		bigFoodCates.clear();
		smallFoodCates.clear();

		// The helper is created per call and read inside the callback, which is why it is declared
		// final for the anonymous class to capture.
		final XmlHelper xmlHelper = new XmlHelper();
		xmlHelper.init(bizXmlContent);

        // A one-element array lets the anonymous callback increment the counter, because captured
        // locals must be effectively final; numbering starts at 1.
        final int[] index = {1};//UI顺序展示单据号
		// parseNodeListByXPath runs doAction once for each matched row, and billItems and both
		// category lists are filled inside that callback.
		xmlHelper.parseNodeListByXPath("/ReturnList/Data/Row", new ActionWith<Node>() {
			@Override
			public void doAction(Node node) {
				BillItem billItem = new BillItem();

				// XML attribute names are case-sensitive, so mixed spellings such as "SalePrice"
				// and "FoodType" must match the row attributes exactly.
				billItem.setItemSeq(xmlHelper.getNodeAttrVal(node, "itemseq"));
				billItem.setPluNo(xmlHelper.getNodeAttrVal(node, "pluno"));
				billItem.setPluName(xmlHelper.getNodeAttrVal(node, "pluName"));
				billItem.setUnitName(xmlHelper.getNodeAttrVal(node, "unitName"));
                billItem.setItemSize(xmlHelper.getNodeAttrVal(node, "itemsize"));
				billItem.setSaleQty(xmlHelper.getNodeAttrVal(node, "saleQty"));
				billItem.setSalePrice(xmlHelper.getNodeAttrVal(node, "SalePrice"));
				billItem.setSellWay(xmlHelper.getNodeAttrVal(node, "sellWay"));
				billItem.setHavePrtFlag(xmlHelper.getNodeAttrVal(node, "havePrtFlag"));
				billItem.setFoodType(xmlHelper.getNodeAttrVal(node, "FoodType"));
				billItem.setFlagGroup(xmlHelper.getNodeAttrVal(node, "FlagGroup"));
				billItem.setBcatno(xmlHelper.getNodeAttrVal(node, "bcatno"));
				billItem.setBcatname(xmlHelper.getNodeAttrVal(node, "bcatname"));
				billItem.setScatno(xmlHelper.getNodeAttrVal(node, "scatno"));
				billItem.setScatName(xmlHelper.getNodeAttrVal(node, "scatName"));
				billItem.setDiscFlag(xmlHelper.getNodeAttrVal(node, "discFlag"));

				// Example: rows whose foodType is "A", "M", "A" get "1", "" and "2", because only
				// rows that are not suit details advance the counter.
				if (!billItem.isSuitDetail()) {//无论是否调用了过滤都需要分配UI单号
                    billItem.billNoForUI = String.format(Locale.CHINA, "%d", index[0]);
                    index[0]++;//重新编辑单号
                }
				else {//套餐明细不展示单号
                    billItem.billNoForUI = StringUtils.emptyString();
                }

                // Category collection and item selection below follow the same steps as
                // filterBillList, run row by row while parsing.
                if (billItem.getBcatno() != null) {
                    if (predicate != null) {
                        if (predicate.add(billItem, null, null)) {
                            FoodCate bigFoodCate = new FoodCate();
                            bigFoodCate.setName(billItem.getBcatname());
                            bigFoodCate.setNo(billItem.getBcatno());
                            bigFoodCate.setIsBigCate(true);

                            if (!bigFoodCates.contains(bigFoodCate)) {
                                bigFoodCates.add(bigFoodCate);
                            }
                        }
                    }
                    else {
                        FoodCate bigFoodCate = new FoodCate();
                        bigFoodCate.setName(billItem.getBcatname());
                        bigFoodCate.setNo(billItem.getBcatno());
                        bigFoodCate.setIsBigCate(true);

                        if (!bigFoodCates.contains(bigFoodCate)) {
                            bigFoodCates.add(bigFoodCate);
                        }
                    }
				}

				if (billItem.getScatno() != null) {
                    if (predicate != null) {
                        if (predicate.add(billItem, null, null)) {
                            FoodCate smallFoodCate = new FoodCate();
                            smallFoodCate.setName(billItem.getScatName());
                            smallFoodCate.setNo(billItem.getScatno());

                            if (!smallFoodCates.contains(smallFoodCate)) {
                                smallFoodCates.add(smallFoodCate);
                            }
                        }
                    }
                    else {
                        FoodCate smallFoodCate = new FoodCate();
                        smallFoodCate.setName(billItem.getScatName());
                        smallFoodCate.setNo(billItem.getScatno());

                        if (!smallFoodCates.contains(smallFoodCate)) {
                            smallFoodCates.add(smallFoodCate);
                        }
                    }
				}

                if (predicate != null) {
                    if (predicate.add(billItem, null, null)) {
                        billItems.add(billItem);
                    }
                }
                else {
                    billItems.add(billItem);
                }
			}
		});


		return billItems;
	}
}

package com.telvebex.fwyzl.bll;

import android.content.Context;

import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.TasteInfo;
import com.telvebex.core.net.PayHelper;
import com.telvebex.core.utils.CommonUtil;
import com.telvebex.core.utils.NumberUtil;
import com.telvebex.core.utils.StringUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.SortedMap;
import java.util.TreeMap;

/**
 * Holds the order being built on one device: ordered items, whole-order tastes, per-category and
 * per-food quantity counters, table data and the flow number reused for every pack of this order.
 */
public class OrderPackManager {

	private ArrayList<TasteInfo> tasteList = new ArrayList<TasteInfo>();
	private ArrayList<FoodInfo> orderList = new ArrayList<FoodInfo>();
	private HashMap<String, Float> cateAmount = new HashMap<String, Float>();
	private HashMap<String, Float> foodAmount = new HashMap<String, Float>();

	private FoodInfo preOrderFoodTemplate;
	private FoodInfo preOrderFood;
	private FoodInfo preOrderSuitFood;
	private boolean isLockTable;
	private int cusCount;
	private String tableNo;
	// 打印状态。0-机器打印、划菜、1-等叫、2-不出、
	private int printState = 0;
	private String uniqueFlowNo;

	public FoodInfo getPreOrderFoodTemplate() {
		return preOrderFoodTemplate;
	}

	public void prepareOrderFood(FoodInfo foodInfo) {
		this.preOrderFoodTemplate = foodInfo;
		// The price is zeroed on the passed object itself, because the template is the same
		// reference, so every later clone also starts at 0.
		if (foodInfo.isShiJia()) {
			this.preOrderFoodTemplate.setSalePrice1("0");
		}
		this.preOrderFood = this.preOrderFoodTemplate.deepClone();
	}

	public FoodInfo getPreOrderFood() {
		return preOrderFood;
	}

	public void setPreOrderFood(FoodInfo preOrderFood) {
		this.preOrderFood = preOrderFood;
	}

	/**
	 * Restores the pending item to the template state and drops edits made to the previous clone.
	 */
	public void clonePreOrderFoodFromTemplate() {
		this.preOrderFood = this.preOrderFoodTemplate.deepClone();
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

	public String getTasteOrderPackString(boolean isManual) {
		String str = StringUtil.emptyString();
		ArrayList<TasteInfo> arr = getTasteList();
		// Joins the selected tastes of one kind with commas and strips the trailing comma; yields
		// an empty string when none match.
		if (arr != null && arr.size() > 0) {
			for (int i = 0; i < arr.size(); i++) {
				TasteInfo tasteInfo = arr.get(i);
				if (tasteInfo.isSelected() && isManual == tasteInfo.isManual()) {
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

	public float getOrderListTotalQty() {
		float tmp = 0;
		for (FoodInfo item : orderList) {
			tmp += item.getSaleQty();
		}
		return tmp;
	}

	public String getOrderListTotalQtyDesc() {
		return NumberUtil.getShortString(getOrderListTotalQty());
	}

	public float computeOrderListTotalPrice() {

		float total = 0f;
		for (int i = 0; i < this.orderList.size(); i++) {
			FoodInfo item = this.orderList.get(i);
			total += item.computeTotalPrice();
		}

		// 整单做法加价：按比例时以菜品合计为基数
		float totalTmp = total;
		// Percentage surcharges use the food total taken before any surcharge, so they do not
		// compound: two 10% tastes on 100 give 120, not 121.
		for (TasteInfo tasteInfo : tasteList) {
			if (tasteInfo.isSelected()) {
				if (tasteInfo.isAmtByPercent()) {
					total += totalTmp * tasteInfo.getReasonAmt() / 100f;
				} else {
					total += tasteInfo.getReasonAmt();
				}
			}
		}

		return total;
	}

	public String computeOrderListTotalPriceDesc() {

		return NumberUtil.trancateToString(computeOrderListTotalPrice(), 2);
	}

	/**
	 * Keeps table number, lock flag, customer count and flow number; finishOrderList resets those
	 * as well.
	 */
	public void clearOrderList() {
		this.orderList.clear();
		this.cateAmount.clear();
		this.foodAmount.clear();
		this.tasteList.clear();
		this.printState = 0;
	}

	public void finishOrderList() {
		this.orderList.clear();
		this.cateAmount.clear();
		this.foodAmount.clear();
		this.tableNo = StringUtil.emptyString();
		this.isLockTable = false;
		this.cusCount = 0;
		// 打印状态。0-机器打印、划菜、1-等叫、2-不出、
		this.printState = 0;
		this.tasteList.clear();
		this.uniqueFlowNo = StringUtil.emptyString();
	}

	/**
	 * Only top-level items get a position, their index in orderList; suit children follow their
	 * parent in the result without one.
	 */
	public ArrayList<FoodInfo> getAllFoodInfoInOrderList() {

		ArrayList<FoodInfo> tmp = new ArrayList<FoodInfo>();

		for (int i = 0; i < orderList.size(); i++) {
			FoodInfo item = orderList.get(i);
			item.setOrderListPosition(i);
			tmp.add(item);
			// 套餐的子菜品紧跟在套餐后面
			if (item.getSuitFoodList() != null && item.getSuitFoodList().size() > 0) {
				tmp.addAll(item.getSuitFoodList());
			}
		}
		return tmp;
	}

	public void addPreOrderFood() {
		addFoodInfo(this.preOrderFood);
	}

	/**
	 * An equal existing line absorbs the quantity. The counters grow by the added quantity either
	 * way: adding 2 to a line of 3 gives a line of 5 and adds 2 to the counters.
	 */
	private void addFoodInfo(FoodInfo newFoodInfo) {

		FoodInfo foodInfoExist = findFoodInfoInOrderListForAdd(newFoodInfo);
		if (foodInfoExist == null) {
			orderList.add(newFoodInfo);

		} else {
			// 合并数量
			foodInfoExist.setSaleQty(foodInfoExist.getSaleQty() + newFoodInfo.getSaleQty());
		}
		// 每个大类下的销售数量
		Float tmp = this.cateAmount.get(newFoodInfo.getBcate());
		if (tmp == null) {
			this.cateAmount.put(newFoodInfo.getBcate(), newFoodInfo.getSaleQty());
		} else {
			this.cateAmount.put(newFoodInfo.getBcate(), tmp + newFoodInfo.getSaleQty());
		}
		// 每个单品的销售数量
		tmp = this.foodAmount.get(newFoodInfo.getNo());
		if (tmp == null) {
			this.foodAmount.put(newFoodInfo.getNo(), newFoodInfo.getSaleQty());
		} else {
			this.foodAmount.put(newFoodInfo.getNo(), tmp + newFoodInfo.getSaleQty());
		}

	}

	/**
	 * Searches from the end, so the most recently added matching line loses one unit. A line at or
	 * below 1 (for example 0.5) is removed. Both counters drop by exactly 1 and never go below 0.
	 */
	public void simpleRemoveOneByFoodNo(String foodNo) {
		FoodInfo foodInfo = null;
		int removeIdx = -1;
		for (int i = this.orderList.size() - 1; i >= 0; i--) {
			if (foodNo.equals(this.orderList.get(i).getNo())) {
				foodInfo = this.orderList.get(i);
				removeIdx = i;
				break;
			}
		}
		if (foodInfo != null) {
			float qty = foodInfo.getSaleQty();
			qty -= 1;
			if (qty <= 0) {
				this.orderList.remove(removeIdx);
			} else {
				foodInfo.setSaleQty(qty);
			}
			// 每个大类下的销售数量
			Float tmp = this.cateAmount.get(foodInfo.getBcate());
			if (tmp != null) {
				float tmpVal = tmp - 1;
				if (tmpVal < 0f) {
					tmpVal = 0f;
				}
				this.cateAmount.put(foodInfo.getBcate(), tmpVal);
			}
			// 每个单品的销售数量
			Float tmp1 = this.foodAmount.get(foodInfo.getNo());
			if (tmp1 != null) {
				float tmpVal = tmp1 - 1;
				if (tmpVal < 0f) {
					tmpVal = 0f;
				}
				this.foodAmount.put(foodInfo.getNo(), tmpVal);
			}
		}
	}

	/**
	 * Counters move by the difference: a category at 5 whose item goes from 2 to 3 becomes 6. A
	 * zero quantity leaves the item in the list.
	 */
	public void changeFoodSaleQty(FoodInfo foodInfo, float saleQty) {

		float orgSaleQty = foodInfo.getSaleQty();
		foodInfo.setSaleQty(saleQty);
		// 每个大类下的销售数量
		Float tmp = this.cateAmount.get(foodInfo.getBcate());
		if (tmp == null) {
			this.cateAmount.put(foodInfo.getBcate(), foodInfo.getSaleQty());
		} else {
			float tmpVal = tmp - orgSaleQty + saleQty;
			if (tmpVal < 0f) {
				tmpVal = 0f;
			}
			this.cateAmount.put(foodInfo.getBcate(), tmpVal);
		}
		// 每个单品的销售数量
		tmp = this.foodAmount.get(foodInfo.getNo());
		if (tmp == null) {
			this.foodAmount.put(foodInfo.getNo(), foodInfo.getSaleQty());
		} else {
			float tmpVal = tmp - orgSaleQty + saleQty;
			if (tmpVal < 0f) {
				tmpVal = 0f;
			}
			this.foodAmount.put(foodInfo.getNo(), tmpVal);
		}

	}

	/**
	 * Relies on the position set by getAllFoodInfoInOrderList. Later items are not renumbered
	 * here; they are renumbered the next time that method runs.
	 */
	public void delOrderListFoodInfo(FoodInfo delFoodInfo) {
		FoodInfo foodInfo = orderList.get(delFoodInfo.getOrderListPosition());
		orderList.remove(foodInfo.getOrderListPosition());
		// 每个大类下的销售数量
		Float tmp = this.cateAmount.get(foodInfo.getBcate());
		if (tmp != null) {
			float tmpVal = tmp - foodInfo.getSaleQty();
			if (tmpVal < 0f) {
				tmpVal = 0f;
			}
			this.cateAmount.put(foodInfo.getBcate(), tmpVal);
		}
		// 每个单品的销售数量
		Float tmp1 = this.foodAmount.get(foodInfo.getNo());
		if (tmp1 != null) {
			float tmpVal = tmp1 - foodInfo.getSaleQty();
			if (tmpVal < 0f) {
				tmpVal = 0f;
			}
			this.foodAmount.put(foodInfo.getNo(), tmpVal);
		}
	}

	// 判断可以和已点的菜品进行合并
	private FoodInfo findFoodInfoInOrderListForAdd(FoodInfo foodInfo) {
		FoodInfo info = null;
		for (int i = orderList.size() - 1; i >= 0; i--) {
			if (orderList.get(i).equals(foodInfo)) {
				info = orderList.get(i);
				break;
			}
		}
		return info;

	}

	public String getCateAmountDesc(String cateNo, boolean isBigCateNo) {
		Float tmp = this.cateAmount.get(cateNo);
		// A category with no entry shows as empty, while a food with no entry shows as "0".
		return (tmp == null ? StringUtil.emptyString() : NumberUtil.getShortString(tmp));
	}

	public String getFoodAmountDesc(String foodNo) {
		Float tmp = this.foodAmount.get(foodNo);
		return tmp == null ? "0" : NumberUtil.getShortString(tmp);
	}

	public String getUniqueFlowNo() {
		return uniqueFlowNo;
	}

	/**
	 * Generated once and reused until finishOrderList clears it, so repeated packs for the same
	 * order carry the same number.
	 */
	private String getFlowNo(String dogNo) {
		if (StringUtil.isEmptyString(uniqueFlowNo)) {
			uniqueFlowNo = PayHelper.genClientTradeNo(dogNo);
		}
		return uniqueFlowNo;
	}

	// 转义 XML 特殊字符，避免自由文本破坏报文结构
	private static String escapeXml(String value) {
		if (value == null) {
			return StringUtil.emptyString();
		}
		return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;").replace("\"", "&quot;").replace("'", "&apos;");
	}

	public String genPosServerOrderPack(String dogNo, String dcAuthPass, String userID, String userPass, String waiterMan, String wxOrderType, String wxCustName, String wxCustAddr, String wxCustRemark, String wxBookPersons,
			String wxBookTime, boolean checkOnly, boolean isKuaiCan, OrderPay orderPay, boolean useBluetoothPrint, String autoPrtBillReport, String printDriverName, Context context) {
		StringBuilder sb = new StringBuilder();

		String flowNo = getFlowNo(dogNo);
		String devSerial = CommonUtil.getUniqueNo(context);
		String command = "wxOrderPack";

		sb.append("<?xml version=\"1.0\" encoding=\"gb2312\"?>");
		sb.append("<ClientCommand>");
		sb.append("<Ver>20150908</Ver>");
		sb.append("<CharSet>gb2312</CharSet>");
		sb.append("<DevType>FwzlApp</DevType>");
		sb.append("<DevSerial>" + devSerial + "</DevSerial>");
		sb.append("<wxOpenId>" + StringUtil.emptyString() + "</wxOpenId>");
		sb.append("<FlowNo>" + flowNo + "</FlowNo>");
		sb.append("<DogNo>" + StringUtil.notNullString(dogNo) + "</DogNo>");
		sb.append("<DcAuthPass>" + StringUtil.notNullString(dcAuthPass) + "</DcAuthPass>");
		sb.append("<fwAuthPass>" + StringUtil.notNullString(dcAuthPass) + "</fwAuthPass>");
		sb.append("<UserID>" + StringUtil.notNullString(userID) + "</UserID>");
		sb.append("<UserPass>" + StringUtil.notNullString(userPass) + "</UserPass>");
		sb.append("<CheckOnly>" + (checkOnly ? "Y" : "N") + "</CheckOnly>");
		sb.append("<OrderPackStyle>1</OrderPackStyle>");
		sb.append("<PosNo>" + StringUtil.notNullString(dogNo) + "</PosNo>");
		sb.append("<CashierID>" + StringUtil.emptyString() + "</CashierID>");
		sb.append("<Command>" + command + "</Command>"); // 点餐
		sb.append("<DeskNo>" + StringUtil.notNullString(tableNo) + "</DeskNo>");
		sb.append("<WaiterMan>" + StringUtil.notNullString(waiterMan) + "</WaiterMan>");
		sb.append("<CustCount>" + cusCount + "</CustCount>");
		sb.append("<OrdRemarkDef>" + getTasteOrderPackString(false) + "</OrdRemarkDef>");
		// Manual remarks are free text, so they are escaped before going into the element.
		sb.append("<OrdRemarkManual>" + escapeXml(getTasteOrderPackString(true)) + "</OrdRemarkManual>");
		sb.append("<UniqueFlowNo>" + flowNo + "</UniqueFlowNo>");
		// 是否是快餐，自助订单快餐
		sb.append("<QuickMode>" + (isKuaiCan ? "Y" : "N") + "</QuickMode>");
		// 下单成功后的小票。Y：自动打印，N：不打印。
		sb.append("<AutoPrtBillReport>" + StringUtil.notNullString(autoPrtBillReport, "N") + "</AutoPrtBillReport>");
		// 打印方式(本机蓝牙、前置机驱动、前置机打印)
		sb.append("<PrintDriverName>" + StringUtil.notNullString(useBluetoothPrint ? "NeedResultDataList" : printDriverName) + "</PrintDriverName>");
		// 签名参数
		SortedMap<String, String> sortedMap = new TreeMap<String, String>();
		// TreeMap keeps the keys sorted, so the signed string is the same for the same inputs.
		// Only these four fields are signed.
		sortedMap.put("DevSerial", devSerial);
		sortedMap.put("Command", command);
		sortedMap.put("UserID", StringUtil.notNullString(userID));
		sortedMap.put("UserPass", StringUtil.notNullString(userPass));
		String clientSign = CommonUtil.genSign(sortedMap, "&skey=<SIGN_KEY>");

		sb.append("<ClientSign>" + clientSign + "</ClientSign>");

		// OrderDetail
		sb.append("<OrderDetail>");
		if (orderList != null && orderList.size() > 0) {
			int index = 0;
			for (FoodInfo food : orderList) {
				index++;
				// Numbering continues through suit children. A suit at ItemSeq 1 with two children
				// gives the children 2 and 3, both with SuitIndex 1, and the next item gets 4.
				int index2 = index; // 为套餐做准备
				sb.append("<Data");
				sb.append(" ItemSeq=\"" + index + "\"");
				sb.append(" foodNo=\"" + food.getNo() + "\"");
				sb.append(" foodName=\"" + food.getName() + "\"");
				sb.append(" FoodType=\"" + food.getType() + "\"");
				sb.append(" ItemSize=\"" + food.getItemSize() + "\"");
				sb.append(" SaleQty=\"" + food.getSaleQty() + "\"");
				sb.append(" SalePrice=\"" + food.getSalePrice1() + "\"");
				sb.append(" SuitNo=\"" + food.getSuitNo() + "\"");
				sb.append(" OrgFoodNo=\"" + food.getNo() + "\"");
				sb.append(" SuitIndex=\"0\"");
				sb.append(" TasteDef=\"" + food.getTasteOrderPackString(false) + "\"");
				sb.append(" TasteManual=\"" + escapeXml(food.getTasteOrderPackString(true)) + "\"");
				sb.append(" PrintState=\"" + food.getPrintState() + "\"");
				sb.append(" TempFoodFlag=\"" + food.getTmpFoodFlag() + "\"");
				sb.append(" CurrpriceFlag=\"" + food.getCurrPriceFlag() + "\"");
				sb.append(" />");
				// 套餐子菜品
				ArrayList<FoodInfo> arrSuitList = food.getSuitFoodList();
				if (arrSuitList != null && arrSuitList.size() > 0) {
					for (FoodInfo detail : arrSuitList) {
						index++;
						sb.append("<Data");
						sb.append(" ItemSeq=\"" + index + "\"");
						sb.append(" foodNo=\"" + detail.getNo() + "\"");
						sb.append(" foodName=\"" + detail.getName() + "\"");
						sb.append(" FoodType=\"M\"");
						sb.append(" ItemSize=\"" + detail.getItemSize() + "\"");
						// Child quantity scales with the suit count: 2 suits with 3 of a child in
						// each gives 6.
						sb.append(" SaleQty=\"" + (food.getSaleQty() * detail.getFoodQtyInSuit()) + "\"");
						sb.append(" SalePrice=\"" + detail.getChangeAmt() + "\"");
						sb.append(" SuitNo=\"" + food.getNo() + "\"");
						sb.append(" OrgFoodNo=\"" + StringUtil.notNullString(detail.getOrgFoodNo()) + "\"");
						sb.append(" SuitIndex=\"" + index2 + "\"");
						sb.append(" TasteDef=\"" + detail.getTasteOrderPackString(false) + "\"");
						sb.append(" TasteManual=\"" + escapeXml(detail.getTasteOrderPackString(true)) + "\"");
						sb.append(" PrintState=\"" + detail.getPrintState() + "\"");
						sb.append(" TempFoodFlag=\"" + detail.getTmpFoodFlag() + "\"");
						sb.append(" CurrpriceFlag=\"" + detail.getCurrPriceFlag() + "\"");
						sb.append(" />");
					}
				}
			}
		}
		sb.append("</OrderDetail>");
		// <OrderPay>
		if (isKuaiCan && orderPay != null) {// 快餐订单时，才提交支付信息
			sb.append("<OrderPay>");
			sb.append("<Data");
			sb.append(" PayNo=\"" + orderPay.getPayNo() + "\"");
			sb.append(" PayAmt=\"" + orderPay.getPayAmt() + "\"");
			sb.append(" PayCardNo=\"" + orderPay.getPayCardNo() + "\"");
			sb.append(" PayReamrk=\"" + orderPay.getPayRemark() + "\"");
			sb.append(" OutFlowNo=\"" + orderPay.getOutFlowNo() + "\"");
			sb.append(" />");
			sb.append("</OrderPay>");
		}
		sb.append("<wxOrderType>" + StringUtil.notNullString(wxOrderType) + "</wxOrderType>");
		sb.append("<wxCustName>" + escapeXml(StringUtil.notNullString(wxCustName)) + "</wxCustName>");
		sb.append("<wxCustAddr>" + escapeXml(StringUtil.notNullString(wxCustAddr)) + "</wxCustAddr>");
		sb.append("<wxCustRemark>" + escapeXml(StringUtil.notNullString(wxCustRemark)) + "</wxCustRemark>");
		sb.append("<wxBookPersons>" + StringUtil.notNullString(wxBookPersons) + "</wxBookPersons>");
		sb.append("<wxBookTime>" + StringUtil.notNullString(wxBookTime) + "</wxBookTime>");

		sb.append("</ClientCommand>");

		return sb.toString();
	}

	// 校验是否录入了桌号
	public boolean checkTableNoIsEmpty() {
		return StringUtil.isEmptyString(this.tableNo);
	}

	// 是否点了菜
	public boolean checkHasOrderFood() {
		return (orderList.size() == 0 ? false : true);
	}

	// 时价是否为0元
	public boolean checkHasZeroPriceShiJia() {
		for (FoodInfo foodInfo : orderList) {
			if (foodInfo.isShiJia()) {
				// A price that cannot be parsed becomes -1, so it counts as zero. The 0.001 limit
				// allows for float rounding.
				float tmp = StringUtil.parseToFloat(foodInfo.getSalePrice1(), -1);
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
			if (foodInfo.isShiJia()) {
				float tmp = StringUtil.parseToFloat(foodInfo.getSalePrice1(), -1);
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
	 * Cycles 0 → 1 → 2 → 0 and applies the new state to every item and to each suit's children.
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
			if (foodInfo.isSuit()) {
				for (FoodInfo detail : foodInfo.getSuitFoodList()) {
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

	public void saveOrderPack(Context context) {

		SavedOrderManager savedOrderManager = new SavedOrderManager(context);
		// The total is taken before clearOrderList runs. The table number survives the clear.
		savedOrderManager.saveOrderPack(this.orderList, this.tasteList, "" + computeOrderListTotalPrice(), tableNo);
		clearOrderList();
	}

	public void restoreOrderPack(ArrayList<FoodInfo> arrFoodInfo, ArrayList<TasteInfo> arrTaste) {
		// Goes through addFoodInfo so the counters are rebuilt and equal items merge; tastes are
		// appended unchanged.
		clearOrderList();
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

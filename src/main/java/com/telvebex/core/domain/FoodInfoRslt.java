/*
 * Turns the "val" object of a server JSON response into one FoodInfo, with its taste options and,
 * for set meals, the component dishes and their replacements. parseJsonVal calls
 * parseCompleteFoodInfo for the top-level dish. That method calls parseFoodInfoWithTasteInfo for
 * the dish and for each component. parseFoodInfoWithTasteInfo in turn calls parseTasteInfoList
 * and, for components only, calls itself for the replacements. Apart from parseJsonVal, which
 * stores the result in foodInfo, none of these methods read or write fields, which is why
 * FoodListRslt can call parseCompleteFoodInfo directly.
 */
package com.telvebex.core.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class FoodInfoRslt extends BaseRslt{
	private FoodInfo foodInfo;

	public FoodInfo getFoodInfo() {
		return foodInfo;
	}

	/**
	 * getJSONObject throws JSONException when "val" is absent or not an object, so foodInfo is
	 * only replaced when a dish object is present.
	 */
	@Override
	public void parseJsonVal(JSONObject rootObject) throws JSONException {
		JSONObject result = rootObject.getJSONObject("val");
		foodInfo = parseCompleteFoodInfo(result);
	}

	/**
	 * The top-level dish is parsed with isSuit false, so it never gets a replacement list, while
	 * each SuitFoodList entry is parsed with isSuit true. SuitFoodList is always a fresh list,
	 * empty when the array is null, so callers can iterate it without a null check.
	 */
	public FoodInfo parseCompleteFoodInfo(JSONObject foodJsonObj) throws JSONException {
		JSONArray arraySuitFoodList = getJSONArray(foodJsonObj,"SuitFoodList");
		FoodInfo foodInfo = parseFoodInfoWithTasteInfo(foodJsonObj,false);
		foodInfo.SuitFoodList = new ArrayList<FoodInfo>();
		if (arraySuitFoodList != null) {
			for (int i = 0; i < arraySuitFoodList.length(); i++) {
				foodInfo.SuitFoodList.add(parseFoodInfoWithTasteInfo((JSONObject)arraySuitFoodList.opt(i),true));
			}
		}
		return foodInfo;
	}

	/**
	 * Copies each field by key, reading numeric values as double and narrowing them to float. The
	 * fallback arguments decide absent values: IsNormal falls back to true, and every other flag
	 * here falls back to false.
	 */
	public FoodInfo parseFoodInfoWithTasteInfo(JSONObject foodJsonObj, boolean isSuit) throws JSONException {
		FoodInfo foodInfo = new FoodInfo();
		foodInfo.FoodNo = getString(foodJsonObj,"FoodNo");
		foodInfo.SCateNo = getString(foodJsonObj,"SCateNo");
		foodInfo.BCateNo = getString(foodJsonObj,"BCateNo");
		foodInfo.FoodName = getString(foodJsonObj,"FoodName");
		foodInfo.FoodSubName = getString(foodJsonObj,"FoodSubName");
		foodInfo.FoodType = getString(foodJsonObj,"FoodType");
		foodInfo.CurrPriceFlag = getString(foodJsonObj,"CurrPriceFlag");
		foodInfo.TjFlag = getString(foodJsonObj,"TjFlag");
		foodInfo.TempFoodFlag = getString(foodJsonObj,"TempFoodFlag");
		foodInfo.SpellName = getString(foodJsonObj,"SpellName");
		foodInfo.SalePrice1 = getString(foodJsonObj,"SalePrice1");
		foodInfo.SalePrice2 = getString(foodJsonObj,"SalePrice2");
		foodInfo.SalePrice3 = getString(foodJsonObj,"SalePrice3");
		foodInfo.MemberPrice = getString(foodJsonObj,"MemberPrice");
		foodInfo.UnitName = getString(foodJsonObj,"UnitName");
		foodInfo.Remark = getString(foodJsonObj,"Remark");
		foodInfo.ItemSize = getString(foodJsonObj,"ItemSize");
		foodInfo.PicFile = getString(foodJsonObj,"PicFile");
		foodInfo.OrgFoodNo = getString(foodJsonObj,"OrgFoodNo");
		foodInfo.SuitNo = getString(foodJsonObj,"SuitNo");
		foodInfo.ChangeAmt = (float) getDouble(foodJsonObj,"ChangeAmt", 0);
		foodInfo.FoodQtyInSuit = (float) getDouble(foodJsonObj,"FoodQtyInSuit", 0);
		foodInfo.CanChangeFoodDetail = getBoolean(foodJsonObj,"CanChangeFoodDetail", false);

		foodInfo.FoodPrice = (float) getDouble(foodJsonObj,"FoodPrice", 0);
		foodInfo.SmallPicture = getString(foodJsonObj,"SmallPicture");

		foodInfo.HasTasteInfo = getBoolean(foodJsonObj,"HasTasteInfo", false);
		foodInfo.UseBigCate = getBoolean(foodJsonObj,"UseBigCate", false);
		foodInfo.CurrCateNo = getString(foodJsonObj,"CurrCateNo");
		foodInfo.IsNormal = getBoolean(foodJsonObj,"IsNormal", true);
		foodInfo.IsSuit = getBoolean(foodJsonObj,"IsSuit", false);
		foodInfo.IsSuitDetail = getBoolean(foodJsonObj,"IsSuitDetail", false);
		foodInfo.SaleQty = (float) getDouble(foodJsonObj,"SaleQty", 0);

		foodInfo.DiscFlag = getString(foodJsonObj,"DiscFlag");
		foodInfo.FlagGroup = getString(foodJsonObj,"FlagGroup");

		JSONArray arrayTasteList = getJSONArray(foodJsonObj,"TasteList");
		// TasteList is assigned for every dish, including components and replacements, and is
		// never null.
		foodInfo.TasteList = parseTasteInfoList(arrayTasteList);

		// Recursion goes only one step: replacements are parsed with isSuit false, so a
		// replacement never carries its own replacement list. Nesting is therefore at most dish,
		// component, replacement, and SuitFoodChangeList is not assigned on top-level dishes or
		// replacements.
		if (isSuit) {
			//添加替换菜
			JSONArray arraySuitFoodChangeList = getJSONArray(foodJsonObj,"SuitFoodChangeList");
			foodInfo.SuitFoodChangeList = new ArrayList<FoodInfo>();
			if (arraySuitFoodChangeList != null) {
				for (int i = 0; i < arraySuitFoodChangeList.length(); i++) {
					foodInfo.SuitFoodChangeList.add(parseFoodInfoWithTasteInfo((JSONObject)arraySuitFoodChangeList.opt(i), false));
				}
			}
		}
		return foodInfo;
	}

	/**
	 * Builds one TasteInfo per array element in server order, and a null array gives an empty
	 * list. IsBind falls back to true, the other flags fall back to false, and ReasonAmt stays a
	 * double instead of being narrowed to float.
	 */
	public ArrayList<TasteInfo> parseTasteInfoList(JSONArray arrayTasteList) {
		ArrayList<TasteInfo>temp=new ArrayList<TasteInfo>();
		if (arrayTasteList!=null) {
			for (int i = 0; i < arrayTasteList.length(); i++) {
				TasteInfo tasteInfo=new TasteInfo();
				// The item is added before its fields are filled; the list holds the same object,
				// so the later assignments are visible through it.
				temp.add(tasteInfo);
				// An element that is not a JSON object makes this cast throw ClassCastException,
				// which this method does not catch.
				JSONObject jsonTaste=(JSONObject) arrayTasteList.opt(i);
				tasteInfo.TasteNo = getString(jsonTaste,"TasteNo");
				tasteInfo.TasteCatNo = getString(jsonTaste,"TasteCatNo");
				tasteInfo.TasteName = getString(jsonTaste,"TasteName");
				tasteInfo.ReasonAmt = getDouble(jsonTaste,"ReasonAmt",0D);
				tasteInfo.AmtStyle = getString(jsonTaste,"AmtStyle");
				tasteInfo.QtyStyle = getString(jsonTaste,"QtyStyle");
				tasteInfo.IsEmptyTasteInfo = getBoolean(jsonTaste,"IsEmptyTasteInfo",false);
				tasteInfo.IsManual = getBoolean(jsonTaste,"IsManual",false);
				tasteInfo.AmtByPercent = getBoolean(jsonTaste,"AmtByPercent",false);
				tasteInfo.IsSelected = getBoolean(jsonTaste,"IsSelected",false);
				tasteInfo.IsBind = getBoolean(jsonTaste,"IsBind",true);
			}
		}
		return temp;
	}
}

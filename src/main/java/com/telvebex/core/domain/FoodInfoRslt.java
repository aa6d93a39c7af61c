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

	@Override
	public void parseJsonVal(JSONObject rootObject) throws JSONException {
		JSONObject result = rootObject.getJSONObject("val");
		foodInfo = parseCompleteFoodInfo(result);
	}

	public FoodInfo parseCompleteFoodInfo(JSONObject foodJsonObj) throws JSONException {
		JSONArray arraySuitFoodList = getJSONArray(foodJsonObj,"SuitFoodList");
		FoodInfo foodInfo = parseFoodInfoWithTasteInfo(foodJsonObj,false);
		foodInfo.setSuitFoodList(new ArrayList<FoodInfo>());
		if (arraySuitFoodList != null) {
			for (int i = 0; i < arraySuitFoodList.length(); i++) {
				foodInfo.getSuitFoodList().add(parseFoodInfoWithTasteInfo((JSONObject)arraySuitFoodList.opt(i),true));
			}
		}
		return foodInfo;
	}

	public FoodInfo parseFoodInfoWithTasteInfo(JSONObject foodJsonObj, boolean isSuit) throws JSONException {
		FoodInfo foodInfo = new FoodInfo();
		foodInfo.setNo(getString(foodJsonObj,"FoodNo"));
		foodInfo.setScate(getString(foodJsonObj,"SCateNo"));
		foodInfo.setBcate(getString(foodJsonObj,"BCateNo"));
		foodInfo.setName(getString(foodJsonObj,"FoodName"));
		foodInfo.setSubName(getString(foodJsonObj,"FoodSubName"));
		foodInfo.setType(getString(foodJsonObj,"FoodType"));
		foodInfo.setCurrPriceFlag(getString(foodJsonObj,"CurrPriceFlag"));
		foodInfo.setTjFlag(getString(foodJsonObj,"TjFlag"));
		foodInfo.setTmpFoodFlag(getString(foodJsonObj,"TempFoodFlag"));
		foodInfo.setSpellName(getString(foodJsonObj,"SpellName"));
		foodInfo.setSalePrice1(getString(foodJsonObj,"SalePrice1"));
		foodInfo.setSalePrice2(getString(foodJsonObj,"SalePrice2"));
		foodInfo.setSalePrice3(getString(foodJsonObj,"SalePrice3"));
		foodInfo.setMemberPrice(getString(foodJsonObj,"MemberPrice"));
		foodInfo.setUnit(getString(foodJsonObj,"UnitName"));
		foodInfo.setRemark(getString(foodJsonObj,"Remark"));
		foodInfo.setItemSize(getString(foodJsonObj,"ItemSize"));
		foodInfo.setPicUrl(getString(foodJsonObj,"PicFile"));
		foodInfo.setOrgFoodNo(getString(foodJsonObj,"OrgFoodNo"));
		foodInfo.setSuitNo(getString(foodJsonObj,"SuitNo"));
		foodInfo.setChangeAmt((float) getDouble(foodJsonObj,"ChangeAmt", 0));
		foodInfo.setFoodQtyInSuit((float) getDouble(foodJsonObj,"FoodQtyInSuit", 0));
		foodInfo.setCanChangeFoodDetail(getBoolean(foodJsonObj,"CanChangeFoodDetail", false));

		foodInfo.setFoodPrice((float) getDouble(foodJsonObj,"FoodPrice", 0));
		foodInfo.setSmallPicUrl(getString(foodJsonObj,"SmallPicture"));

		foodInfo.setHasTasteInfo(getBoolean(foodJsonObj,"HasTasteInfo", false));
		foodInfo.setUseBigCate(getBoolean(foodJsonObj,"UseBigCate", false));
		foodInfo.setCurrCateNo(getString(foodJsonObj,"CurrCateNo"));
		foodInfo.setIsNormal(getBoolean(foodJsonObj,"IsNormal", true));
		foodInfo.setIsSuit(getBoolean(foodJsonObj,"IsSuit", false));
		foodInfo.setIsSuitDetail(getBoolean(foodJsonObj,"IsSuitDetail", false));
		foodInfo.setSaleQty((float) getDouble(foodJsonObj,"SaleQty", 0));

		foodInfo.setDiscFlag(getString(foodJsonObj,"DiscFlag"));
		foodInfo.setFlagGroup(getString(foodJsonObj,"FlagGroup"));

		JSONArray arrayTasteList = getJSONArray(foodJsonObj,"TasteList");
		foodInfo.setTasteList(parseTasteInfoList(arrayTasteList));

		if (isSuit) {
			//添加替换菜
			JSONArray arraySuitFoodChangeList = getJSONArray(foodJsonObj,"SuitFoodChangeList");
			foodInfo.setSuitFoodChangeList(new ArrayList<FoodInfo>());
			if (arraySuitFoodChangeList != null) {
				for (int i = 0; i < arraySuitFoodChangeList.length(); i++) {
					foodInfo.getSuitFoodChangeList().add(parseFoodInfoWithTasteInfo((JSONObject)arraySuitFoodChangeList.opt(i), false));
				}
			}
		}
		return foodInfo;
	}

	public ArrayList<TasteInfo> parseTasteInfoList(JSONArray arrayTasteList) {
		ArrayList<TasteInfo>temp=new ArrayList<TasteInfo>();
		if (arrayTasteList!=null) {
			for (int i = 0; i < arrayTasteList.length(); i++) {
				TasteInfo tasteInfo=new TasteInfo();
				temp.add(tasteInfo);
				JSONObject jsonTaste=(JSONObject) arrayTasteList.opt(i);
				tasteInfo.setTasteNo(getString(jsonTaste,"TasteNo"));
				tasteInfo.setTasteCatNo(getString(jsonTaste,"TasteCatNo"));
				tasteInfo.setTasteName(getString(jsonTaste,"TasteName"));
				tasteInfo.setReasonAmt((float)getDouble(jsonTaste,"ReasonAmt",0f));
				tasteInfo.setAmtStyle(getString(jsonTaste,"AmtStyle"));
				tasteInfo.setQtyStyle(getString(jsonTaste,"QtyStyle"));
				tasteInfo.setIsEmptyTasteInfo(getBoolean(jsonTaste,"IsEmptyTasteInfo",false));
				tasteInfo.setIsManual(getBoolean(jsonTaste,"IsManual",false));
				tasteInfo.setAmtByPercent(getBoolean(jsonTaste,"AmtByPercent",false));
				tasteInfo.setIsSelected(getBoolean(jsonTaste,"IsSelected",false));
				tasteInfo.setIsBind(getBoolean(jsonTaste,"IsBind",true));
			}
		}
		return temp;
	}
}

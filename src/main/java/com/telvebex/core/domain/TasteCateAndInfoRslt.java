/*
 * Turns the val array of a server reply into taste categories, each carrying its own list of
 * tastes. parseJsonVal overrides BaseRslt, reads the val array and passes it to
 * parseTasteCateAndInfo. That method builds one TasteCateAndInfo per element and fills its taste
 * list through parseTasteInfo. The result is kept in arrTasteCateAndInfo, which stays null until
 * parseJsonVal succeeds and is replaced by each later successful call.
 */
package com.telvebex.core.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * val 返回的内容
 */
public class TasteCateAndInfoRslt extends BaseRslt {

	/**
	 * 口味列表
	 */
	private ArrayList<TasteCateAndInfo> arrTasteCateAndInfo;
	
	public ArrayList<TasteCateAndInfo> getArrTasteCateAndInfo() {
		return arrTasteCateAndInfo;
	}

	@Override
	public void parseJsonVal(JSONObject val) throws JSONException {
		// 口味
		arrTasteCateAndInfo = parseTasteCateAndInfo(val.getJSONArray("val"));
	}
	
	/**
	 * 解析口味信息
	 * @param arrayCateList
	 * @return
	 */
	private ArrayList<TasteCateAndInfo> parseTasteCateAndInfo(JSONArray arrayCateList) throws JSONException {
		ArrayList<TasteCateAndInfo> tmp = new ArrayList<TasteCateAndInfo>();
		JSONObject object;
		if (arrayCateList != null) {
			for (int i = 0; i < arrayCateList.length(); i++) {
				// Each element must be a JSON object; any other value makes this cast throw
				// ClassCastException rather than JSONException.
				object = (JSONObject) arrayCateList.get(i);
				TasteCateAndInfo cateAndInfo = new TasteCateAndInfo();
				cateAndInfo.setDogNo(getString(object, "DogNo"));
				cateAndInfo.setTasteCatNo(getString(object, "TasteCatNo"));
				cateAndInfo.setTasteCatName(getString(object, "TasteCatName"));
				cateAndInfo.setTasteCatStyle(getString(object, "TasteCatStyle"));
				cateAndInfo.setIsOrderPackStyle(getBoolean(object, "IsOrderPackStyle", false));
				// The nested TasteList array is parsed with the same null-tolerant loop, so a
				// category can end up with an empty taste list.
				cateAndInfo.setTasteList(parseTasteInfo(getJSONArray(object, "TasteList")));
				tmp.add(cateAndInfo);
			}
		}
		return tmp;
	}
	
	
	
	
	/**
	 * 解析具体口味信息
	 * @param arrayList
	 * @return
	 * @throws JSONException
	 */
	private ArrayList<TasteInfo> parseTasteInfo(JSONArray arrayList) throws JSONException {
		ArrayList<TasteInfo> tmp = new ArrayList<TasteInfo>();
		JSONObject object;
		// A null array yields an empty list, not null, so callers can iterate the taste list
		// without a null check.
		if (arrayList != null) {
			for (int i = 0; i < arrayList.length(); i++) {
				object = (JSONObject) arrayList.get(i);
				TasteInfo tasteInfo = new TasteInfo();
				tasteInfo.TasteNo = getString(object, "TasteNo");
				tasteInfo.TasteCatNo = getString(object, "TasteCatNo");
				tasteInfo.TasteName = getString(object, "TasteName");
				// ReasonAmt defaults to 0 when absent.
				tasteInfo.ReasonAmt = getDouble(object, "ReasonAmt", 0D);
				tasteInfo.AmtStyle = getString(object, "AmtStyle");
				tasteInfo.QtyStyle = getString(object, "QtyStyle");
				tasteInfo.IsEmptyTasteInfo = getBoolean(object, "IsEmptyTasteInfo", false);
				tasteInfo.IsManual = getBoolean(object, "IsManual", false);
				tasteInfo.AmtByPercent = getBoolean(object, "AmtByPercent", false);
				tmp.add(tasteInfo);
			}
		}
		return tmp;
	}
}

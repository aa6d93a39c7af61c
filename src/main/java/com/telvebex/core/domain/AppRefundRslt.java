/*
 * Turns the val array of a refund response into AppRefund items, one per array element and in
 * array order. BaseRslt.parseResult reads code and msg and then calls parseJsonVal here.
 */
package com.telvebex.core.domain;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class AppRefundRslt extends BaseRslt {
	private ArrayList<AppRefund> refundList;

	public ArrayList<AppRefund> getRefundList() {
		return refundList;
	}

	@Override
	public void parseJsonVal(JSONObject jsonObject) throws JSONException {
		// The list is replaced before the loop, so a parse that fails partway keeps the items read
		// so far. BaseRslt.parseResult catches the exception and marks the result as failed.
		refundList = new ArrayList<AppRefund>();
		JSONArray array = getJSONArray(jsonObject, "val");
		for (int i = 0; i < array.length(); i++) {
			// opt returns the element as stored, so an element that is not a JSON object makes
			// this cast throw ClassCastException and ends the parse.
			JSONObject obj = (JSONObject) array.opt(i);
			AppRefund item = new AppRefund();
			item.TId = getInt(obj, "TId", 0);
			item.DogNo = getString(obj, "DogNo");
			item.ClientTradeNo = getString(obj, "ClientTradeNo");
			item.OutTradeNo = getString(obj, "OutTradeNo");
			item.TotalFee = getInt(obj, "TotalFee", 0);
			item.TradeType = getInt(obj, "TradeType", 0);
			item.Remark = getString(obj, "Remark");
			item.SysTraceNo = getString(obj, "SysTraceNo");
			item.State = getInt(obj, "State", 0);
			item.CreateTimeString = getString(obj, "CreateTimeString");
			refundList.add(item);
		}
	}
}

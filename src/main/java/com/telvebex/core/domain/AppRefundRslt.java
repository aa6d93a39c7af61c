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
		// The list is replaced on every parse. An exception thrown here is caught by
		// BaseRslt.parseResult, which marks the result failed but keeps the items added so far.
		// Missing numeric fields read as 0.
		refundList = new ArrayList<AppRefund>();
		JSONArray array = getJSONArray(jsonObject, "val");
		for (int i = 0; i < array.length(); i++) {
			JSONObject obj = (JSONObject) array.opt(i);
			AppRefund item = new AppRefund();
			item.setTid(getInt(obj, "TId", 0));
			item.setDogNo(getString(obj, "DogNo"));
			item.setClientTradeNo(getString(obj, "ClientTradeNo"));
			item.setOutTradeNo(getString(obj, "OutTradeNo"));
			item.setTotalFee(getInt(obj, "TotalFee", 0));
			item.setTradeType(getInt(obj, "TradeType", 0));
			item.setRemark(getString(obj, "Remark"));
			item.setSysTraceNo(getString(obj, "SysTraceNo"));
			item.setState(getInt(obj, "State", 0));
			item.setCreateTimeString(getString(obj, "CreateTimeString"));
			refundList.add(item);
		}
	}
}

package com.telvebex.core.domain;

import org.json.JSONException;
import org.json.JSONObject;

public class PosCashierRslt  extends BaseRslt{
	private PosCashier info;

	public PosCashier getCashierInfo() {
		return info;
	}

	@Override
	public void parseJsonVal(JSONObject rootObject) throws JSONException {
		JSONObject jsonObject =rootObject.getJSONObject("val");
		info = new PosCashier();
		info.setDiscAmt(getDouble(jsonObject,"DiscAmt", 0));
		info.setSpDiscAmt(getDouble(jsonObject,"SpDiscAmt", 0));
		info.setCashierName(getString(jsonObject,"CashierName"));
		info.setCashierPass(getString(jsonObject,"CashierPass"));
		info.setDogNo(getString(jsonObject,"DogNo"));
		info.setCashierId(getString(jsonObject,"CashierId"));
		info.setGrpId(getString(jsonObject,"GrpId"));
		info.setServiceFlag(getString(jsonObject,"ServiceFlag"));
		info.setPromotFlag(getString(jsonObject,"PromotFlag"));
		info.setGrpAuth(getString(jsonObject,"GrpAuth"));
	}
}

package com.telvebex.core.domain;

import com.telvebex.core.utils.StringUtil;

import org.json.JSONException;
import org.json.JSONObject;

public class MenuClientSettingRslt extends BaseRslt {

	private MenuClientSetting setting;

	public MenuClientSetting getSetting() {
		return setting;
	}

	@Override
	public void parseJsonVal(JSONObject rootObj) throws JSONException {
		JSONObject jsonObject =rootObj.getJSONObject("val");
		setting=new MenuClientSetting();
		setting.setDogNo(getString(jsonObject,"DogNo"));
		setting.setCatView(getString(jsonObject,"CatView"));
		setting.setFuncList(getString(jsonObject,"FuncList"));
		setting.setConfirmPaidBill(getString(jsonObject,"ConfirmPaidBill"));
		setting.setIsWaiterConfirmPaidBill(getBoolean(jsonObject,"IsWaiterConfirmPaidBill",false));
		setting.setWmStartAmt(getDouble(jsonObject,"WmStartAmt",0));
		setting.setOnlinePayStyle(getString(jsonObject,"OnlinePayStyle"));
		setting.setTableManage(getString(jsonObject,"TableManage"));
		setting.setKcAutoGenPaiHao(getString(jsonObject,"KcAutoGenPaiHao"));

		setting.setIsShowBigCat(getBoolean(jsonObject,"IsShowBigCat",false));

		setting.setShowDianCan(getBoolean(jsonObject,"ShowDianCan",false));
		setting.setShowWaiMai(getBoolean(jsonObject,"ShowWaiMai",false));
		setting.setShowYuDing(getBoolean(jsonObject,"ShowYuDing",false));

		setting.setIsSupportOnlinePay(getBoolean(jsonObject,"IsSupportOnlinePay",false));
		setting.setIsSupportOfflinePay(getBoolean(jsonObject,"IsSupportOfflinePay",false));
		setting.setIsOpenOnlinePay(getBoolean(jsonObject,"IsOpenOnlinePay",false));

		setting.setIsSupportFwzlCashPay(getBoolean(jsonObject,"IsSupportFwzlCashPay",false));
		setting.setRoundOption(StringUtil.notNullString(getString(jsonObject,"RoundOption"),"0"));
	}

}

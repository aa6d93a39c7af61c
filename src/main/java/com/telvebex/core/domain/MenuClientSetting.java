/*
 * Client settings read as public fields, mostly flags and strings. The online payment channel is
 * stored as a numeric code in PaywayChannel and tested through one isXxxChannel method per
 * OnlinePaywayChannel constant used here.
 */
package com.telvebex.core.domain;

import com.telvebex.core.enums.OnlinePaywayChannel;

public class MenuClientSetting {
	/**
	 * @Description: 是否支持充值卡现金支付
	 */
	public boolean IsSupportFwzlCashPay;
	/**
	 * @Description: 打印份数
	 */
	public int PrtBillCount;

	public String DogNo;

	public String Cert;

	/**
	 * @Description: 是否自动生成排号
	 */
	public String KcAutoGenPaiHao;

	public String HaveUnWeightOtBcp;

	/**
	 * @Description: IC卡销售是否需要验证码
	 */
	public String IcCardSaleNeedSmsCode;

	/**
	 * @Description: IC卡当做磁卡来销售
	 */
	public boolean IcCardAsMagCard;

	public String DyStorePoiId;

	/**
	 * Numeric channel code. Each check below compares it with one OnlinePaywayChannel constant's
	 * getValue(), so a code that matches no constant makes every check return false.
	 */
	public int PaywayChannel;

	/** Read by MenuClientSettingRslt from the menu API's GetSetting reply. */
	public String CatView, FuncList, ConfirmPaidBill, OnlinePayStyle, TableManage, RoundOption;
	public boolean IsWaiterConfirmPaidBill, IsShowBigCat, ShowDianCan, ShowWaiMai, ShowYuDing;
	public boolean IsSupportOnlinePay, IsSupportOfflinePay, IsOpenOnlinePay;
	public double WmStartAmt;

	public int getPaywayChannel() {
		return PaywayChannel;
	}

	/**
	 * The checks are independent comparisons. If two constants shared a value, both of their
	 * checks would return true.
	 */
	public boolean isCSRCBankChannel() {
		return PaywayChannel == OnlinePaywayChannel.CSRCBank.getValue();
	}

	public boolean isDlbChannel() {
		return PaywayChannel == OnlinePaywayChannel.Duolabao.getValue();
	}

	public boolean isLakalaChannel() {
		return PaywayChannel == OnlinePaywayChannel.Lakala.getValue();
	}

	public boolean isLeshuaChannel() {
		return PaywayChannel == OnlinePaywayChannel.Leshua.getValue();
	}

	public boolean isPangdingChannel() {
		return PaywayChannel == OnlinePaywayChannel.Pangding.getValue();
	}

	public boolean isSaobeiChannel() {
		return PaywayChannel == OnlinePaywayChannel.Saobei.getValue();
	}

	public boolean isSxfChannel() {
		return PaywayChannel == OnlinePaywayChannel.Suixingfu.getValue();
	}

	/**
	 * Compares against the Official constant.
	 */
	public boolean isWxAliChannel() {
		return PaywayChannel == OnlinePaywayChannel.Official.getValue();
	}

	public boolean isYseChannel() {
		return PaywayChannel == OnlinePaywayChannel.Yse.getValue();
	}

	public boolean isYufengChannel() {
		return PaywayChannel == OnlinePaywayChannel.Yufeng.getValue();
	}

}

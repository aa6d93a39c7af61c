/*
 * Holds string constants shared across the app: a base API address and the key names that
 * DataPersistenceHelper uses to read and write settings, pay-submit data, the guide step and the
 * terminal serial in one SnappyDB store. Each key's text equals its field name, so a renamed field
 * must keep its string value or previously stored entries stop being found.
 */
package com.telvebex.fwyzl.common;

public class FWYConst {
	//服务员掌厨客户端需要和服务器握手的接口
	public static final String BaseApiUrl = "http://www.menu-service.example/menu/api/FwyzlApi.aspx?";
	
	//setting configs
	public static final String kConfigAccount = "kConfigAccount";
	public static final String kConfigPassword = "kConfigPassword";
	public static final String kConfigAutoLogin = "kConfigAutoLogin";
	public static final String kConfigDogNo = "kConfigDogNo";
	public static final String kConfigDogPwd = "kConfigDogPwd";
	public static final String kConfigNetPrinterName = "kConfigNetPrinterName";
	/**
	 * Written both by saveConfig and by saveAvatarFilePath, so whichever of them runs last decides
	 * the stored value.
	 */
	public static final String kConfigAvatar = "kConfigAvatar";
	public static final String kConfigPayType = "kConfigPayType";
	public static final String kConfigPayTableManagerMode = "kConfigPayTableManagerMode";
			
	/**
	 * Not a key: this is the database name passed to DBFactory.open, so every
	 * DataPersistenceHelper method works on the same store.
	 */
	public final static String kSnappyDBName = "kSnappyDBName";
	public final static String kTerminalSn = "kTerminalSn";
	public final static String kGuideStep = "kGuideStep";
	
	public final static String kConfigDeviceType = "kConfigDeviceType";
	public final static String kConfigPrintMode = "kConfigPrintMode";
	
	//pay submit info
	public final static String kPaySubmitInfoAccount = "kPaySubmitInfoAccount";
	public final static String kPaySubmitInfoPassword = "kPaySubmitInfoPassword";
	public final static String kPaySubmitInfoDogNo = "kPaySubmitInfoDogNo";
	public final static String kPaySubmitInfoDogPwd = "kPaySubmitInfoDogPwd";
	public final static String kPaySubmitInfoDeskNo = "kPaySubmitInfoDeskNo";
	public final static String kPaySubmitInfoPayNo = "kPaySubmitInfoPayNo";
	public final static String kPaySubmitInfoPayAmt = "kPaySubmitInfoPayAmt";
	public final static String kPaySubmitInfoPayCardNo = "kPaySubmitInfoPayCardNo";
	public final static String kPaySubmitInfoOutFlowNo = "kPaySubmitInfoOutFlowNo";
	public final static String kPaySubmitInfoUniqueFlowNo = "kPaySubmitInfoUniqueFlowNo";
	/**
	 * Stored as the text Y or N rather than as a boolean; restorePaySubmitInfo treats anything but
	 * an exact Y as false.
	 */
	public final static String kPaySubmitInfoKuaiCanInfo = "kPaySubmitInfoKuaiCanInfo";
	
	//是否下载菜品高清图像
	public final static String kDownFoodPic = "kDownFoodPic";
	//蓝牙打印机补打的订单内容
	public final static String kOrderPackPrint = "kOrderPackPrint";
}

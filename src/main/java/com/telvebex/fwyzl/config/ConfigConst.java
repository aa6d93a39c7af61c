/*
 * Collects the numeric and single-letter codes that AppConfig fields are compared with to pick the
 * print mode, device, pay type, table mode and feature switches.
 */
package com.telvebex.fwyzl.config;

public final class ConfigConst {

    public static final int PrintMode_Local = 0;
    public static final int PrintMode_Remote = 1;
    //0=本地，1=远程
    public static final int PrintMode_Disable = 2;


    public static final int Not_Support_PayStep = 0;
    public static final int Support_PayStep = 1;

    public static final String OrderPackPrint_Disable = "N";
    public static final String OrderPackPrint_Table = "Y";
    public static final String OrderPackPrint_CurrentBill = "C";


    /**
     * The value 2 is not used by any table mode here, so a stored 2 matches none of AppConfig's
     * mode checks.
     */
    public static final int TableManagerMode_JiuLou = 0;
    public static final int TableManagerMode_KuaiCan = 1;
    public static final int TableManagerMode_ShouKuan = 3;


    /**
     * Codes are not in declaration order: iPos is 4, and the finance variant is 31, which
     * isShangMiDevice groups with 3.
     */
    public static final int DeviceType_Unknown = 0;
    public static final int DeviceType_Mobile = 1;
    public static final int DeviceType_Lakala = 2;
    public static final int DeviceType_Shangmi = 3;
    public static final int DeviceType_Xindalu = 5;
    public static final int DeviceType_Shangrui = 6;
    public static final int DeviceType_iPos = 4;
    public static final int DeviceType_ShangmiFinance = 31;


    public static final int PayType_Default = 0;
    public static final int PayType_Lakala = 1;
    public static final int PayType_Other = 2;


    public static final int DownFoodPic_DownloadEnable = 0;
    public static final int DownFoodPic_DownloadDisable = 1;


    public static final int OpenTbNotForceInputCusNum = 0;
    public static final int OpenTbForceInputCusNum = 1;


    /**
     * Here and for DownFoodPic, the enabled choice is 0, so an unset int field means enabled.
     */
    public static final int Support_Nfc = 0;
    public static final int Not_Support_Nfc = 1;


    public static final int Moling_Default = 0;

    public static final int Moling_Fen = 1;

    public static final int Moling_Jiao = 2;

    public static final int ClientVer_OldPos = 0;

    public static final int ClientVer_NewPos = 1;

}

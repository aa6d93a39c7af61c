/*
 * Holds the app's settings as public fields, which AppConfigStorage and AppConfigStorageNew
 * restore, along with predicates and setters that read or write those fields against codes in
 * ConfigConst. Device, print, table-manager, order-pack and feature checks each compare one field
 * with one constant. A fresh instance therefore answers with the zero-valued choices: unknown
 * device, local printing, JiuLou mode, old client, NFC supported and food pictures downloaded.
 * Manual payways are plain numbers 0 to 5 with no constants.
 */
package com.telvebex.fwyzl.config;

public class AppConfig {

    public String Account;

    public String Password;

    public String DogNo;

    public String DogPwd;

    public String AvatarUri;

    //region  ************************************ Table Manager Config ******************************************


    public int TableManagerMode;

    //endregion

    //region  ************************************ Pay Config ******************************************

    public int DeviceType = ConfigConst.DeviceType_Unknown;

    public int SupportPayStep;

    public int PayType = ConfigConst.PayType_Default;

    // 0=WeChat, 1=Alipay, 2=cash, 3=IC card, 4=SaaS card, 5=magnetic card
    public int PayManualUsedPayway;

    //endregion

    //region  ************************************ Manual Pay Config ******************************************

    public String PayManualFoodNo;

    //endregion

    //region  ************************************ Background Pay Config ******************************************

    public String OrderPackPrint;

    //endregion


    public int ClientVer;
    public boolean RememberAccAndPwd;

    public boolean JiuLouQuickConfirmAndPay;
    public boolean KuaiCanQuickConfirmAndPay;

    public boolean ForceInputCustomNumWhenOpenDesk;

    public String NetPrinterName;

    public int PrintMode;
    public int PrtBillCount;

    public int SupportNFC;
    public int MolingMode;

    public int DownFoodPic;

    public int PrtTailBlankLines;

    public boolean ReadPrivacyPolicy;

    /**
     * Any ClientVer other than 0 or 1 makes both this check and isOldPosClient false.
     */
    public boolean isNewPosClient(){
        return ClientVer == ConfigConst.ClientVer_NewPos;
    }
    public boolean isOldPosClient(){
        return ClientVer == ConfigConst.ClientVer_OldPos;
    }


    /**
     * True for both the normal and the finance variants, that is, DeviceType 3 or 31.
     */
    public boolean isShangMiDevice() {
        return isShangMiNormalDevice() || isShangmiFinanceDevice();
    }

    public boolean isShangMiNormalDevice() {
        return DeviceType == ConfigConst.DeviceType_Shangmi;
    }

    public boolean isShangmiFinanceDevice() {
        return DeviceType == ConfigConst.DeviceType_ShangmiFinance;
    }

    public boolean isLakalaDevice() {
        return DeviceType == ConfigConst.DeviceType_Lakala;
    }

    public boolean isXindaluDevice() {
        return DeviceType == ConfigConst.DeviceType_Xindalu;
    }

    public boolean isiPosDevice() {
        return DeviceType == ConfigConst.DeviceType_iPos;
    }
    public boolean isShangruiDevice() {
        return DeviceType == ConfigConst.DeviceType_Shangrui;
    }

    public boolean isMobile() {
        return DeviceType == ConfigConst.DeviceType_Mobile;
    }


    public boolean isUnknowDevice() {
        return DeviceType == ConfigConst.DeviceType_Unknown;
    }

    public boolean isWxPay() {
        return PayManualUsedPayway == 0;
    }

    public boolean isAliPay() {
        return PayManualUsedPayway == 1;
    }

    public boolean isCashPay() {
        return PayManualUsedPayway == 2;
    }

    public boolean isICCardPay() {
        return PayManualUsedPayway == 3;
    }

    public boolean isSaaSCardPay() {
        return PayManualUsedPayway == 4;
    }

    public boolean isCitiaoCardPay() {
        return PayManualUsedPayway == 5;
    }


    /**
     * These overloads test a given payway number with the same 0 to 5 codes instead of the stored
     * field.
     */
    public boolean isWxPay(int payway) {
        return payway == 0;
    }

    public boolean isAliPay(int payway) {
        return payway == 1;
    }

    public boolean isCashPay(int payway) {
        return payway == 2;
    }

    public boolean isICCardPay(int payway) {
        return payway == 3;
    }

    public boolean isSaaSCardPay(int payway) {
        return payway == 4;
    }

    public boolean isCitiaoCardPay(int payway) {
        return payway == 5;
    }


    /**
     * True only on a Lakala device whose PayType is Default or Lakala; for example, DeviceType 2
     * with PayType_Other (2) gives false, and any other device gives false whatever PayType holds.
     */
    public boolean useLakalaPayType() {
        return ( DeviceType == ConfigConst.DeviceType_Lakala && PayType == ConfigConst.PayType_Default) ||
                ( DeviceType == ConfigConst.DeviceType_Lakala && PayType == ConfigConst.PayType_Lakala );
    }

    public void setWxPay() {
        this.PayManualUsedPayway = 0;
    }

    public void setAliPay() {
        this.PayManualUsedPayway = 1;
    }

    public void setCashPay() {
        this.PayManualUsedPayway = 2;
    }

    public void setICCardPay() {
        this.PayManualUsedPayway = 3;
    }

    public void setSaaSCardPay() {
        this.PayManualUsedPayway = 4;
    }

    public void setCitiaoCardPay() {
        this.PayManualUsedPayway = 5;
    }

    /**
     * PrintMode_Disable (2) matches neither this check nor useNetPrinter, so both can be false.
     */
    public boolean useLocalPrinter() {
        return PrintMode == ConfigConst.PrintMode_Local;
    }

    public boolean useNetPrinter() {
        return PrintMode == ConfigConst.PrintMode_Remote;
    }

    /**
     * No mode constant has the value 2, so a TableManagerMode of 2 makes all three mode checks
     * false.
     */
    public boolean isJiuLouMode() {
        return TableManagerMode == ConfigConst.TableManagerMode_JiuLou;
    }

    public boolean isKuaiCanMode() {
        return TableManagerMode == ConfigConst.TableManagerMode_KuaiCan;
    }

    public boolean isShouKuanMode() {
        return TableManagerMode == ConfigConst.TableManagerMode_ShouKuan;
    }

    /**
     * The constant is the receiver of equals, so a null OrderPackPrint makes all three of these
     * checks false instead of throwing.
     */
    public boolean notPrintOrderPack() {
        return ConfigConst.OrderPackPrint_Disable.equals(OrderPackPrint);
    }

    public boolean isOrderPackPrintTableBill() {
        return ConfigConst.OrderPackPrint_Table.equals(OrderPackPrint);
    }

    public boolean isOrderPackPrintCurrentOrderContent() {
        return ConfigConst.OrderPackPrint_CurrentBill.equals(OrderPackPrint);
    }

    public void setOrderPackNotPrint() {
        this.OrderPackPrint = ConfigConst.OrderPackPrint_Disable;
    }

    public void setOrderPackPrintTableBill() {
        this.OrderPackPrint = ConfigConst.OrderPackPrint_Table;
    }

    public void setOrderPackPrintCurrentOrderContent() {
        this.OrderPackPrint = ConfigConst.OrderPackPrint_CurrentBill;
    }

    /**
     * Clamps the stored count to at least one and writes it back, so 0 or -3 become 1 both in the
     * result and in the field.
     */
    public int getPrtBillCount() {
        if (PrtBillCount < 1) {
            PrtBillCount = 1;
        }
        return PrtBillCount;
    }

    /**
     * Support_Nfc is 0, so the default zero value of SupportNFC counts as supported.
     */
    public boolean supportNfcFunc() {
        return SupportNFC == ConfigConst.Support_Nfc;
    }

    /**
     * DownFoodPic_DownloadEnable is 0, so a fresh config downloads food pictures.
     */
    public boolean shouldDownFoodPic() {
        return DownFoodPic == ConfigConst.DownFoodPic_DownloadEnable;
    }


}

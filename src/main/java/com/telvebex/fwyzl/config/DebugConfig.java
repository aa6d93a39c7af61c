/*
 * Holds switches and fake values for testing, all as static members read without an instance.
 * Final flags are fixed at compile time, while the non-final public ones can be changed at runtime
 * by any caller. The string and number values sit beside the Mock flag they belong to.
 */
package com.telvebex.fwyzl.config;

public class DebugConfig {

    /**
     * Only read in the Mock initializers below, and every one of those begins with false, so
     * short-circuit evaluation gives false whatever Debug holds.
     */
    private static boolean Debug;

    /**
     * Feature switches fixed at compile time: the coupon-food ones are off and the gift-slip one
     * is on.
     */
    public static final boolean CouponFoodEnabled = false;       // 激活“优惠菜品”功能
    public static final boolean CouponFoodDeleteEnabled = false; // 激活“优惠菜品”的“删除菜品”功能

    public static final boolean PurchaseWithGiftSlipEnable = true;  // 使用礼品条

    /**
     * Non-final and false by default; like the other flags in this group, they can be switched at
     * runtime.
     */
    public static boolean ShowFoodNo;

    public static boolean SaaSApiServiceUseTestUrl;
    public static boolean SaaSApiServiceUseTest7021Url;
    public static boolean CsApiManagerUseTestUrl;
    public static boolean CsApiManagerUseTest7021Url;

    public static boolean UIShowCatNo;

    public static boolean CacheApiServiceResponseWhenTest;

    public static boolean PrintApiServiceResponse;

    public static boolean PrintSendPayInfoToClient;

    public static boolean PrintCommand;

    public static boolean PrintOrderSendPack;

    public static boolean PrintSql;

    /**
     * Fixed at false, unlike the mutable debug flags; changing them needs a rebuild.
     */
    public static final boolean TestNotSubmitOrderPayInfo = false;
    public static final boolean TestNotRemoveOrderPaySubmitInfo = false;

    /**
     * Unlike the final flags above, these mock switches are mutable and start off false.
     */
    public static boolean MockBarcodeScan = false;
    public static boolean PayflowDeleteEnable;


    public static boolean MockNotPaidAmount = false; //先货后款接单模拟金额
    public static double MockNotPaidAmountValue = 0.1; //模拟金额的金额数


    public static boolean MockSaaSCouponScan = false; //先货后款散餐模拟SaaS
    public static String MockSaaSCouponId = "5552854437604690"; //模拟先货后款散餐获取优惠券功能的优惠卷码
    public static String MockBarcodeDynamicId = "136885451706059948";


    public static boolean MockNfcRead = false; //先货后款散餐模拟NFC闪送会员卡验证
    public static String MockNfcReadCardId = "65140608"; //模拟先货后款散餐模拟NFC闪送会员卡验证


    public static boolean MockYccySaaSWxCardScan = false;
    public static String MockYccySaaSWxCardId = "888";

    //region ********************************************Mock美团*******************************************

    public static final boolean MockMtCancelJson = false && Debug;
    public static final boolean MockMtConsumJson = false && Debug;
    public static final boolean MockMtPrepareJson = false && Debug;

    public static final boolean MockScanMtCoupon = false && Debug;
    public static String MockScanMtCouponResult = "77011920550675";

    //endregion

    //region ********************************************Mock抖音*******************************************

    public static final boolean MockDyCancelJson = false && Debug;
    public static final boolean MockDyConsumJson = false && Debug;
    public static final boolean MockDyPrepareJson = false && Debug;

    public static final boolean MockScanDyCoupon = false && Debug;
    public static String MockScanDyCouponResult = "103528433817986";

    //endregion

    //region ********************************************Mock测试项*******************************************

    public static final boolean NotDeleteWhenQuDan = false;
    /**
     * Both test items are fixed at false, so any code guarded by them stays inactive until changed
     * and rebuilt.
     */
    public static final boolean MockForceTestNFCIgnoreSvrConfig = false;

    //endregion

    //region ********************************************Mock云端账号*******************************************

    public static boolean MockYccyCSWxCardScan = false; //云端会员卡资金
    public static String MockYccyCSWxCardId = "65140608"; //模拟云端会员卡资金

    /**
     * Fake cloud account values, kept as plain strings next to the other mock data.
     */
    public static String MockCsUserId = "0000";
    public static String MockCsUserPwd = "0000";
    public static String MockCsDogNo = "07008";
    public static String MockCsAuthId = "1";
    public static String MockCsWxCardId = "68432963"; //模拟云端会员卡资金
    public static String MockCsFoodNo = "10101";

    //endregion
}

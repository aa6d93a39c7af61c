package com.telvebex.fwyzl.model;

import com.telvebex.core.domain.FwyzlPosMbCard;

/**
 * 团购、代金券、银企联、消费卡手工对单支付
 */
public class PayManualContext {

    /** 提交到服务器的流水号 */
    public String SubmitTranpayFlowNo;

    /** 团购、代金券的券码；银企联的卡号；消费卡 */
    public String SaasOrIcCardId;

    /** 键盘输入数字 */
    public String KeyboardInputNum;

    /** 实际的支付数值 */
    public double RealTotalVal;

    /** 会员信息 */
    public FwyzlPosMbCard MbCard;
}

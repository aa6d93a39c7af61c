/*
 * Represents one payment flow record whose Status integer encodes its state: -1 prepared, 0 new
 * and valid for the current order, 1 sent to the server, 2 cancelled and 3 deleted. The set
 * methods write these codes and the is methods test them. getStatusDesc turns a code into a
 * localized string, and parsePayContent decodes the JSON in PayContent into an
 * OrderPayFlowContent.
 */
package com.telvebex.fwyzl.model;

import android.content.Context;

import com.telvebex.fwyzl.R;

import java.util.Locale;

import app.util2.JsonParser;
import app.util2.StringUtils;

/**
 * 订单支付流水
 */
public class OrderPayFlow {

    public int TId;

    public String PayFlowNo;
    public String DogNo;

    public int Status;

    public String UniqueFlowNo;
    public String PayName;
    public String PayAmt;
    public String DiscountAmt;
    public String ChangeAmt;

    public long   CreateTime;
    public String PayTime;

    public String PayContent;

    /**
     * 是否是未来支付的准备数据流
     * @return  true 是，false 否
     */
    public boolean isPrepare(){
        return (Status == -1);
    }

    /**
     * 是否已发送成功过给服务器
     * @return  true 是，false 否
     */
    public boolean isSendToClient(){
        return (Status == 1);
    }

    /**
     * 流水状态是否是当前点餐业务状态下的有效流水
     * @return  true 是，false 否
     */
    public boolean isValidForCurrentUse(){
        return (Status == 0);
    }

    /**
     * 流水状态是否是有效状态，即：流水对应的实际支付或消费业务是否生效了，可用于判断团购券是否使用了
     * @return  true 是，false 否
     */
    public boolean isValidForUseCoupon(){
        // Returns true for -1, 0 and any unknown code, and false only for 1, 2 and 3, so a sent
        // flow does not count here even though isSendToClient is true.
        return !((Status == 1) || (Status == 2) || (Status == 3));
    }

    /**
     * 获取支付流水状态的描述字符串
     * @param context   上下文
     * @return  描述字符串
     */
    public String getStatusDesc(Context context){
        String result;
        if(Status == -1){
            result = context.getString(R.string.status_prepare);
        }else if(Status == 0){
            result = context.getString(R.string.flow_status_default);
        }else if(Status == 1){
            result = context.getString(R.string.status_sendtoclient);
        }else if(Status == 2){
            result = context.getString(R.string.status_cancelled);
        }else if(Status == 3){
            return context.getString(R.string.status_deleted);
        }else{
            // An unrecognised code is shown with its number; for example, Status 7 gives the
            // unknown-status text followed by "(7)".
            result = String.format(Locale.getDefault(), "%s(%d)", context.getString(R.string.flow_status_unknown), Status);
        }
        return result;
    }

    /**
     * 将支付流水的状态设置为预备状态
     */
    public void setPrepare(){
        Status = -1;
    }

    /**
     * 将支付流水的状态设置为已成功发送给服务器
     */
    public void setSendToClient(){
        Status = 1;
    }

    /**
     * 将支付流水的状态设置为已取消
     */
    public void setCancelled(){
        Status = 2;
    }

    /**
     * 将支付流水的状态设置为已删除
     */
    public void setDeleted(){
        Status = 3;
    }

    /**
     * 将支付流水的状态设置为新增
     */
    public void setAddNew(){
        Status = 0;
    }

    /**
     * 将流水中的附加信息转换为具体类型
     *
     * @return  附加信息 或 null
     */
    public OrderPayFlowContent parsePayContent(){
        // Null, empty or whitespace-only content returns null without any parsing.
        if(StringUtils.isNullOrTrimEmpty(PayContent)) return null;
        return JsonParser.defaultInstance().fromJson(PayContent, OrderPayFlowContent.class);
    }
}

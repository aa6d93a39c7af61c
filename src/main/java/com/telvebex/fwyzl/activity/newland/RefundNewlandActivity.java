package com.telvebex.fwyzl.activity.newland;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.telvebex.core.domain.AppRefund;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.activity.lakala.RefundLakalaActivity;

import app.pay2.PayUtil;

/**
 * The pending refund list of RefundLakalaActivity, with each refund sent to the Newland payment
 * app instead; its reply is handled the same way (request code 10).
 */
public class RefundNewlandActivity extends RefundLakalaActivity {

    public static void actionStartForResult(Context context, int reqCode) {
        Intent intent = new Intent(context, RefundNewlandActivity.class);
        ((Activity) context).startActivityForResult(intent, reqCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ((TextView) findViewById(R.id.tv_title)).setText(getString(R.string.xdltkly));
    }

    @Override
    protected void onRefundItem(int position) {
        if (refundList.size() <= position) return;
        // selectedRefund must stay on this order until the result returns: the success mark uses
        // its trade number.
        selectedRefund = (AppRefund) refundList.get(position);
        try {
            Intent intent = new Intent();
            intent.setComponent(new ComponentName("com.newland.caishen", "com.newland.caishen.ui.activity.MainActivity"));
            Bundle ext = new Bundle();
            ext.putString("msg_tp", "0200");
            ext.putString("pay_tp", "0");
            ext.putString("proc_tp", "00");
            ext.putString("proc_cd", "200000");
            ext.putString("systraceno", selectedRefund.SysTraceNo);
            ext.putString("amt", selectedRefund.getTotalFeeString());
            ext.putString("order_no", selectedRefund.OutTradeNo);
            ext.putString("appid", getPackageName());
            ext.putString("time_stamp", PayUtil.getNewlandTimeStamp());
            ext.putString("print_info", selectedRefund.Remark);
            intent.putExtras(ext);
            startActivityForResult(intent, 10);
        } catch (ActivityNotFoundException e) {
            showMessageBox(R.string.pay_refund_fail, true, true, 5);
        } catch (Exception e) {
            showMessageBox(R.string.refund_openapp_fail, true, true, 5);
        }
    }
}

package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

/**
 * Table picker the order list opens. It chooses exactly as PopTableChooseActivity does and returns
 * the same extras, read with getTableName and getTableNo.
 */
public class TableChooseActivity extends PopTableChooseActivity {

    public static void actionStartForResult(Context context, int type, int requestCode, boolean updateCurrentTableInfo) {
        Intent intent = new Intent(context, TableChooseActivity.class);
        intent.putExtra("type", type);
        intent.putExtra("updateCurrentTableInfo", updateCurrentTableInfo);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }
}

/*
 * Single-choice picker: the caller passes a title, hint, numeric list type and current value as
 * intent extras, and onCreate builds the name/value list for that type. Tapping an item puts its
 * name and value into the result intent under "name" and "val" and closes the screen. getName and
 * getVal read the same keys, so callers read results through them. A list type with no branch
 * leaves the list empty.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cz.msebera.android.httpclient.message.BasicNameValuePair;
import com.telvebex.fwyzl.R;

import java.util.ArrayList;
import java.util.List;

import app.net.ClientInfoReporter;
import ui.SingleChooseAdapter;

public class SettingListChooseActivity extends BaseActivity {
    private String navTitle;
    private String hintText;
    private int listType;
    private String defaultVal;
    private ListView listView;
    private SingleChooseAdapter adapter;

    /**
     * Holds BasicNameValuePair entries; list positions line up with adapter rows because the
     * adapter is given this same list.
     */
    private List items;

    /**
     * The parameter named resultCode is passed to startActivityForResult as the request code. ctx
     * must be an Activity, or the cast throws ClassCastException.
     */
    public static void actionStartForResult(Context ctx, int resultCode, String navTitle, String hintText, int listType, String defaultVal) {
        Intent intent = new Intent(ctx, SettingListChooseActivity.class);
        intent.putExtra("navTitle", navTitle);
        intent.putExtra("hintText", hintText);
        intent.putExtra("listType", listType);
        intent.putExtra("defaultVal", defaultVal);
        ((Activity) ctx).startActivityForResult(intent, resultCode);
    }

    public static String getName(Intent intent) {
        return intent.getStringExtra("name");
    }

    /**
     * Returns null if the picker closed without setting a result intent.
     */
    public static String getVal(Intent intent) {
        return intent.getStringExtra("val");
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        navTitle = intent.getStringExtra("navTitle");
        hintText = intent.getStringExtra("hintText");
        // Falls back to 0 when absent; no branch in onCreate handles 0, so the list stays empty.
        listType = intent.getIntExtra("listType", 0);
        defaultVal = intent.getStringExtra("defaultVal");
    }

    private void chooseItem(final BasicNameValuePair item, final int index) {
        // The result must be set before finish so the caller gets it in onActivityResult.
        setResultItem(item);
        finish();
    }

    private void setResultItem(BasicNameValuePair item) {
        Intent intent = new Intent();
        intent.putExtra("name", item.getName());
        intent.putExtra("val", item.getValue());
        setResult(Activity.RESULT_OK, intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setContentView(R.layout.activity_list_choose_view);
        setupToolbar(navTitle);

        items = new ArrayList();
        if (listType == 10) {
            // Compares 404 against each ClientInfoReporter field in turn; the first equal one
            // decides which device options appear, and if none match the list is empty.
            if (404 == ClientInfoReporter.errorCode401) {
                items.add(new BasicNameValuePair(getString(R.string.note_device_mobile), "1"));
            } else if (404 == ClientInfoReporter.errorCode402) {
                items.add(new BasicNameValuePair(getString(R.string.note_device_lakala), "2"));
            } else if (404 == ClientInfoReporter.errorCode403) {
                items.add(new BasicNameValuePair(getString(R.string.note_device_shangmi_normal), "3"));
                // This device family has two choices, valued "3" and "31".
                items.add(new BasicNameValuePair(getString(R.string.note_device_shangmi_finance), "31"));
            } else if (404 == ClientInfoReporter.errorCode406) {
                items.add(new BasicNameValuePair(getString(R.string.note_device_shangrui), "6"));
            } else if (404 == ClientInfoReporter.errorCode404) {
                items.add(new BasicNameValuePair(getString(R.string.note_device_ipos), "4"));
            } else if (404 == ClientInfoReporter.errorCode405) {
                items.add(new BasicNameValuePair(getString(R.string.note_device_xindalu), "5"));
            }
        } else if (listType == 11) {
            // Value "0" gets a device-specific label, the same one refreshPrintMode shows, while
            // its stored value stays "0".
            if (getAppConfig().isLakalaDevice() || getAppConfig().isShangMiDevice() || getAppConfig().isShangruiDevice() || getAppConfig().isiPosDevice() || getAppConfig().isXindaluDevice()) {
                items.add(new BasicNameValuePair(getString(R.string.note_local_printer_for_pos_device), "0"));
            } else {
                items.add(new BasicNameValuePair(getString(R.string.note_use_local_printer), "0"));
            }

            items.add(new BasicNameValuePair(getString(R.string.note_use_net_printer), "1"));
            items.add(new BasicNameValuePair(getString(R.string.note_no_printer), "2"));
        } else if (listType == 12) {
            items.add(new BasicNameValuePair(getString(R.string.note_lakala_double_screen),"1"));
            items.add(new BasicNameValuePair(getString(R.string.note_other_pay_not_apply_for_merchant),"2"));
        } else if (listType == 18) {
            items.add(new BasicNameValuePair(getString(R.string.note_enable_morenmoling), "0"));
        } else if (listType == 13) {
            items.add(new BasicNameValuePair(getString(R.string.note_not_moling), "0"));
            items.add(new BasicNameValuePair(getString(R.string.note_moling_by_diancan_time), "1"));

            // Option "3" is offered only when retainState is set.
            if (retainState) {
                items.add(new BasicNameValuePair(getString(R.string.note_moling_by_food), "3"));
            }
        } else if (listType == 14) {
            items.add(new BasicNameValuePair(getString(R.string.note_download_food_pic), "0"));
            items.add(new BasicNameValuePair(getString(R.string.note_not_download_food_pic), "1"));
        } else if (listType == 17) {
            // For NFC, "0" means true; list type 19 below uses the opposite mapping.
            items.add(new BasicNameValuePair(getString(R.string.note_true), "0"));
            items.add(new BasicNameValuePair(getString(R.string.note_false), "1"));
        } else if (listType == 19) {
            items.add(new BasicNameValuePair(getString(R.string.note_true), "1"));
            items.add(new BasicNameValuePair(getString(R.string.note_false), "0"));
        } else if (listType == 15) {
            // The values are letter codes stored as text in OrderPackPrint.
            items.add(new BasicNameValuePair(getString(R.string.note_notprint_orderpack),"N"));
            items.add(new BasicNameValuePair(getString(R.string.note_print_data_for_table_bill),"Y"));
            items.add(new BasicNameValuePair(getString(R.string.note_print_current_order_content),"C"));
        } else if (listType == 16) {
            items.add(new BasicNameValuePair(getString(R.string.client_ver_old_choice), "0"));
            items.add(new BasicNameValuePair(getString(R.string.client_ver_new_choice), "1"));
        } else if (listType == 20) {
            items.add(new BasicNameValuePair(getString(R.string.note_yes), "1"));
            items.add(new BasicNameValuePair(getString(R.string.note_no), "0"));
        }

        listView = (ListView)findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                // Guards against a click that maps to no row before indexing into items.
                if (position == ListView.INVALID_POSITION) {
                    return;
                }
                chooseItem((BasicNameValuePair) items.get(position), position);
            }
        });
        adapter = new SingleChooseAdapter(this);
        // The current value is passed along with the items so the adapter can match it against
        // item values.
        adapter.updateDataSource(items, defaultVal);
        listView.setAdapter(adapter);
    }
}

/*
 * Lets the user pick one option from a fixed list chosen by listType. actionStartForResult passes
 * a title, hint, list type and current selection. onCreate reads them, fills listData with
 * localized strings for that type, and ChooseListAdapter draws each string with a radio mark on
 * selectedIndex. A tap returns the tapped label and its position, then closes the screen. Callers
 * interpret the position by the order in which onCreate adds the entries.
 */
package com.telvebex.fwyzl.ui.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvebex.fwyzl.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 供用户选择的滚动列表界面
 */
public class SettingListChooseActivity extends BaseActivity {

    /**
     * Codes passed as listType; each one selects one branch in onCreate. Any other value,
     * including the default 0, leaves listData empty, so the screen shows no rows.
     */
    public static final int ListTypeDeviece = 10;
    public static final int ListTypePrint = 11;
    public static final int ListTypePay = 12;
    public static final int ListTypeTableMgrMode = 13;
    public static final int ListTypeDownFoodPic = 14;
    public static final int ListTypeOrderPackPrint = 15;

    private String navTitle;
    private String hintText;
    private int listType;
    /**
     * Index of the row drawn as checked. It defaults to 0 when the extra is missing, and a value
     * outside the list leaves every row unchecked.
     */
    private int selectedIndex;

    private List<String> listData;

    private ListView listView;

    public static void actionStartForResult(Context context, int requestCode, String navTitle, String hintText, int listType, int selectedIndex) {
        Intent intent = new Intent(context, SettingListChooseActivity.class);
        intent.putExtra("navTitle", navTitle);
        intent.putExtra("hintText", hintText);
        intent.putExtra("listType", listType);
        intent.putExtra("selectedIndex", selectedIndex);

        ((Activity) context).startActivityForResult(intent, requestCode);
    }


    private void initIntent() {
        Intent intent = getIntent();
        navTitle = intent.getStringExtra("navTitle");
        hintText = intent.getStringExtra("hintText");
        listType = intent.getIntExtra("listType", 0);
        selectedIndex = intent.getIntExtra("selectedIndex", 0);
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        initIntent();
        setContentView(R.layout.activity_setting_list_choose);
        initNavBackToolbar(navTitle);

        listData = new ArrayList<>();

        // The order in which entries are added fixes the positions returned. For example, for
        // ListTypeDeviece, position 0 is the mobile device type and positions 1 and 2 are the
        // other two types, in the order listed.
        if (listType == ListTypeDeviece) {
            listData.add(getString(R.string.device_type_mobile));
            listData.add(getString(R.string.device_type_lakala));
            listData.add(getString(R.string.device_type_woyoujihe));
        } else if (listType == ListTypePrint) {
            // The first print option depends on the device config. On the two device kinds checked
            // here it is the built-in printer, otherwise Bluetooth, so position 0 means a
            // different printer on different hardware. Positions 1 and 2 are always the network
            // printer and no printer.
            if (application.getConfig().isLakalaDevice() || application.getConfig().isShangMiDevice()) {
                listData.add(getString(R.string.setting_use_lakala_printer));
            } else {
                listData.add(getString(R.string.setting_use_bluetooth_printer));
            }
            listData.add(getString(R.string.setting_use_net_printer));
            listData.add(getString(R.string.setting_not_use_printer));

        } else if (listType == ListTypePay) {
            listData.add(getString(R.string.pay_type_lakala));
            listData.add(getString(R.string.pay_type_yccy));

        } else if (listType == SettingListChooseActivity.ListTypeTableMgrMode) {
            listData.add(getString(R.string.table_mgr_mode_jiulou));
            listData.add(getString(R.string.table_mgr_mode_kuaican));
        } else if (listType == SettingListChooseActivity.ListTypeDownFoodPic) {
            listData.add(getString(R.string.down_food_pic));
            listData.add(getString(R.string.not_down_food_pic));
        } else if (listType == SettingListChooseActivity.ListTypeOrderPackPrint) {
            listData.add(getString(R.string.orderpack_print_no));
            listData.add(getString(R.string.orderpack_print_zhengtai));
            listData.add(getString(R.string.orderpack_print_benci));
        }

        listView = (ListView) findViewById(R.id.listView);
        // position indexes listData directly, because the adapter draws listData in the same
        // order.
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                listItemSelected(listData.get(position), position);
            }
        });

        chooseListAdapter = new ChooseListAdapter();
        listView.setAdapter(chooseListAdapter);

    }

    /**
     * Sends back both the display label and its index; -1 is the value of Activity.RESULT_OK.
     */
    private void listItemSelected(String name, int position) {

        Intent intent = new Intent();
        intent.putExtra("name", name);
        intent.putExtra("position", position);
        setResult(-1, intent);
        finish();
    }


    // ==============================================
    // 滚动列表
    // ==============================================
    private ChooseListAdapter chooseListAdapter;


    private class ChooseListAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            return listData.size();
        }

        @Override
        public Object getItem(int i) {
            return listData.get(i);
        }

        @Override
        public long getItemId(int i) {
            return i;
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {

            String item = listData.get(position);
            CellHolder holder;
            View view;

            // A new row is inflated and its child views looked up only when there is no recycled
            // view. Otherwise the holder stored in the tag is reused.
            if (convertView == null) {

                LayoutInflater inflater = LayoutInflater.from(SettingListChooseActivity.this);
                view = inflater.inflate(R.layout.list_choose_cell, parent, false);
                holder = new CellHolder();
                holder.itemCell = (RelativeLayout) view.findViewById(R.id.itemCell);
                holder.itemName = (TextView) view.findViewById(R.id.itemName);
                holder.itemIcon = (ImageView) view.findViewById(R.id.itemIcon);

                view.setTag(holder);

            } else {
                view = convertView;
                holder = (CellHolder) view.getTag();
            }


            //设置显示名称
            holder.itemName.setText(item);

            //单选的标志

            if (selectedIndex == position) {
                // Rows are compared with the index passed in at launch. A tap never updates
                // selectedIndex, because the screen closes at once.
                holder.itemIcon.setBackground(getResources().getDrawable(R.drawable.radio_check));
            } else {
                holder.itemIcon.setBackground(getResources().getDrawable(R.drawable.radio_uncheck));
            }

            return view;

        }

        class CellHolder {
            RelativeLayout itemCell;
            TextView itemName;
            ImageView itemIcon;
        }
    }

}

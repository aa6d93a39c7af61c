/*
 * Toggle list for boolean settings: each tap flips an item and writes its new state straight into
 * the config object returned by getAppConfig. No result intent is set, so callers see the changes
 * through that config. Only list type 20 builds items, taking their starting states from the
 * config; any other type shows an empty list.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.telvebex.core.domain.NameBoolValuePair;
import com.telvebex.fwyzl.R;

import java.util.ArrayList;
import java.util.List;

import ui.MultiChooseAdapter;

public class SettingListMultiChooseActivity extends BaseActivity {
    private String navTitle;
    private String hintText;
    private int listType;
    private ListView listView;
    private MultiChooseAdapter adapter;

    private List items;

    /**
     * The parameter named resultCode is passed as the request code; ctx must be an Activity for
     * the cast to work.
     */
    public static void actionStartForResult(final Context ctx, final int resultCode, final String navTitle, final String hintText, final int listType) {
        Intent intent = new Intent(ctx, SettingListMultiChooseActivity.class);
        intent.putExtra("navTitle", navTitle);
        intent.putExtra("hintText", hintText);
        intent.putExtra("listType", listType);
        ((Activity) ctx).startActivityForResult(intent, resultCode);
    }

    private void readIntentExtras() {
        final Intent intent = getIntent();

        navTitle = intent.getStringExtra("navTitle");
        hintText = intent.getStringExtra("hintText");
        listType = intent.getIntExtra("listType", 0);
    }

    private void toggleItem(final NameBoolValuePair item, final int index) {
        // Flipping the item object itself and then notifying the adapter redraws its check state.
        item.Val = !item.Val;
        adapter.notifyDataSetChanged();

        // The config field is chosen by comparing the display name with the same string resources
        // used to build the items, so the match holds in any language.
        if (getString(R.string.note_kuaican_quick_confirm_and_pay).equals(item.Name)) {
            getAppConfig().KuaiCanQuickConfirmAndPay = item.Val;
        } else if (getString(R.string.note_jiulou_quick_confirm_and_pay).equals(item.Name)) {
            getAppConfig().JiuLouQuickConfirmAndPay = item.Val;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        readIntentExtras();
        setContentView(R.layout.activity_list_choose_view);
        setupToolbar(navTitle);

        items = new ArrayList();
        // Each item starts with the current config value, so the list opens showing the stored
        // states.
        if (listType == 20) {
            items.add(new NameBoolValuePair(getString(R.string.note_kuaican_quick_confirm_and_pay), getAppConfig().KuaiCanQuickConfirmAndPay));
            items.add(new NameBoolValuePair(getString(R.string.note_jiulou_quick_confirm_and_pay), getAppConfig().JiuLouQuickConfirmAndPay));
        }

        listView = (ListView)findViewById(R.id.listView);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, final View view, int position, long id) {
                if (position == ListView.INVALID_POSITION) {
                    return;
                }
                toggleItem((NameBoolValuePair) items.get(position), position);
            }
        });
        adapter = new MultiChooseAdapter(this);
        adapter.updateDataSource(items);
        listView.setAdapter(adapter);
    }
}

/*
 * Base for list-picker dialogs. The caller's list travels as JSON in the intent, is decoded with
 * the subclass's getItemClass, and is rendered either as spannable or as plain strings; the tapped
 * position is returned as "selIndex". Subclasses supply the item type and rendering, and may also
 * supply a layout or a replacement default list. onCreate must build the adapter before filling
 * it, since updateAdapterData writes into the adapter field.
 */
package com.telvebex.fwyzl.activity.share;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.fwyzl.R;

import java.util.ArrayList;
import java.util.List;

import app.util2.JsonParser;

import adapter.ItemListAdapter;

public abstract class PopListBaseActivity<T> extends BaseDialogActivity {

    // Item layout used by the list adapter; subclasses may supply their own.
    protected int getLayoutResId() {
        return R.layout.layout_recycleview_item;
    }
    protected abstract SpannableStringBuilder buildSpannableItem(T d);
    protected abstract String toDisplayString(T d);
    protected abstract Class getItemClass();
    protected abstract List getDefaultData();

    protected abstract boolean useDefaultData();

    private ItemListAdapter adapter;

    private String title;
    /**
     * Stays -1 until an item is tapped, so confirming without a choice returns -1.
     */
    protected int selectedIndex = -1;
    private boolean isSpannableString;
    private List<T> dataList;

    /**
     * A null list adds no "data" extra; isSpannableString chooses which renderer the dialog uses.
     */
    protected static Intent createIntent(Context context, String title, List<?> dataList, boolean isSpannableString, Class<?> cls) {
        Intent intent = new Intent(context, cls);
        intent.putExtra("title", title);
        intent.putExtra("isSpannableString", isSpannableString);

        if (dataList != null) {
            intent.putExtra("data", JsonParser.defaultInstance().toJson(dataList));
        }

        return intent;
    }

    private void readIntentExtras() {
        Intent intent = getIntent();
        title = intent.getStringExtra("title");
        isSpannableString = intent.getBooleanExtra("isSpannableString", false);

        String dataJson = intent.getStringExtra("data");
        // Any exception while decoding is swallowed, leaving dataList as it was (null on first
        // creation); updateAdapterData then shows nothing.
        try {
            dataList = JsonParser.defaultInstance().fromJsonArray(dataJson, this.getItemClass());
        } catch (Exception e) {
        }
    }

    protected void setSelectionResult() {
        Intent data = new Intent();
        data.putExtra("selIndex", selectedIndex);
        setResult(RESULT_OK, data);
    }

    private void setupRecyclerView() {
        RecyclerView rv = findViewById(R.id.rvScItem);
        rv.setLayoutManager(new LinearLayoutManager(this));
        // The adapter field is assigned in this same expression, so the listener can use it; each
        // tap highlights the row and records its position.
        rv.setAdapter(adapter = new ItemListAdapter(this, new ItemListAdapter.OnItemSelectListener() {
            @Override
            public void onItemSelected(int selPosition) {
                adapter.selectItem(selPosition);
                selectedIndex = selPosition;
            }
        }, getLayoutResId()));
    }

    /**
     * Null data yields -1; data without a "selIndex" extra yields 0, not -1.
     */
    public static int getSelectedIndex(Intent data) {
        if (data == null) { return -1; }
        return data.getIntExtra("selIndex", 0);
    }

    protected void updateAdapterData(List<T> dataList) {
        if (dataList == null) {
            return;
        }

        // Three items with isSpannableString true produce three buildSpannableItem results; with
        // false they produce three toDisplayString strings. Either way the list order is kept, so
        // positions match selIndex.
        if (isSpannableString) {
            List<SpannableStringBuilder> list = new ArrayList<>();
            for (T d : dataList) {
                list.add(buildSpannableItem(d));
            }

            adapter.updateSpannableStringDataSource(list);
        } else {
            List<String> list = new ArrayList<String>();
            for (T d : dataList) {
                list.add(toDisplayString(d));
            }

            adapter.updateStringDataSource(list);
        }
        adapter.notifyDataSetChanged();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_poup_list_base);
        readIntentExtras();

        // A subclass returning true replaces the decoded intent list with getDefaultData.
        if (useDefaultData()) { dataList = this.getDefaultData(); }

        ((TextView) findViewById(R.id.poptitle)).setText(title);

        findViewById(R.id.btnCancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        findViewById(R.id.btnConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PopListBaseActivity.this.setSelectionResult();
                finish();
            }
        });

        this.setupRecyclerView();
        this.updateAdapterData(dataList);
    }
}

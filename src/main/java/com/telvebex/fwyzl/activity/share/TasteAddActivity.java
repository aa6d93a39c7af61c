package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.domain.TasteCateAndInfo;
import com.telvebex.core.domain.TasteInfo;
import com.telvebex.fwyzl.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import app.pos.mvp.TasteCallback;
import app.pos.mvp.TasteView;
import app.taste.TasteListPresenterImpl;
import app.util2.StringUtils;

/**
 * Picks tastes from the menu's taste categories, or makes a custom one, for the whole order
 * (isOrderPack), for the suit child being edited (isDetail) or for the pre-order food.
 */
public class TasteAddActivity extends BaseActivity implements TasteCallback {
    private static final SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss", Locale.CHINA);

    private CheckBox swUsePercent;
    private EditText edtTasteName;
    private EditText edtTasteAmt;

    private final ArrayList<TasteCateAndInfo> listTasteCateAndInfo = new ArrayList<>();

    // 当前页面口味列表。也是用来确认的时候最终处理的数据
    private final ArrayList<TasteInfo> arrTasteCache = new ArrayList<>();

    private boolean isOrderPack;
    private boolean isDetail;

    private LeftListAdapter leftListAdapter;
    private RightListAdapter rightListAdapter;
    private TasteView presenter;

    private int selectedCateIndex = 0;

    public static void actionStartForResult(Context context, int requestCode, boolean isOrderPack, boolean isDetail) {
        Intent intent = new Intent(context, TasteAddActivity.class);
        intent.putExtra("isOrderPack", isOrderPack);
        intent.putExtra("isDetail", isDetail);
        ((Activity) context).startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        isOrderPack = getIntent().getBooleanExtra("isOrderPack", false);
        isDetail = getIntent().getBooleanExtra("isDetail", false);
        setContentView(R.layout.activity_taste_add);
        setupToolbar(null);

        edtTasteName = findViewById(R.id.edtTasteName);
        edtTasteAmt = findViewById(R.id.edtTasteAmt);
        swUsePercent = findViewById(R.id.swUsePercent);
        swUsePercent.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // 切换至按比例计算，大于100则自动变小，最大100
            if (isChecked && getTasteAmt() > 100) {
                edtTasteAmt.setText("100");
            }
        });
        // Order-pack tastes carry no amount.
        if (isOrderPack) {
            edtTasteAmt.setVisibility(View.GONE);
            swUsePercent.setVisibility(View.GONE);
        }

        findViewById(R.id.btnSave).setOnClickListener(v -> addNewCusTaste());
        findViewById(R.id.tvConfirm).setOnClickListener(v -> confirm());

        RecyclerView leftListView = findViewById(R.id.leftListView);
        leftListView.setLayoutManager(new LinearLayoutManager(this));
        leftListView.setAdapter(leftListAdapter = new LeftListAdapter());
        RecyclerView rightListView = findViewById(R.id.rightListView);
        rightListView.setLayoutManager(new LinearLayoutManager(this));
        rightListView.setAdapter(rightListAdapter = new RightListAdapter());

        presenter = new TasteListPresenterImpl(this, this);
        presenter.getAllTasteList(retainState, getAppConfig().DogNo);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        presenter.onDestroy();
    }

    /**
     * Only categories of this screen's kind (order-pack or not) are listed.
     */
    @Override
    public void getAllTasteListCallback(boolean success, String message, List<TasteCateAndInfo> list) {
        runOnUiThread(() -> {
            if (!success) {
                showShortToast(message);
                return;
            }
            for (TasteCateAndInfo i : list) {
                if (i.IsOrderPackStyle == isOrderPack) {
                    listTasteCateAndInfo.add(i);
                }
            }
            selectedCate(0);
        });
    }

    private double getTasteAmt() {
        return StringUtils.parseToDouble(edtTasteAmt.getText().toString(), 0);
    }

    /**
     * Picked tastes go into the live taste list; a taste already there is selected instead of
     * added twice, and a custom taste replaces the earlier custom one.
     */
    private void confirm() {
        ArrayList<TasteInfo> list = getDataSource();
        for (TasteInfo i : arrTasteCache) {
            if (!i.IsSelected) {
                continue;
            }
            TasteInfo exist = null;
            for (TasteInfo temp : list) {
                // 自定义口味确定，把之前自定义的如果有，去掉。
                if (i.IsManual ? temp.IsManual : !temp.IsManual && StringUtils.notNullString(temp.TasteNo).equals(i.TasteNo)) {
                    exist = temp;
                    break;
                }
            }
            if (exist != null && !i.IsManual) {
                exist.setTasteChoosedAndQty(true);
                continue;
            }
            list.remove(exist);
            list.add(i);
        }
        setResult(RESULT_OK, new Intent());
        finish();
    }

    private void addNewCusTaste() {
        String name = edtTasteName.getText().toString();
        if (StringUtils.isNullOrTrimEmpty(name)) {
            showShortToast(R.string.i6_taste_name_required);
            return;
        }
        if (getTasteAmt() < 0) {
            showShortToast(R.string.i6_taste_amt_invalid);
            return;
        }

        TasteInfo tasteInfo = new TasteInfo();
        tasteInfo.TasteNo = simpleDateFormat.format(new Date());
        tasteInfo.TasteName = name;
        tasteInfo.AmtByPercent = swUsePercent.isChecked();
        tasteInfo.ReasonAmt = getTasteAmt();
        tasteInfo.IsManual = true;
        tasteInfo.IsSelected = true;
        tasteInfo.IsOrderPackTaste = isOrderPack;
        arrTasteCache.add(tasteInfo);
        // Saving a custom taste confirms at once, along with the tastes picked so far.
        confirm();
    }

    /**
     * The first tap caches the tapped object itself, so later taps flip the instance the list
     * shows.
     */
    private void addOrRemoveTaste(TasteInfo tasteInfo) {
        if (arrTasteCache.contains(tasteInfo)) {
            tasteInfo.setTasteChoosedAndQty(!tasteInfo.IsSelected);
        } else {
            tasteInfo.setTasteChoosedAndQty(true);
            arrTasteCache.add(tasteInfo);
        }
    }

    private ArrayList<TasteInfo> getDataSource() {
        if (isOrderPack) {
            return application.getOrderManager().getTasteList();
        }
        com.telvebex.core.domain.FoodInfo food = isDetail ? application.getOrderManager().getPreOrderSuitFood() : application.getOrderManager().getPreOrderFood();
        if (food.TasteList == null) {
            food.TasteList = new ArrayList<>();
        }
        return food.TasteList;
    }

    private void selectedCate(int position) {
        selectedCateIndex = position;
        leftListAdapter.notifyDataSetChanged();
        rightListAdapter.notifyDataSetChanged();
    }

    private static class RowHolder extends RecyclerView.ViewHolder {
        final TextView tvName;
        final ImageView imgAdd;

        RowHolder(View itemView) {
            super(itemView);
            tvName = itemView.findViewById(R.id.tvName);
            imgAdd = itemView.findViewById(R.id.imgAdd);
        }
    }

    private class LeftListAdapter extends RecyclerView.Adapter<RowHolder> {
        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RowHolder holder = new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.taste_info_cell, parent, false));
            holder.imgAdd.setVisibility(View.GONE);
            holder.itemView.setOnClickListener(v -> selectedCate(holder.getAdapterPosition()));
            return holder;
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            holder.itemView.setBackgroundColor(getResources().getColor(position == selectedCateIndex ? R.color.bg_page : R.color.white));
            holder.tvName.setText(listTasteCateAndInfo.get(position).TasteCatName);
        }

        @Override
        public int getItemCount() {
            return listTasteCateAndInfo.size();
        }
    }

    private class RightListAdapter extends RecyclerView.Adapter<RowHolder> {
        @Override
        public RowHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            RowHolder holder = new RowHolder(LayoutInflater.from(parent.getContext()).inflate(R.layout.taste_info_cell, parent, false));
            holder.itemView.setOnClickListener(v -> {
                addOrRemoveTaste(listTasteCateAndInfo.get(selectedCateIndex).TasteList.get(holder.getAdapterPosition()));
                notifyItemChanged(holder.getAdapterPosition());
            });
            return holder;
        }

        @Override
        public void onBindViewHolder(RowHolder holder, int position) {
            TasteInfo tasteInfo = listTasteCateAndInfo.get(selectedCateIndex).TasteList.get(position);
            holder.tvName.setText(tasteInfo.nameWithPrice(getString(R.string.priceUnit)));
            holder.imgAdd.setBackgroundResource(tasteInfo.IsSelected ? R.drawable.def_answer_select : R.drawable.def_answer_unselect);
        }

        @Override
        public int getItemCount() {
            // 0 until categories load, or when none match the mode.
            return listTasteCateAndInfo.size() > selectedCateIndex && listTasteCateAndInfo.get(selectedCateIndex).TasteList != null
                    ? listTasteCateAndInfo.get(selectedCateIndex).TasteList.size() : 0;
        }
    }
}

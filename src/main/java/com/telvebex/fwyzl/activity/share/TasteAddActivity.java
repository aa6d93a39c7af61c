/*
 * Lets the user pick tastes for a whole order, a food item or an item inside a suit, writes the
 * picked ones into the list held by the order manager, and closes with RESULT_OK. Categories come
 * from TasteListPresenterImpl and are filtered by the order-pack flag into the left list. The
 * right list shows the tastes of the selected category, and ticking one toggles it in
 * arrTasteCache. On confirm, getDataSource picks the target list and every selected cached taste
 * is appended to it, while saving a custom taste builds one entry and confirms at once. The launch
 * extras must be read before the views are set up, since isOrderPack both hides fields and drives
 * the category filter.
 */
package com.telvebex.fwyzl.activity.share;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.telvebex.core.domain.TasteCateAndInfo;
import com.telvebex.core.domain.TasteInfo;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.view.widget.CusFormEditText;
import com.telvebex.fwyzl.view.widget.CusFormSwitch;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import app.pos.mvp.TasteCallback;
import app.taste.TasteListPresenterImpl;

public class TasteAddActivity extends BaseActivity {
    /**
     * Shared formatter that stamps manual tastes with a 14-digit, second-resolution number, so two
     * custom tastes saved within the same second get the same TasteNo.
     */
    private static SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyyMMddHHmmss");

    private CusFormSwitch swUsePercent;
    private CusFormEditText edtTasteName;
    private CusFormEditText edtTasteAmt;

    /**
     * Categories kept after the order-pack filter in loadData; both adapters index into it, and it
     * starts empty until the presenter answers.
     */
    private ArrayList<TasteCateAndInfo> listTasteCateAndInfo = new ArrayList<>();

    // 当前页面口味列表。也是用来确认的时候最终处理的数据
    private ArrayList<TasteInfo> arrTasteCache = new ArrayList<>();

    /**
     * When true, the amount and percent fields are hidden, only order-pack categories are shown,
     * and the result goes to the order-level taste list.
     */
    private boolean isOrderPack;
    /**
     * Chooses the suit food's taste list over the plain food's list in getDataSource; it is
     * ignored when isOrderPack is set.
     */
    private boolean isDetail;

    private LeftListAdapter leftListAdapter;
    private RecyclerView leftListView;
    private RightListAdapter rightListAdapter;
    private RecyclerView rightListView;

    /**
     * Index into listTasteCateAndInfo of the category shown on the right. Its default of 0 is safe
     * before loading because RightListAdapter.getItemCount returns 0 while the category list is
     * empty.
     */
    private int selectedCateIndex = 0;

    /**
     * The context is cast to Activity so the result comes back to the caller's onActivityResult.
     * The returned Intent carries no data, so the caller has to reread the order manager's lists.
     */
    public static void actionStartForResult(Context context, int requestCode, boolean isOrderPack,boolean isDetail){
        Intent intent = new Intent(context,TasteAddActivity.class);
        intent.putExtra("isOrderPack",isOrderPack);
        intent.putExtra("isDetail",isDetail);
        ((Activity) context).startActivityForResult(intent,requestCode);
    }

    private void initIntent(){
        Intent intent = getIntent();
        isOrderPack = intent.getBooleanExtra("isOrderPack",false);
        isDetail = intent.getBooleanExtra("isDetail",false);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before the views are looked up, because isOrderPack decides below whether the
        // amount and percent fields are hidden.
        initIntent();
        setContentView(R.layout.activity_taste_add);
        setupToolbar(null);

        edtTasteName = (CusFormEditText)findViewById(R.id.edtTasteName);
        edtTasteAmt = (CusFormEditText)findViewById(R.id.edtTasteAmt);
        swUsePercent = (CusFormSwitch)findViewById(R.id.swUsePercent);
        swUsePercent.switcher().setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The clamp only happens at the moment the switch is turned on. For example, 150
                // becomes 100, but a value typed after switching is not checked here.
                if(isChecked){
                    // 切换至按比例计算，大于100则自动变小，最大100
                    if(getTasteAmt() > 100f){
                        edtTasteAmt.editor().setText("100");
                    }
                }
            }
        });
        if(isOrderPack){
            edtTasteAmt.setVisibility(View.GONE);
            swUsePercent.setVisibility(View.GONE);
        }

        findViewById(R.id.btnSave).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addNewCusTaste();
            }
        });

        findViewById(R.id.tvConfirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                confirm();
            }
        });

        setupLeftListAdapter();
        setupRightListAdapter();

        loadData();
    }

    /**
     * Parses the amount field with 0 passed as the fallback, so an empty or unparseable entry
     * reads as 0.
     */
    private float getTasteAmt(){
        return StringUtil.parseToFloat(edtTasteAmt.editor().getText().toString(),0);
    }

    private void confirm(){
        // This is the live list owned by the order manager (or attached to it by getDataSource),
        // so adding to it is how the selection reaches the caller.
        ArrayList<TasteInfo> list = getDataSource();
        for(TasteInfo i : arrTasteCache){
            if(i.IsSelected){
                // When a manual taste is added, the first manual entry already in the target list
                // is dropped, so confirming a new custom taste replaces the earlier custom one
                // instead of stacking.
                if(i.IsManual){
                    // 自定义口味确定，把之前自定义的如果有，去掉。
                    for(int j=0;j<list.size();j++){
                        TasteInfo temp = list.get(j);
                        if(temp.IsManual){
                            list.remove(j);
                            break;
                        }
                    }
                }
                // Selected catalogue tastes are appended as-is. Entries that were unticked here
                // are not removed from the target list.
                list.add(i);
            }
        }
        Intent intent = new Intent();
        setResult(RESULT_OK,intent);
        finish();
    }

    private void addNewCusTaste(){
        String name = edtTasteName.editor().getText().toString();
        String tasteAmt = edtTasteAmt.editor().getText().toString();

        // A blank name stops the save with a hint and leaves the cache and the target list
        // unchanged.
        if(StringUtil.isEmptyString(name)){
            showShortToast(R.string.taste_name_hint);
            return;
        }

        // A blank amount is stored as 0. getTasteAmt below already reads it as 0, so only a
        // negative number is rejected.
        if(StringUtil.isEmptyString(tasteAmt)){
            tasteAmt = "0";
        }

        if(getTasteAmt() < 0){
            showShortToast(R.string.taste_amt_hint);
            return;
        }

        TasteInfo tasteInfo = new TasteInfo();
        tasteInfo.TasteNo = simpleDateFormat.format(new Date());
        // The object is added before its fields are filled. This is harmless because the cache
        // holds the same reference that is filled in the following lines.
        arrTasteCache.add(tasteInfo);
        tasteInfo.TasteName = name;
        tasteInfo.AmtByPercent = swUsePercent.switcher().isChecked();
        tasteInfo.ReasonAmt = StringUtil.parseToFloat(tasteAmt,0);
        tasteInfo.IsManual = true;
        // Marked selected so that the confirm call below copies it into the target list and then
        // closes the screen.
        tasteInfo.IsSelected = true;
        tasteInfo.IsOrderPackTaste = isOrderPack;
        confirm();
    }

    /**
     * Toggles a catalogue taste by TasteNo, skipping manual entries. The cache stores the
     * catalogue objects themselves, so flipping IsSelected here also changes what RightListAdapter
     * draws. The first tap on a taste adds it already selected, and each later tap flips it.
     */
    private void addOrRemoveTaste(TasteInfo tasteInfo){
        boolean exist = false;
        for(TasteInfo taste : arrTasteCache){
            if(!taste.IsManual && taste.TasteNo.equals(tasteInfo.TasteNo)){
                taste.IsSelected = !taste.IsSelected;
                exist = true;
            }
        }
        if(!exist){
            tasteInfo.IsSelected = true;
            arrTasteCache.add(tasteInfo);
        }
    }

    /**
     * Chooses where confirmed tastes go: the order-level list when isOrderPack is set, otherwise
     * the pre-order suit food's list when isDetail is set, otherwise the pre-order food's list.
     */
    private ArrayList<TasteInfo> getDataSource(){
        ArrayList<TasteInfo> list;
        if(isOrderPack){
            list = application.getOrderManager().getTasteList();
        }else if(isDetail){
            list = application.getOrderManager().getPreOrderSuitFood().TasteList;
            // A food's missing list is created on demand. It is attached to its owner so that
            // additions made in confirm() are kept.
            if(list==null){
                list = new ArrayList<>();
                application.getOrderManager().getPreOrderSuitFood().TasteList = list;
            }
        }else {
            // For a plain food, a missing list is created and attached in the same way as in the
            // suit branch above.
            list = application.getOrderManager().getPreOrderFood().TasteList;
            if(list==null){
                list = new ArrayList<>();
                application.getOrderManager().getPreOrderFood().TasteList = list;
            }
        }
        return list;
    }

    private void loadData(){
        // The presenter answers off the UI thread, so its answer is handed to the UI thread.
        new TasteListPresenterImpl(this, new TasteCallback() {
            @Override
            public void getAllTasteListCallback(final boolean success, final String message, final List<TasteCateAndInfo> result) {
                runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if (success) onSuccess(result); else onFailure(message);
                    }
                });
            }

            public void onSuccess(List<TasteCateAndInfo> result) {
                List<TasteCateAndInfo> list = result;
                // Order-pack mode keeps only categories whose IsOrderPackStyle is true, and the
                // other mode keeps only the rest. Categories are appended to the existing list
                // without clearing it first.
                if(isOrderPack){
                    for(TasteCateAndInfo i : list) {
                        if (i.IsOrderPackStyle) {
                            listTasteCateAndInfo.add(i);
                        }
                    }
                }else {
                    for(TasteCateAndInfo i : list) {
                        if (!i.IsOrderPackStyle) {
                            listTasteCateAndInfo.add(i);
                        }
                    }
                }
                // Selects the first category so that both lists redraw with the newly loaded data.
                selectedCate(0);
            }

            public void onFailure(String message) {
                // Falls back to the generic loading-failed text when the presenter gives no
                // message.
                showShortToast(StringUtil.notNullString(message,getString(R.string.loading_failed)));
            }
        }).getAllTasteList(retainState, getAppConfig().DogNo);
    }

    private void setupLeftListAdapter(){
        leftListView = (RecyclerView)findViewById(R.id.leftListView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        leftListView.setLayoutManager(layoutManager);
        leftListAdapter = new LeftListAdapter();
        leftListView.setAdapter(leftListAdapter);
    }

    /**
     * Both adapters are refreshed: the left one moves the highlight, and the right one swaps in
     * the tastes of the newly chosen category.
     */
    private void selectedCate(int position){
        selectedCateIndex=position;
        leftListAdapter.notifyDataSetChanged();
        rightListAdapter.notifyDataSetChanged();
    }

    private class LeftListAdapter extends RecyclerView.Adapter<LeftListAdapter.CateHolder>{
        @Override
        public CateHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taste_cate_cell,parent,false);
            CateHolder holder = new CateHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(CateHolder holder, int position) {
            TasteCateAndInfo tasteCateAndInfo = listTasteCateAndInfo.get(position);
            holder.position = position;
            // The highlight colour marks the selected category, and every other row is reset to
            // white because recycled rows may still carry the highlight.
            if(position==selectedCateIndex){
                holder.tasteCateCell.setBackgroundColor(getResources().getColor(R.color.gridtable_hl));
            }else{
                holder.tasteCateCell.setBackgroundColor(getResources().getColor(R.color.white));
            }
            holder.tvTitle.setText(tasteCateAndInfo.TasteCatName);
        }

        @Override
        public int getItemCount() {
            return listTasteCateAndInfo.size();
        }

        class CateHolder extends RecyclerView.ViewHolder{
            RelativeLayout tasteCateCell;
            TextView tvTitle;

            /**
             * Rewritten on every bind, so that a click on a recycled row selects the category it
             * currently shows.
             */
            int position;

            public CateHolder(View itemView) {
                super(itemView);
                tasteCateCell = (RelativeLayout)itemView.findViewById(R.id.tasteCateCell);
                tvTitle = (TextView)itemView.findViewById(R.id.tvTitle);

                tasteCateCell.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        selectedCate(position);
                    }
                });
            }
        }
    }

    private void setupRightListAdapter(){
        rightListView = (RecyclerView)findViewById(R.id.rightListView);
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(this);
        rightListView.setLayoutManager(layoutManager);
        rightListAdapter = new RightListAdapter();
        rightListView.setAdapter(rightListAdapter);
    }

    private class RightListAdapter extends RecyclerView.Adapter<RightListAdapter.CellHolder>{
        @Override
        public CellHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.taste_info_cell,parent,false);
            CellHolder holder = new CellHolder(view);
            return holder;
        }

        @Override
        public void onBindViewHolder(CellHolder holder, int position) {
            TasteInfo tasteInfo = listTasteCateAndInfo.get(selectedCateIndex).TasteList.get(position);
            holder.position = position;
            holder.tvName.setText(tasteInfo.nameWithPrice(getString(R.string.priceUnit)));

            if(tasteInfo.IsSelected){
                holder.imgAdd.setBackground(getResources().getDrawable(R.drawable.cb_checked));
            }else{
                holder.imgAdd.setBackground(getResources().getDrawable(R.drawable.cb_uncheck));
            }
        }

        @Override
        public int getItemCount() {
            // Example: before the presenter answers, the list has size 0 and index 0, so this
            // returns 0 rows and onBindViewHolder is never asked to read a missing category.
            return listTasteCateAndInfo.size() > selectedCateIndex ?
                    listTasteCateAndInfo.get(selectedCateIndex).TasteList.size() : 0;
        }

        class CellHolder extends RecyclerView.ViewHolder{
            RelativeLayout tasteInfoCell;
            TextView tvName;
            ImageView imgAdd;

            /**
             * Updated on each bind, so that the click handler looks up the taste the row currently
             * displays.
             */
            int position;

            public CellHolder(View itemView) {
                super(itemView);
                tasteInfoCell = (RelativeLayout)itemView.findViewById(R.id.tasteInfoCell);
                tvName = (TextView)itemView.findViewById(R.id.tvName);
                imgAdd = (ImageView)itemView.findViewById(R.id.imgAdd);

                imgAdd.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The taste is looked up again at click time from the selected category
                        // and this row's position, so the toggle acts on the visible item.
                        TasteInfo tasteInfo = listTasteCateAndInfo.get(selectedCateIndex).TasteList.get(position);
                        addOrRemoveTaste(tasteInfo);
                        // Only this row's icon is updated, with no adapter notify. This works
                        // because addOrRemoveTaste changes the same object that onBindViewHolder
                        // reads.
                        if(tasteInfo.IsSelected){
                            imgAdd.setBackground(getResources().getDrawable(R.drawable.cb_checked));
                        }else{
                            imgAdd.setBackground(getResources().getDrawable(R.drawable.cb_uncheck));
                        }
                    }
                });
            }
        }
    }
}

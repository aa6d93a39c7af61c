/*
 * Lists the dishes of one category out of a list of categories. Each row shows a sold-out marker,
 * a styled name and price, a picture or placeholder, a gift toggle button and the gift quantity.
 * The owner supplies categories through updateDataSource and chooses the visible one through
 * updateSelectedCateIndex; item count and binding both read foods.get(selectedCateIndex).FoodList,
 * so positions are indexes into that category's list. Gift state is not kept here: each bind asks
 * the application's order manager whether the dish is in the temporary gift order list. Image taps
 * and gift taps go to OnFoodActionListener with the row position.
 */
package app.order.ui;

import android.content.Context;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.facebook.drawee.view.SimpleDraweeView;
import com.telvebex.core.domain.CateWithFood;
import com.telvebex.core.domain.FoodInfo;
import com.telvebex.fwyzl.FWYZLApplication;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.config.AppConfig;

import java.util.ArrayList;
import java.util.List;

import app.trade.SpanTextBuilder;
import app.util2.NumberUtils;
import app.util2.StringUtils;

public class FoodMenuAdapter2 extends RecyclerView.Adapter<FoodMenuAdapter2.ViewHolder> {

    private final Context context;
    private final FWYZLApplication application;
    private final AppConfig appConfig;
    private final OnFoodActionListener listener;
    /**
     * Passed to getSmallFoodPictureUrl when choosing which picture URL to load.
     */
    private final boolean showPictures;
    /**
     * Never null after updateDataSource, which replaces a null argument with an empty list.
     */
    private List<CateWithFood> foods;
    private int selectedCateIndex;


    /**
     * 菜品列表适配器
     *
     * @param context     上下文
     * @param listener    菜品操作监听器
     */
    public FoodMenuAdapter2(Context context, AppConfig appConfig, boolean showPictures, FWYZLApplication application, OnFoodActionListener listener) {
        this.context = context;
        this.appConfig = appConfig;
        this.showPictures = showPictures;
        this.application = application;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        if (foods == null) {
            return 0;
        }

        // Guards against an out-of-range category index and a category with no FoodList, and both
        // give an empty list. For example, three categories and index 3 yield 0 rows.
        if (foods.size() > selectedCateIndex) {
            if (foods.get(selectedCateIndex).FoodList == null)
                return 0;
            return foods.get(selectedCateIndex).FoodList.size();
        }
        return 0;
    }

    @Override
    public long getItemId(int position) {
        // Ids equal positions, so they identify a slot in the current category, not a particular
        // dish.
        return position;
    }

    @Override
    public ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.choice_dish2_item, parent, false);
        return new ViewHolder(view, listener);
    }

    @Override
    public void onBindViewHolder(@NonNull ViewHolder holder, int position) {
        int absPos = holder.getAbsoluteAdapterPosition();
        final FoodInfo foodInfo = foods.get(selectedCateIndex).FoodList.get(absPos);

        ViewHolder.setPosition(holder, absPos);
        // INVISIBLE rather than GONE keeps the marker's space, so every row has the same layout
        // whether the dish is sold out or not.
        ViewHolder.getNumberView(holder).setVisibility(foodInfo.IsSellout ? View.VISIBLE : View.INVISIBLE);

        ViewHolder.getNameView(holder).setText(SpanTextBuilder.foodNameWithSizeForMenu(context,foodInfo));
        ViewHolder.getPriceView(holder).setText(SpanTextBuilder.foodPriceWithUnitSpanForMenu(context,foodInfo));
        if (appConfig.shouldDownFoodPic()) {
            if (StringUtils.isNullOrTrimEmpty(foodInfo.getSmallFoodPictureUrl(showPictures))) {
                ViewHolder.getImageView(holder).setImageURI(Uri.parse("res://" + context.getPackageName() + "/" + R.drawable.choice_dish_pic));
            } else {
                SpanTextBuilder.loadGifImage(foodInfo.getSmallFoodPictureUrl(showPictures), ViewHolder.getImageView(holder));
            }
        } else {
            ViewHolder.getImageView(holder).setImageURI(Uri.parse("res://" + context.getPackageName() + "/" + R.drawable.choice_dish_pic));
        }

        // The checked state is recomputed on every bind from the order manager, so a row reflects
        // changes made elsewhere once it is rebound.
        ViewHolder.setChecked(holder, application.getOrderManager().isTmpGiftOrderListContainsOrder(foodInfo));
        if (ViewHolder.isChecked(holder)) {
            ViewHolder.getGiftButton(holder).setBackground(context.getResources().getDrawable(R.drawable.choice_dish_checked));
        } else {
            ViewHolder.getGiftButton(holder).setBackground(context.getResources().getDrawable(R.drawable.choice_dish_gift_bg));
        }

        ViewHolder.getGiftQtyView(holder).setText(NumberUtils.formatNum(foodInfo.GiftQty, 2, true));
    }

    public void updateDataSource(List<CateWithFood> newData) {
        this.foods = newData == null ? new ArrayList<>() : newData;
    }

    public void updateSelectedCateIndex(int newIndex) {
        this.selectedCateIndex = newIndex;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        private boolean checked;
        private Button giftButton;
        private int position;
        private TextView giftQtyView;
        private SimpleDraweeView image;
        private TextView nameView;
        private TextView numberView;
        private TextView priceView;

        public ViewHolder(View itemView, OnFoodActionListener listener) {
            super(itemView);
            numberView = itemView.findViewById(R.id.num);
            image = itemView.findViewById(R.id.food_image);
            nameView = itemView.findViewById(R.id.food_name);
            priceView = itemView.findViewById(R.id.food_price);
            giftQtyView = itemView.findViewById(R.id.gift_qty);
            giftButton = itemView.findViewById(R.id.gift_button);
            // The holder is captured so the lambdas call its instance methods, which read position
            // and checked at click time.
            ViewHolder holder = this;
            image.setOnClickListener(view -> holder.onImageClick(listener, view));
            giftButton.setOnClickListener(view -> holder.onCheckClick(listener, view));
        }

        static Button getGiftButton(ViewHolder holder) {
            return holder.giftButton;
        }

        static boolean isChecked(ViewHolder holder) {

            return holder.checked;
        }

        static TextView getGiftQtyView(ViewHolder holder) {
            return holder.giftQtyView;
        }

        static TextView getNameView(ViewHolder from) {
            return from.nameView;
        }

        static TextView getPriceView(ViewHolder from) {
            return from.priceView;
        }

        static TextView getNumberView(ViewHolder from) {
            return from.numberView;
        }

        static SimpleDraweeView getImageView(ViewHolder from) {
            return from.image;
        }

        static void setChecked(ViewHolder holder, boolean checked) {
            holder.checked = checked;
        }

        static void setPosition(ViewHolder holder, int position) {
            holder.position = position;
        }

        private void onImageClick(OnFoodActionListener listener, View v) {
            listener.onItemImageClick(position);
        }

        /**
         * Passes the state as of the last bind. The holder does not flip it, so the new look
         * appears only after the owner updates the gift list and rebinds.
         */
        private void onCheckClick(OnFoodActionListener listener, View v) {
            listener.onItemCheck(position, checked);
        }

    }

    public interface OnFoodActionListener {

        void onItemImageClick(int position);

        void onItemCheck(int position, boolean lastChecked);

    }
}

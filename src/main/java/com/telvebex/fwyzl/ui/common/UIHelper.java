/*
 * Builds styled TextView text for food, order and price rows out of SpannableString pieces. Each
 * setter replaces the text with setText on its first piece and then appends further pieces. Every
 * piece carries its own absolute size in dp and a colour read from resources, so one call redraws
 * the whole line. appendFoodUnit only appends, so earlier text must already be in place. Colour
 * arguments are resource ids resolved through getColor, not colour values, and the methods are
 * static and keep no state.
 */
package com.telvebex.fwyzl.ui.common;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

import android.content.Context;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StyleSpan;
import android.widget.TextView;

import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;

public class UIHelper {
    /**
     * Appends a gray unit label after whatever the view already shows, for example after
     * setFoodPrice; when isEmptyString reports unit as empty, the R.string.unit_food text is used
     * instead.
     */
    public static void appendFoodUnit(Context context, TextView textView, String unit, int unitSize){
        if(StringUtil.isEmptyString(unit)){
            unit = context.getString(R.string.unit_food);
        }

        SpannableString ss2 = new SpannableString(unit);
        // Passing true as the second constructor argument makes unitSize a dp value, so the label
        // scales with screen density like every other size in this class.
        AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(unitSize, true);
        ss2.setSpan(ass2, 0, unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.txt_gray));
        ss2.setSpan(colorSpan, 0, unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.append(ss2);
    }

    /**
     * Writes foodName at fontSize, then, only when spell is non-empty, adds an italic suffix two
     * dp smaller; specification is shown only together with spell and is dropped otherwise.
     */
    public static void setFoodNameWithSpell(Context context, TextView textView, String foodName, String spell, String specification, int fontSize){
        SpannableString ss1 = new SpannableString(foodName);
        AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(fontSize, true);
        ss1.setSpan(ass1, 0, foodName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.txt_black));
        ss1.setSpan(colorSpan, 0, foodName.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        textView.setText(ss1);

        if(!StringUtil.isEmptyString(spell)){
            // Example: spell "ab" with specification "500g" builds "  (ab - 500g)"; with an empty
            // specification the result is "  (ab)".
            String txtSpell = "  ("+spell;

            if(!StringUtil.isEmptyString(specification)){
                txtSpell += " - "+specification;
            }

            txtSpell += ")";

            SpannableString ss2 = new SpannableString(txtSpell);
            AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(fontSize-2, true);
            ss2.setSpan(ass2, 0, txtSpell.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(context.getResources().getColor(R.color.txt_black));
            ss2.setSpan(colorSpan2, 0, txtSpell.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

            StyleSpan ss = new StyleSpan(Typeface.ITALIC);    //set style.
            ss2.setSpan(ss, 0, txtSpell.length(), SPAN_EXCLUSIVE_EXCLUSIVE);

            textView.append(ss2);
        }
    }

    /**
     * Sets a red "￥" at unitSize followed by foodPrice at priceSize, so the symbol and the amount
     * can differ in size; foodPrice is shown as given with no formatting, and it must not be null
     * because its length is read.
     */
    public static void setFoodPrice(Context context, TextView priceTv,String foodPrice, int unitSize, int priceSize){

        String unit = "￥";
        SpannableString ss1 = new SpannableString(unit);
        AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(unitSize, true);
        ss1.setSpan(ass1, 0, unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.red_dark));
        ss1.setSpan(colorSpan, 0, unit.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        priceTv.setText(ss1);

        String price = foodPrice;
        SpannableString ss2 = new SpannableString(price);
        AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(priceSize, true);
        ss2.setSpan(ass2, 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan colorSpan2 = new ForegroundColorSpan(context.getResources().getColor(R.color.red_dark));
        ss2.setSpan(colorSpan2, 0, price.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        priceTv.append(ss2);
    }

    /**
     * Lays out the name, the quantity, an optional surcharge and an optional swap icon on one
     * line; color is a colour resource id applied to the name and quantity, while the surcharge
     * always uses red_dark.
     */
    public static void setSuitFoodName(Context context, TextView foodNameTv,String foodName, int foodNameSize, float quantity, boolean showHuan, float quantityAdd, boolean showQuantityAdd, int color){
        SpannableString ss0 = new SpannableString(foodName);
        AbsoluteSizeSpan ass0 = new AbsoluteSizeSpan(foodNameSize, true);
        ss0.setSpan(ass0, 0, foodName.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan= new ForegroundColorSpan(context.getResources().getColor(color));
        ss0.setSpan(foregroundColorSpan, 0, foodName.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foodNameTv.setText(ss0);

        // The "  x " marker and the quantity use foodNameSize minus 3, so with foodNameSize 16
        // they render at 13 dp.
        String qtySpan = "  x ";
        SpannableString ss1 = new SpannableString(qtySpan);
        AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(foodNameSize-3, true);
        ss1.setSpan(ass1, 0, qtySpan.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foregroundColorSpan= new ForegroundColorSpan(context.getResources().getColor(color));
        ss1.setSpan(foregroundColorSpan, 0, qtySpan.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foodNameTv.append(ss1);

        // A float is concatenated in its default string form, so a quantity of 2 shows as "2.0"
        // and 1.5 shows as "1.5".
        String qtyText = quantity + "  ";
        SpannableString ss2 = new SpannableString(qtyText);
        AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(foodNameSize-3, true);
        ss2.setSpan(ass2, 0, qtyText.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foregroundColorSpan= new ForegroundColorSpan(context.getResources().getColor(color));
        ss2.setSpan(foregroundColorSpan, 0, qtyText.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foodNameTv.append(ss2);

        if(showQuantityAdd){
            // A surcharge is shown only when it is above 0.0001; zero, negative and tiny values
            // add nothing. Example: 3.5 gives "加￥ 3.5  " at the full name size.
            if(quantityAdd>0.0001) {
                String addTxt = "加￥ ";
                addTxt += quantityAdd + "  ";
                SpannableString ss3 = new SpannableString(addTxt);
                AbsoluteSizeSpan ass3 = new AbsoluteSizeSpan(foodNameSize, true);
                ss3.setSpan(ass3, 0, addTxt.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.red_dark));
                ss3.setSpan(colorSpan, 0, addTxt.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                foodNameTv.append(ss3);
            }
        }

        if(showHuan) {
            String txt = "换";

            // The drawable needs explicit bounds because ImageSpan draws it inside them and a
            // freshly loaded drawable has empty bounds; here they are set to its intrinsic size.
            Drawable drawable = context.getResources().getDrawable(R.drawable.huan);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            SpannableString spannable = new SpannableString(txt);
            // The image span covers the single character of txt, so that character is drawn as the
            // icon instead of as text.
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            spannable.setSpan(imageSpan, 0, txt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            foodNameTv.append(spannable);
        }
    }

    /**
     * Shows cateName alone at fontSize in black, replacing any earlier text in the view.
     */
    public static void setCateName(Context context, TextView textViexCateName, String cateName, String cateFoodNo, int fontSize){
        SpannableString cateSpan = new SpannableString(cateName);
        AbsoluteSizeSpan cateSein = new AbsoluteSizeSpan(fontSize, true);
        cateSpan.setSpan(cateSein, 0, cateName.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan cateFore = new ForegroundColorSpan(context.getResources().getColor(R.color.txt_black));
        cateSpan.setSpan(cateFore, 0, cateName.length(), SPAN_EXCLUSIVE_EXCLUSIVE);

        textViexCateName.setText(cateSpan);

        if(!StringUtil.isEmptyString(cateFoodNo)) {
        }
    }

    /**
     * Builds one order line: "￥" plus price in orange, then a gray "  x  " two dp smaller, then
     * the quantity with the R.string.unit_food2 text in red_dark, then status in the colour
     * resource statusColorRId.
     */
    public static void setOrderFoodInfo(Context context, TextView textView, String price, String quantity, String status, int fontSize, int statusColorRId){
        String priceText = "￥"+price;
        SpannableString ss0 = new SpannableString(priceText);
        AbsoluteSizeSpan ass0 = new AbsoluteSizeSpan(fontSize, true);
        ss0.setSpan(ass0, 0, priceText.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan= new ForegroundColorSpan(context.getResources().getColor(R.color.orange));
        ss0.setSpan(foregroundColorSpan, 0, priceText.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss0);

        String qtySpan = "  x  ";
        SpannableString ss1 = new SpannableString(qtySpan);
        AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(fontSize-2, true);
        ss1.setSpan(ass1, 0, qtySpan.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foregroundColorSpan= new ForegroundColorSpan(context.getResources().getColor(R.color.txt_gray));
        ss1.setSpan(foregroundColorSpan, 0, qtySpan.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(ss1);

        // Example: quantity "2" produces "2 " plus the unit text plus two trailing spaces, which
        // separate it from the status that follows.
        String qtyText = quantity+" "+context.getString(R.string.unit_food2)+"  ";
        SpannableString ss2 = new SpannableString(qtyText);
        AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(fontSize, true);
        ss2.setSpan(ass2, 0, qtyText.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foregroundColorSpan= new ForegroundColorSpan(context.getResources().getColor(R.color.red_dark));
        ss2.setSpan(foregroundColorSpan, 0, qtyText.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(ss2);

        SpannableString ss3 = new SpannableString(status);
        AbsoluteSizeSpan ass3 = new AbsoluteSizeSpan(fontSize, true);
        ss3.setSpan(ass3, 0, status.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foregroundColorSpan= new ForegroundColorSpan(context.getResources().getColor(statusColorRId));
        ss3.setSpan(foregroundColorSpan, 0, status.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(ss3);
    }

    /**
     * Uses the same layout as setSuitFoodName, then adds status at foodNameSize minus 3 in the
     * colour resource statusColor; when showHuan is true, the status comes after the swap icon.
     */
    public static void setOrderSuitFoodName(Context context, TextView foodNameTv,String foodName, int foodNameSize, float quantity, boolean showHuan, float quantityAdd, boolean showQuantityAdd, int color, String status, int statusColor){
        SpannableString ss0 = new SpannableString(foodName);
        AbsoluteSizeSpan ass0 = new AbsoluteSizeSpan(foodNameSize, true);
        ss0.setSpan(ass0, 0, foodName.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan= new ForegroundColorSpan(context.getResources().getColor(color));
        ss0.setSpan(foregroundColorSpan, 0, foodName.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foodNameTv.setText(ss0);

        String qtySpan = "  x ";
        SpannableString ss1 = new SpannableString(qtySpan);
        AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(foodNameSize-3, true);
        ss1.setSpan(ass1, 0, qtySpan.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foregroundColorSpan= new ForegroundColorSpan(context.getResources().getColor(color));
        ss1.setSpan(foregroundColorSpan, 0, qtySpan.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foodNameTv.append(ss1);

        String qtyText = quantity + "  ";
        SpannableString ss2 = new SpannableString(qtyText);
        AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(foodNameSize-3, true);
        ss2.setSpan(ass2, 0, qtyText.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foregroundColorSpan= new ForegroundColorSpan(context.getResources().getColor(color));
        ss2.setSpan(foregroundColorSpan, 0, qtyText.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foodNameTv.append(ss2);

        if(showQuantityAdd){
            if(quantityAdd>0.0001) {
                String addTxt = "加￥ ";
                addTxt += quantityAdd + "  ";
                SpannableString ss3 = new SpannableString(addTxt);
                AbsoluteSizeSpan ass3 = new AbsoluteSizeSpan(foodNameSize, true);
                ss3.setSpan(ass3, 0, addTxt.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.red_dark));
                ss3.setSpan(colorSpan, 0, addTxt.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
                foodNameTv.append(ss3);
            }
        }

        if(showHuan) {
            String txt = "换";

            Drawable drawable = context.getResources().getDrawable(R.drawable.huan);
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());

            SpannableString spannable = new SpannableString(txt);
            ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
            spannable.setSpan(imageSpan, 0, txt.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);

            foodNameTv.append(spannable);
        }

        // Appended last so the status always ends the line; status must not be null because its
        // length sets the span range.
        SpannableString ss3 = new SpannableString(status);
        AbsoluteSizeSpan ass3 = new AbsoluteSizeSpan(foodNameSize-3, true);
        ss3.setSpan(ass3, 0, status.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foregroundColorSpan= new ForegroundColorSpan(context.getResources().getColor(statusColor));
        ss3.setSpan(foregroundColorSpan, 0, status.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foodNameTv.append(ss3);
    }

    /**
     * A shorter form of setSuitFoodName that shows only the name and the "  x " quantity, with no
     * surcharge or icon.
     */
    public static void setGuaDanFoodInfo(Context context, TextView foodNameTv,String foodName, int foodNameSize, float quantity, int color){
        SpannableString ss0 = new SpannableString(foodName);
        AbsoluteSizeSpan ass0 = new AbsoluteSizeSpan(foodNameSize, true);
        ss0.setSpan(ass0, 0, foodName.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(color));
        ss0.setSpan(foregroundColorSpan, 0, foodName.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foodNameTv.setText(ss0);

        String qtySpan = "  x ";
        SpannableString ss1 = new SpannableString(qtySpan);
        AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(foodNameSize-3, true);
        ss1.setSpan(ass1, 0, qtySpan.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foregroundColorSpan= new ForegroundColorSpan(context.getResources().getColor(color));
        ss1.setSpan(foregroundColorSpan, 0, qtySpan.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foodNameTv.append(ss1);

        // As in the other quantity lines, the float prints in default form, so 3 appears as "3.0"
        // followed by two spaces.
        String qtyText = quantity + "  ";
        SpannableString ss2 = new SpannableString(qtyText);
        AbsoluteSizeSpan ass2 = new AbsoluteSizeSpan(foodNameSize-3, true);
        ss2.setSpan(ass2, 0, qtyText.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foregroundColorSpan= new ForegroundColorSpan(context.getResources().getColor(color));
        ss2.setSpan(foregroundColorSpan, 0, qtyText.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foodNameTv.append(ss2);
    }

    /**
     * Title is written two dp below fontSize in black and price is appended directly after it in
     * orange with no separator, so any spacing must already be part of title or price.
     */
    public static void setTitleAndPrice(Context context, TextView textView, String title, String price, int fontSize){
        SpannableString ss0 = new SpannableString(title);
        AbsoluteSizeSpan ass0 = new AbsoluteSizeSpan(fontSize-2, true);
        ss0.setSpan(ass0, 0, title.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        ForegroundColorSpan foregroundColorSpan = new ForegroundColorSpan(context.getResources().getColor(R.color.txt_black));
        ss0.setSpan(foregroundColorSpan, 0, title.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.setText(ss0);

        SpannableString ss1 = new SpannableString(price);
        AbsoluteSizeSpan ass1 = new AbsoluteSizeSpan(fontSize, true);
        ss1.setSpan(ass1, 0, price.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        foregroundColorSpan= new ForegroundColorSpan(context.getResources().getColor(R.color.orange));
        ss1.setSpan(foregroundColorSpan, 0, price.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        textView.append(ss1);
    }
}

/*
 * Assembles styled Android text, as SpannableStringBuilder values, for food names, sizes,
 * quantities, prices, taste choices, set-meal contents, bill rows and member card details, and
 * also loads images into Fresco views. An instance is used by calling createSpannableStringBuilder
 * first, then chaining append calls, then toSpannableStringBuilder to take the result. Each styled
 * append records its size and color in the instance, and the one-argument append reuses that last
 * style, so the order of calls decides how plain pieces look. The static factory methods each
 * build a fresh instance this way, while convertTxtToSpannableStrings, setText and setAmountText
 * style a whole array of strings without an instance.
 */
package app.trade;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.text.style.StrikethroughSpan;
import android.text.style.UnderlineSpan;
import android.widget.TextView;

import androidx.annotation.ColorRes;
import androidx.annotation.DrawableRes;
import androidx.annotation.StringRes;

import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.drawee.interfaces.DraweeController;
import com.facebook.drawee.view.SimpleDraweeView;
import com.facebook.imagepipeline.request.ImageRequest;
import com.telvebex.core.domain.FoodInfo;
import com.telvebex.core.domain.FwyzlSearchCardInfo;
import com.telvebex.core.domain.TasteInfo;
import com.telvebex.fwyzl.R;
import com.telvebex.fwyzl.config.DebugConfig;

import app.server.BillItem;
import app.util2.ArrayUtils;
import app.util2.NumberUtils;
import app.util2.StringUtils;

import java.util.Locale;

import static android.text.Spanned.SPAN_EXCLUSIVE_EXCLUSIVE;

/**
 * SpannableString 辅助工具类
 */
public class SpanTextBuilder {
    /**
     * Supplies the resources behind every color, drawable and string lookup; the instance methods
     * read it on each styled append.
     */
    private Context context;
    /**
     * Null until createSpannableStringBuilder runs, so any append before that call throws a
     * NullPointerException; calling it again replaces the text with an empty builder but keeps the
     * remembered style below.
     */
    private SpannableStringBuilder builder;

    /**
     * Color resource id of the latest styled append, or -1 when none has happened yet;
     * appendTxtToSpannableStrings(String) reapplies it to plain pieces.
     */
    private int textColor;
    /**
     * Size in sp of the latest styled append, or -1 when none has happened yet; shared with the
     * one-argument append in the same way as the color.
     */
    private int textSize;

    /**
     * Starts both remembered styles at -1, so a one-argument append made before any styled one
     * adds text with no size or color span; the builder itself is not created here.
     */
    public SpanTextBuilder(Context context) {
        this.context = context;
        textSize = -1;
        textColor = -1;
    }

    /**
     * Appends the selected tastes of one food as a bracketed list, e.g. tastes Spicy with quantity
     * 2 and Mild with quantity 1, both selected, give "[Spicyx2、Mild]". Nothing is written when
     * the list is null, empty or has no selected entry. It writes into the caller's builder and
     * leaves the remembered style at 14 sp and colorBlackStd, which the caller's next one-argument
     * append will inherit.
     */
    private static void appendTasteList(SpanTextBuilder spanTextBuilder, FoodInfo foodInfo) {
        if (null == foodInfo.TasteList || foodInfo.TasteList.isEmpty()) return;
        // A first pass only looks for a selected entry, so a list with no selected taste does not
        // produce an empty "[]".
        boolean hasSelectedTaste = false;
        for (int i = 0; i < foodInfo.TasteList.size(); i++) {
            if (foodInfo.TasteList.get(i).IsSelected) hasSelectedTaste = true;
        }
        if (!hasSelectedTaste) return;
        // Styled so that the plain "x%d" and "、" pieces appended below pick up the same 14 sp
        // black style.
        spanTextBuilder.appendTxtToSpannableStrings("[", 14, R.color.colorBlackStd);
        for (TasteInfo tasteInfo : foodInfo.TasteList) {
            if (tasteInfo.IsSelected) {
                // A quantity of 1 or less prints just the name; above 1 the count follows the name
                // with no space, as in "x3".
                if (tasteInfo.SelectedQty > 1) {
                    spanTextBuilder.appendTxtToSpannableStrings(tasteInfo.TasteName, 14, R.color.colorBlackStd)
                            .appendTxtToSpannableStrings(String.format(Locale.getDefault(), "x%d", tasteInfo.SelectedQty))
                            .appendTxtToSpannableStrings("、");
                } else {
                    spanTextBuilder.appendTxtToSpannableStrings(tasteInfo.TasteName, 14, R.color.colorBlackStd)
                            .appendTxtToSpannableStrings("、");
                }
            }
        }
        // Every selected taste ends with "、", so the last character here is always a separator;
        // removeTxtSpannableStrings drops as many trailing characters as its argument is long, one
        // in this case, turning "[Ax2、B、" into "[Ax2、B".
        spanTextBuilder.removeTxtSpannableStrings("、");
        spanTextBuilder.appendTxtToSpannableStrings("]", 14, R.color.colorBlackStd);
    }

    /**
     * Resolves a color resource through the context's Resources; every styled append goes through
     * this, so the context must still have valid resources when the text is built.
     */
    private static int getColor(Context context, @ColorRes int id) {
        return context.getResources().getColor(id);
    }

    /**
     * Loads a drawable resource for the image-span appends, which then set its bounds themselves.
     */
    private static Drawable getDrawable(Context context, @DrawableRes int id) {
        return context.getResources().getDrawable(id);
    }

    /**
     * Looks up a string resource, used for the money symbol, the plus label and the status labels.
     */
    private static String getString(Context context, @StringRes int id) {
        return context.getResources().getString(id);
    }

    //##############数据转换函数#####################
    public static SpannableStringBuilder billFoodNameWithSizeAndQtySpan(Context context, BillItem billItem) {
        // Builds a bill row such as "3、Fries(Large) x 2": sequence, separator, name, optional size
        // in brackets, then quantity. Plain pieces take the style of the styled piece before them,
        // so "、" is 13 sp black, the size and ")" are gray like "(", and the quantity is brown
        // like " x ".
        SpanTextBuilder spanTextBuilder = new SpanTextBuilder(context);
        spanTextBuilder.createSpannableStringBuilder();
        spanTextBuilder.appendTxtToSpannableStrings(billItem.getItemSeq(), 13, R.color.colorBlackStd);
        spanTextBuilder.appendTxtToSpannableStrings("、");
        spanTextBuilder.appendTxtToSpannableStrings(billItem.getPluName(), 14, R.color.colorBlackDefault);
        // A size that the check treats as empty adds no brackets at all.
        if (!StringUtils.isNullOrTrimEmpty(billItem.getItemSize())) {
            spanTextBuilder.appendTxtToSpannableStrings("(", 14, R.color.colorGrayDefault)
                    .appendTxtToSpannableStrings(billItem.getItemSize())
                    .appendTxtToSpannableStrings(")");
        }
        spanTextBuilder.appendTxtToSpannableStrings(" x ", 14, R.color.colorBrownDefault)
                .appendTxtToSpannableStrings(billItem.getSaleQty());
        return spanTextBuilder.toSpannableStringBuilder();
    }

    public static SpannableStringBuilder billFoodNameWithSizeSpan(Context context, BillItem billItem) {
        // Same name-and-size layout as the bill row above, without the sequence number or the
        // quantity.
        SpanTextBuilder spanTextBuilder = new SpanTextBuilder(context);
        spanTextBuilder.createSpannableStringBuilder();
        spanTextBuilder.appendTxtToSpannableStrings(billItem.getPluName(), 14, R.color.colorBlackDefault);
        if (!StringUtils.isNullOrTrimEmpty(billItem.getItemSize())) {
            spanTextBuilder.appendTxtToSpannableStrings("(", 14, R.color.colorGrayDefault)
                    .appendTxtToSpannableStrings(billItem.getItemSize())
                    .appendTxtToSpannableStrings(")");
        }
        return spanTextBuilder.toSpannableStringBuilder();
    }

    public static SpannableStringBuilder billFoodSaleQtyWithUnitSpan(Context context, BillItem billItem) {
        // Quantity and unit are written back to back with no separator, e.g. a short quantity "2"
        // and unit "cups" give "2cups"; the unit is left out when the check treats it as empty.
        SpanTextBuilder spanTextBuilder = new SpanTextBuilder(context);
        spanTextBuilder.createSpannableStringBuilder();
        spanTextBuilder.appendTxtToSpannableStrings(NumberUtils.getShortString(billItem.getSaleQty()), 14, R.color.colorTextPrimary);
        if (!StringUtils.isNullOrTrimEmpty(billItem.getUnitName())) {
            spanTextBuilder.appendTxtToSpannableStrings(billItem.getUnitName(), 14, R.color.colorTextPrimary);
        }
        return spanTextBuilder.toSpannableStringBuilder();
    }

    /**
     * 将多条文字按照指定的大小和颜色 转换为 {@link SpannableStringBuilder}
     *
     * @param context
     * @param textList    文本列表
     * @param textSize    文本大小(SP) 如果大小列表的数目比文本列表少, 则最后一个值会被填充
     * @param resColorIds 文本颜色 如果颜色列表的数目比文本列表少, 则最后一个值会被填充
     */
    public static SpannableStringBuilder convertTxtToSpannableStrings(Context context,
                                                                      String[] textList,
                                                                      int[] textSize,
                                                                      int[] resColorIds) {
        // A style array shorter than the text array is expanded to the text length before the
        // loop, so index i below never runs past it; a longer style array is only read up to the
        // text length.
        if (textSize.length < textList.length) {
            textSize = ArrayUtils.expandToSizeWithLastElement(textSize, textList.length);
        }
        if (resColorIds.length < textList.length) {
            resColorIds = ArrayUtils.expandToSizeWithLastElement(resColorIds, textList.length);
        }
        // A fresh builder, independent of any instance; the remembered style fields play no part
        // in this method.
        SpannableStringBuilder builder = new SpannableStringBuilder();
        // startIndex follows the builder's length and advances only when a piece is appended, so
        // skipped entries do not shift the spans of later pieces.
        int startIndex = 0;
        for (int i = 0; i < textList.length; i++) {
            // Entries the check treats as empty are skipped but still use up their size and color
            // slot, e.g. texts {"A", null, "B"} with sizes {12, 14, 16} give "AB" with A at 12 sp
            // and B at 16 sp.
            if (StringUtils.isNullOrTrimEmpty(textList[i])) continue;
            builder.append(textList[i]);
            // The true flag makes the size a density-independent sp value rather than raw pixels.
            builder.setSpan(new AbsoluteSizeSpan(textSize[i], true),
                    startIndex, startIndex + textList[i].length(),
                    SPAN_EXCLUSIVE_EXCLUSIVE);
            builder.setSpan(new ForegroundColorSpan(getColor(context, resColorIds[i])),
                    startIndex, startIndex + textList[i].length(),
                    SPAN_EXCLUSIVE_EXCLUSIVE);
            startIndex += textList[i].length();
        }
        return builder;
    }

    public static SpannableStringBuilder detailNameSpanForMenu(Context context, FoodInfo foodInfo) {
        // Builds a set-menu detail line: optional must-choose icon, name at 15 sp, optional size
        // in brackets, quantity, and a dark red surcharge when there is one.
        SpanTextBuilder spanTextBuilder = new SpanTextBuilder(context);
        spanTextBuilder.createSpannableStringBuilder();
        // When requiredChoose is true the icon goes in front of the name, drawn at half its
        // intrinsic width and height.
        if (foodInfo.requiredChoose()) {
            spanTextBuilder.appendDrawable(R.drawable.ic_must_choose_small, 0.5f, 0.5f);
            spanTextBuilder.appendTxtToSpannableStrings(foodInfo.FoodName, 15, R.color.colorTextSecondary);
        } else {
            spanTextBuilder.appendTxtToSpannableStrings(foodInfo.FoodName, 15, R.color.colorTextSecondary);
        }
        if (!StringUtils.isNullOrTrimEmpty(foodInfo.ItemSize)) {
            spanTextBuilder.appendTxtToSpannableStrings("(", 14, R.color.colorGrayDefault)
                    .appendTxtToSpannableStrings(foodInfo.ItemSize)
                    .appendTxtToSpannableStrings(")");
        }
        // The quantity inherits the brown 14 sp style of "  x "; formatNum is called with 2 and
        // true, the same arguments used for every quantity and amount formatted with it in this
        // class.
        spanTextBuilder.appendTxtToSpannableStrings("  x ", 14, R.color.colorBrownDefault)
                .appendTxtToSpannableStrings(NumberUtils.formatNum(foodInfo.FoodQtyInSuit, 2, true));

        // Only a positive ChangeAmt adds the suffix: a plain space styled like the quantity, then
        // the plus label, the money symbol and the formatted amount in dark red; zero or negative
        // amounts add nothing.
        if (foodInfo.ChangeAmt > 0) {
            spanTextBuilder.appendTxtToSpannableStrings(" ");
            spanTextBuilder.appendTxtToSpannableStrings(getString(context, R.string.txt_plus), 13, R.color.colorRedDark)
                    .appendTxtToSpannableStrings(getString(context, R.string.txt_money_symbol), 13, R.color.colorRedDark)
                    .appendTxtToSpannableStrings(NumberUtils.formatNum(foodInfo.ChangeAmt, 2, true), 14, R.color.colorRedDark);
        }
        return spanTextBuilder.toSpannableStringBuilder();
    }

    public static SpannableStringBuilder foodInfoSpanForOrder(Context context, FoodInfo foodInfo) {
        // Builds an order line: a price part, the quantity, an optional unit in brackets, then at
        // most one print-status label.
        SpanTextBuilder spanTextBuilder = new SpanTextBuilder(context);
        spanTextBuilder.createSpannableStringBuilder();
        // Exactly one price form is chosen: IsZengsong shows only the txt_give_gift label,
        // IsGiftFoodInfo shows the short price struck through followed by a zero price, and any
        // other food shows the display price. IsZengsong is tested first, so a food with both
        // flags gets the label only.
        if (foodInfo.IsZengsong) {
            //赠送
            spanTextBuilder.appendTxtToSpannableStrings(context.getString(R.string.txt_give_gift), 15, R.color.colorGrayDefault);
        } else if (foodInfo.IsGiftFoodInfo) {
            //赠品
            spanTextBuilder
                    .appendStrikethroughTxtToSpannableStrings(context.getString(R.string.txt_money_symbol), 13, R.color.colorBlackStd)
                    .appendStrikethroughTxtToSpannableStrings(foodInfo.getShortDisplaySalePrice(), 15, R.color.colorBlackStd)
                    .appendTxtToSpannableStrings(" ", 13, R.color.colorGrayDefault)
                    .appendTxtToSpannableStrings(context.getString(R.string.txt_money_symbol), 13, R.color.colorGrayDefault)
                    .appendTxtToSpannableStrings("0.00", 15, R.color.colorGrayDefault);
        } else {
            spanTextBuilder
                    .appendTxtToSpannableStrings(context.getString(R.string.txt_money_symbol), 13, R.color.colorGrayDefault)
                    .appendTxtToSpannableStrings(foodInfo.getDisplaySalePrice(), 15, R.color.colorGrayDefault);
        }

        // Everything from here on is appended after whichever of the three price forms was chosen.
        spanTextBuilder.appendTxtToSpannableStrings("  x ", 14, R.color.colorGrayDark);
        // The quantity is drawn at 18 sp, larger than the pieces around it.
        spanTextBuilder.appendTxtToSpannableStrings(NumberUtils.formatNum(foodInfo.SaleQty, 2, true), 18, R.color.colorGrayDefault);
        if (!StringUtils.isNullOrTrimEmpty(foodInfo.UnitName)) {
            spanTextBuilder.appendTxtToSpannableStrings("(", 13, R.color.colorBlackStd)
                    .appendTxtToSpannableStrings(foodInfo.UnitName)
                    .appendTxtToSpannableStrings(")");
        }
        // These two plain spaces are styled like the unit bracket when a unit exists, or like the
        // 18 sp quantity when it does not.
        spanTextBuilder.appendTxtToSpannableStrings("  ");
        // The print states are tested in order and the first match wins; when none matches the
        // line ends with the two spaces.
        if (foodInfo.isPrintStateDengJiao()) {
            spanTextBuilder.appendTxtToSpannableStrings(getString(context, R.string.txt_deng_jiao), 13, R.color.colorBlueLight);
        } else if (foodInfo.isPrintStateJiQi()) {
            spanTextBuilder.appendTxtToSpannableStrings(getString(context, R.string.txt_ji_qi), 13, R.color.colorGreenDark2);
        } else if (foodInfo.isPrintStateBuChu()) {
            spanTextBuilder.appendTxtToSpannableStrings(getString(context, R.string.txt_bu_chu), 13, R.color.colorBlueDefault);
        }
        return spanTextBuilder.toSpannableStringBuilder();
    }

    /**
     * Order Detail
     */
    public static SpannableStringBuilder foodNameSpanForOrderDetail(Context context, FoodInfo foodInfo) {
        // Order-detail name line; it differs from detailNameSpanForMenu in its sizes, the lack of
        // an icon, the status label and how the quantity is worked out.
        SpanTextBuilder spanTextBuilder = new SpanTextBuilder(context);
        spanTextBuilder.createSpannableStringBuilder();
        spanTextBuilder.appendTxtToSpannableStrings(foodInfo.FoodName, 14, R.color.colorTextDark);
        if (!StringUtils.isNullOrTrimEmpty(foodInfo.ItemSize)) {
            spanTextBuilder.appendTxtToSpannableStrings("(", 13, R.color.colorGrayDefault)
                    .appendTxtToSpannableStrings(foodInfo.ItemSize)
                    .appendTxtToSpannableStrings(")");
        }
        spanTextBuilder.appendTxtToSpannableStrings("  x ", 14, R.color.colorBrownDefault);

        // Inside a suit group the shown quantity is the per-set quantity times the group's sale
        // quantity, e.g. 2 × 3 gives 6; otherwise FoodQtyInSuit is shown as it is.
        if (foodInfo.InSuitGroup) {
            spanTextBuilder.appendTxtToSpannableStrings(NumberUtils.formatNum(foodInfo.FoodQtyInSuit * foodInfo.SuitGroupSaleQty, 2, true));
        } else {
            spanTextBuilder.appendTxtToSpannableStrings(NumberUtils.formatNum(foodInfo.FoodQtyInSuit, 2, true));
        }

        // Same positive-only surcharge rule as the menu detail line, one sp smaller.
        if (foodInfo.ChangeAmt > 0) {
            spanTextBuilder.appendTxtToSpannableStrings(" ");
            spanTextBuilder.appendTxtToSpannableStrings(getString(context, R.string.txt_plus), 12, R.color.colorRedDark)
                    .appendTxtToSpannableStrings(getString(context, R.string.txt_money_symbol), 12, R.color.colorRedDark)
                    .appendTxtToSpannableStrings(NumberUtils.formatNum(foodInfo.ChangeAmt, 2, true), 13, R.color.colorRedDark);
        }
        // Same status-label order as foodInfoSpanForOrder, at 12 sp.
        spanTextBuilder.appendTxtToSpannableStrings("  ");
        if (foodInfo.isPrintStateDengJiao()) {
            spanTextBuilder.appendTxtToSpannableStrings(getString(context, R.string.txt_deng_jiao), 12, R.color.colorBlueLight);
        } else if (foodInfo.isPrintStateJiQi()) {
            spanTextBuilder.appendTxtToSpannableStrings(getString(context, R.string.txt_ji_qi), 12, R.color.colorGreenDark2);
        } else if (foodInfo.isPrintStateBuChu()) {
            spanTextBuilder.appendTxtToSpannableStrings(getString(context, R.string.txt_bu_chu), 12, R.color.colorBlueDefault);
        }

        return spanTextBuilder.toSpannableStringBuilder();
    }

    public static SpannableStringBuilder foodNameWithSizeForBottomList(Context context, FoodInfo foodInfo) {
        // Builds the multi-line entry for the bottom list: tags, name, size and tastes on the
        // first line, then one indented line per printed set item.
        SpanTextBuilder spanTextBuilder = new SpanTextBuilder(context);
        spanTextBuilder.createSpannableStringBuilder();

        // Only coupon foods get a platform tag, and the DyCouponList check comes first, so a food
        // with both coupon lists filled shows only ic_douyin_tag.
        if (foodInfo.IsCouponFood) {
            //套餐优惠券
            if (null != foodInfo.DyCouponList && !foodInfo.DyCouponList.isEmpty()) {
                //抖音
                spanTextBuilder.appendDrawable(R.drawable.ic_douyin_tag, 0.5f, 0.5f);
            } else if (null != foodInfo.MtCouponList && !foodInfo.MtCouponList.isEmpty()) {
                //美团
                spanTextBuilder.appendDrawable(R.drawable.ic_meituan_tag, 0.5f, 0.5f);
            }
        }

        // The gift tag does not depend on the coupon tag, so both icons can appear side by side.
        if (foodInfo.IsGiftFoodInfo) {
            //赠品
            spanTextBuilder.appendDrawable(R.drawable.ic_gift_tag, 0.5f, 0.5f);
        }

        spanTextBuilder.appendTxtToSpannableStrings(foodInfo.FoodName, 16, R.color.colorTextSecondary);
        if (!StringUtils.isNullOrTrimEmpty(foodInfo.ItemSize)) {
            spanTextBuilder.appendTxtToSpannableStrings("(", 14, R.color.colorGrayDefault)
                    .appendTxtToSpannableStrings(foodInfo.ItemSize)
                    .appendTxtToSpannableStrings(")");
        }
        // Tastes of the food itself follow the size on the first line.
        appendTasteList(spanTextBuilder, foodInfo);

        //套餐明细
        if (null != foodInfo.SuitFoodList && !foodInfo.SuitFoodList.isEmpty()) {
            // Starts the second line. If no set item ends up printed, the final removal deletes
            // this newline again, so the entry stays on a single line.
            spanTextBuilder.appendTxtToSpannableStrings("\n");
            for (FoodInfo suitFood : foodInfo.SuitFoodList) {
                // A group does not print a line of its own; each of its chosen items is printed
                // instead, and a group with a null change list adds nothing.
                if (suitFood.isGroup()) {
                    //该组合下无品项
                    if (null == suitFood.SuitFoodChangeList) continue;

                    // Items whose SuitGroupSaleQty is not above zero are skipped; the shown count
                    // is FoodQtyInSuit times SuitGroupSaleQty, e.g. 1 × 2 gives "2".
                    for (FoodInfo groupFoodItem : suitFood.SuitFoodChangeList) {
                        //排除掉数量为0的品项
                        if (!(groupFoodItem.SuitGroupSaleQty > 0)) continue;

                        //最后的\n会被去掉
                        spanTextBuilder.appendTxtToSpannableStrings("  ")
                                .appendTxtToSpannableStrings(groupFoodItem.foodNameWithSize(), 14, R.color.colorBlackStd)
                                .appendTxtToSpannableStrings(" x ", 14, R.color.colorBrownDefault)
                                .appendTxtToSpannableStrings(NumberUtils.getShortString(groupFoodItem.FoodQtyInSuit * groupFoodItem.SuitGroupSaleQty));
                        // Each item's tastes stay on its own line, before the newline that ends
                        // it.
                        appendTasteList(spanTextBuilder, groupFoodItem);
                        spanTextBuilder.appendTxtToSpannableStrings("\n");
                    }
                    continue;
                }

                //最后的\n会被去掉
                spanTextBuilder.appendTxtToSpannableStrings("  ")
                        .appendTxtToSpannableStrings(suitFood.foodNameWithSize(), 14, R.color.colorBlackStd)
                        .appendTxtToSpannableStrings(" x ", 14, R.color.colorBrownDefault)
                        .appendTxtToSpannableStrings(NumberUtils.getShortString(suitFood.FoodQtyInSuit));
                // A plain set item shows FoodQtyInSuit alone, with no group multiplier.
                appendTasteList(spanTextBuilder, suitFood);
                spanTextBuilder.appendTxtToSpannableStrings("\n");
            }
            // Every printed line ends with a newline and the removal drops exactly one trailing
            // character, so the entry never ends on an empty line.
            spanTextBuilder.removeTxtSpannableStrings("\n");
        }

        return spanTextBuilder.toSpannableStringBuilder();
    }

    public static SpannableStringBuilder foodNameWithSizeForMenu(Context context, FoodInfo foodInfo) {
        // Menu name line: optional coupon tag, name, optional size; unlike the bottom-list and
        // order versions it never adds the gift tag.
        SpanTextBuilder spanTextBuilder = new SpanTextBuilder(context);
        spanTextBuilder.createSpannableStringBuilder();

        if (foodInfo.IsCouponFood) {
            //套餐优惠券
            if (null != foodInfo.DyCouponList && !foodInfo.DyCouponList.isEmpty()) {
                //抖音
                spanTextBuilder.appendDrawable(R.drawable.ic_douyin_tag, 0.5f, 0.5f);
            } else if (null != foodInfo.MtCouponList && !foodInfo.MtCouponList.isEmpty()) {
                //美团
                spanTextBuilder.appendDrawable(R.drawable.ic_meituan_tag, 0.5f, 0.5f);
            }
        }

        // With DebugConfig.ShowFoodNo set, the food number follows the name in brackets, e.g. name
        // "Tea" and number "A12" give "Tea(A12)", all at 16 sp.
        if (DebugConfig.ShowFoodNo) {
            spanTextBuilder.appendTxtToSpannableStrings(String.format(Locale.getDefault(), "%s(%s)",
                    foodInfo.FoodName, foodInfo.FoodNo),
                    16, R.color.colorTextSecondary);
        } else {
            spanTextBuilder.appendTxtToSpannableStrings(foodInfo.FoodName, 16, R.color.colorTextSecondary);
        }

        if (!StringUtils.isNullOrTrimEmpty(foodInfo.ItemSize)) {
            spanTextBuilder.appendTxtToSpannableStrings("(", 14, R.color.colorGrayDefault)
                    .appendTxtToSpannableStrings(foodInfo.ItemSize)
                    .appendTxtToSpannableStrings(")");
        }
        return spanTextBuilder.toSpannableStringBuilder();
    }

    public static SpannableStringBuilder foodNameWithSizeForOrder(Context context, FoodInfo foodInfo) {
        // Same as foodNameWithSizeForMenu except that the gift tag is added after any coupon tag.
        SpanTextBuilder spanTextBuilder = new SpanTextBuilder(context);
        spanTextBuilder.createSpannableStringBuilder();
        if (foodInfo.IsCouponFood) {
            //套餐优惠券
            if (null != foodInfo.DyCouponList && !foodInfo.DyCouponList.isEmpty()) {
                //抖音
                spanTextBuilder.appendDrawable(R.drawable.ic_douyin_tag, 0.5f, 0.5f);
            } else if (null != foodInfo.MtCouponList && !foodInfo.MtCouponList.isEmpty()) {
                //美团
                spanTextBuilder.appendDrawable(R.drawable.ic_meituan_tag, 0.5f, 0.5f);
            }
        }
        if (foodInfo.IsGiftFoodInfo) {
            //赠品
            spanTextBuilder.appendDrawable(R.drawable.ic_gift_tag, 0.5f, 0.5f);
        }

        if (DebugConfig.ShowFoodNo) {
            spanTextBuilder.appendTxtToSpannableStrings(String.format(Locale.getDefault(), "%s(%s)",
                    foodInfo.FoodName, foodInfo.FoodNo),
                    16, R.color.colorTextSecondary);
        } else {
            spanTextBuilder.appendTxtToSpannableStrings(foodInfo.FoodName, 16, R.color.colorTextSecondary);
        }

        if (!StringUtils.isNullOrTrimEmpty(foodInfo.ItemSize)) {
            spanTextBuilder.appendTxtToSpannableStrings("(", 14, R.color.colorGrayDefault)
                    .appendTxtToSpannableStrings(foodInfo.ItemSize)
                    .appendTxtToSpannableStrings(")");
        }
        return spanTextBuilder.toSpannableStringBuilder();
    }

    public static SpannableStringBuilder foodNameWithSpellAndNoForMenu(Context context, FoodInfo foodInfo) {
        // Name line with the size written straight after the name with no brackets, then the spell
        // name and food number in the form " (spell - no)".
        SpanTextBuilder spanTextBuilder = new SpanTextBuilder(context);
        spanTextBuilder.createSpannableStringBuilder()
                .appendTxtToSpannableStrings(foodInfo.FoodName, 16, R.color.colorTextSecondary);
        if (!StringUtils.isNullOrTrimEmpty(foodInfo.ItemSize)) {
            spanTextBuilder.appendTxtToSpannableStrings(foodInfo.ItemSize, 14, R.color.colorGrayDefault);
        }
        // The bracket, spell name, dash, number and closing bracket all take the 16 sp gray style
        // set by " (".
        spanTextBuilder.appendTxtToSpannableStrings(" (", 16, R.color.colorGrayDark)
                .appendTxtToSpannableStrings(foodInfo.SpellName)
                .appendTxtToSpannableStrings(" - ")
                .appendTxtToSpannableStrings(foodInfo.FoodNo)
                .appendTxtToSpannableStrings(")");
        return spanTextBuilder.toSpannableStringBuilder();
    }

    public static SpannableStringBuilder foodPriceForBottomList(Context context, FoodInfo foodInfo) {
        // Money symbol at 16 sp and short price at 18 sp in dark red, then "/" and the unit in 15
        // sp gray.
        SpanTextBuilder spanTextBuilder = new SpanTextBuilder(context);
        spanTextBuilder.createSpannableStringBuilder()
                .appendTxtToSpannableStrings(getString(context, R.string.txt_money_symbol), 16, R.color.colorRedDark)
                .appendTxtToSpannableStrings(foodInfo.getShortDisplaySalePrice(), 18, R.color.colorRedDark);
        // An empty unit falls back to the txt_None string, so the slash is always followed by some
        // text.
        if (StringUtils.isNullOrTrimEmpty(foodInfo.UnitName)) {
            spanTextBuilder.appendTxtToSpannableStrings("/", 15, R.color.colorGrayDark)
                    .appendTxtToSpannableStrings(getString(context, R.string.txt_None));
        } else {
            spanTextBuilder.appendTxtToSpannableStrings("/", 15, R.color.colorGrayDark)
                    .appendTxtToSpannableStrings(foodInfo.UnitName);
        }
        return spanTextBuilder.toSpannableStringBuilder();
    }

    public static SpannableStringBuilder foodPriceWithUnitSpanForMenu(Context context, FoodInfo foodInfo) {
        // Chooses one price text before building: the txt_si_ji label when isShiJia, the temp-food
        // label when isTempFood, otherwise the short display price; isShiJia is tested first.
        SpanTextBuilder spanTextBuilder = new SpanTextBuilder(context);
        String priceStr;
        if (foodInfo.isShiJia()) {
            priceStr = context.getString(R.string.txt_si_ji);
        } else if (foodInfo.isTempFood()) {
            priceStr = context.getString(R.string.txt_price_temp_food_price);
        } else {
            priceStr = foodInfo.getShortDisplaySalePrice();
        }
        // The money symbol is put in front of whichever price text was chosen.
        spanTextBuilder.createSpannableStringBuilder()
                .appendTxtToSpannableStrings(getString(context, R.string.txt_money_symbol), 16, R.color.colorRedDark)
                .appendTxtToSpannableStrings(priceStr, 18, R.color.colorRedDark);
        if (StringUtils.isNullOrTrimEmpty(foodInfo.UnitName)) {
            spanTextBuilder.appendTxtToSpannableStrings("/", 16, R.color.colorGrayDark)
                    .appendTxtToSpannableStrings(getString(context, R.string.txt_None));
        } else {
            spanTextBuilder.appendTxtToSpannableStrings("/", 16, R.color.colorGrayDark)
                    .appendTxtToSpannableStrings(foodInfo.UnitName);
        }
        return spanTextBuilder.toSpannableStringBuilder();
    }

    public static SpannableStringBuilder foodPriceWithUnitSpanForMenuDetail(Context context, FoodInfo foodInfo) {
        SpanTextBuilder spanTextBuilder = new SpanTextBuilder(context);
        // Gift foods show the short price struck through in black, a space, then the display price
        // in red; other foods show only the red display price. Both then share the same unit
        // suffix.
        if (foodInfo.IsGiftFoodInfo) {
            //赠品
            spanTextBuilder.createSpannableStringBuilder()
                    .appendStrikethroughTxtToSpannableStrings(getString(context, R.string.txt_money_symbol), 16, R.color.colorBlackStd)
                    .appendStrikethroughTxtToSpannableStrings(foodInfo.getShortDisplaySalePrice(), 18, R.color.colorBlackStd)
                    .appendTxtToSpannableStrings(" ", 16, R.color.colorRedDark)
                    .appendTxtToSpannableStrings(getString(context, R.string.txt_money_symbol), 16, R.color.colorRedDark)
                    .appendTxtToSpannableStrings(foodInfo.getDisplaySalePrice(), 18, R.color.colorRedDark);
        } else {
            spanTextBuilder.createSpannableStringBuilder()
                    .appendTxtToSpannableStrings(getString(context, R.string.txt_money_symbol), 16, R.color.colorRedDark)
                    .appendTxtToSpannableStrings(foodInfo.getDisplaySalePrice(), 18, R.color.colorRedDark);
        }
        if (StringUtils.isNullOrTrimEmpty(foodInfo.UnitName)) {
            spanTextBuilder.appendTxtToSpannableStrings("/", 16, R.color.colorGrayDark)
                    .appendTxtToSpannableStrings(getString(context, R.string.txt_None));
        } else {
            spanTextBuilder.appendTxtToSpannableStrings("/", 16, R.color.colorGrayDark)
                    .appendTxtToSpannableStrings(foodInfo.UnitName);
        }

        return spanTextBuilder.toSpannableStringBuilder();
    }

    public static SpannableStringBuilder groupRemarkForMenu(Context context, FoodInfo suitGroup) {
        SpanTextBuilder spanTextBuilder = new SpanTextBuilder(context);
        // Builds a group quantity note: the txt_gong string, the orange group sale quantity and
        // the txt_group string, separated by plain spaces.
        spanTextBuilder.createSpannableStringBuilder()
                .appendTxtToSpannableStrings(getString(context, R.string.txt_gong), 13, R.color.colorBlackStd)
                .appendTxtToSpannableStrings(" ")
                .appendTxtToSpannableStrings(NumberUtils.formatNum(suitGroup.SuitGroupSaleQty, 2, true), 14, R.color.colorOrange)
                .appendTxtToSpannableStrings(" ").appendTxtToSpannableStrings(
                getString(context, R.string.txt_group), 13, R.color.colorBlackStd);
        return spanTextBuilder.toSpannableStringBuilder();
    }

    public static SpannableStringBuilder groupTitleForMenu(Context context, FoodInfo foodInfo) {
        SpanTextBuilder spanTextBuilder = new SpanTextBuilder(context);
        // Builds a group heading: name, a dash separator, the txt_order_least string, the orange
        // GroupChooseQty and txt_group; plain pieces take 13 sp black from the name or the orange
        // 14 sp from the quantity.
        spanTextBuilder.createSpannableStringBuilder()
                .appendTxtToSpannableStrings(foodInfo.FoodName, 13, R.color.colorBlackStd)
                .appendTxtToSpannableStrings("  -  ")
                .appendTxtToSpannableStrings(getString(context, R.string.txt_order_least))
                .appendTxtToSpannableStrings(" ")
                .appendTxtToSpannableStrings(NumberUtils.formatNum(foodInfo.GroupChooseQty, 2, true), 14, R.color.colorOrange)
                .appendTxtToSpannableStrings(" ")
                .appendTxtToSpannableStrings(getString(context, R.string.txt_group), 13, R.color.colorBlackStd);

        foodInfo.multipleChoose();
        return spanTextBuilder.toSpannableStringBuilder();
    }

    public static void loadGifImage(String imgUrl, SimpleDraweeView localImageView) {
        // Only URLs ending in .gif, in any letter case, get a controller with auto-played
        // animation; any other URL is set directly as the image URI. imgUrl must not be null, as
        // toLowerCase is called on it.
        if (imgUrl.toLowerCase().endsWith(".gif")) {
            DraweeController controller = Fresco.newDraweeControllerBuilder()
                    .setImageRequest(ImageRequest.fromUri(imgUrl))
                    .setAutoPlayAnimations(true)
                    .build();
            localImageView.setController(controller);
        } else {
            localImageView.setImageURI(Uri.parse(imgUrl));
        }
    }

    public static void loadLocalGifImage(String localUrl, SimpleDraweeView localImageView) {
        // Always builds an auto-playing controller for the given URI string, with no extension
        // check.
        DraweeController controller = Fresco.newDraweeControllerBuilder()
                .setImageRequest(ImageRequest.fromUri(localUrl))
                .setAutoPlayAnimations(true)
                .build();
        localImageView.setController(controller);
    }

    public static SpannableStringBuilder searchCardInfo(Context context, FwyzlSearchCardInfo fwyzlSearchCardInfo) {
        SpanTextBuilder spanTextBuilder = new SpanTextBuilder(context);
        // Builds three labeled lines, name, mobile and card number, with gray 14 sp labels and
        // black 18 sp values; only the first two lines end with a newline.
        spanTextBuilder.createSpannableStringBuilder();
        spanTextBuilder.appendTxtToSpannableStrings(context.getString(R.string.txt_mb_khxm), 14, R.color.colorGrayDark)
                .appendTxtToSpannableStrings(fwyzlSearchCardInfo.MbName, 18, R.color.colorBlackDefault)
                .appendNewLine();
        spanTextBuilder.appendTxtToSpannableStrings(context.getString(R.string.txt_mb_mobile), 14, R.color.colorGrayDark)
                .appendTxtToSpannableStrings(fwyzlSearchCardInfo.Mobile, 18, R.color.colorBlackDefault)
                .appendNewLine();
        // The card ID is passed through StringUtils.splitStringWith with 4, a space and true
        // before it is appended.
        spanTextBuilder.appendTxtToSpannableStrings(context.getString(R.string.txt_card_no), 14, R.color.colorGrayDark)
                .appendTxtToSpannableStrings(StringUtils.splitStringWith(fwyzlSearchCardInfo.CardID, 4, ' ', true), 18, R.color.colorBlackDefault);
        return spanTextBuilder.toSpannableStringBuilder();
    }

    public static void setAmountText(Context context, TextView txtView, String amount, int txtSize, int colorId) {
        // The symbol gets half the amount size but never less than 12, e.g. 30 gives 15 while 20
        // gives 12 instead of 10; integer division rounds down first, so 25 gives 12.
        int symbolSize = Math.max(txtSize / 2, 12);
        setAmountText(context, txtView, amount, txtSize, symbolSize, colorId);
    }

    public static void setAmountText(Context context, TextView txtView, String amount, int txtSize, int symbolSize, int colorId) {
        // Passes null as the leading text, so the 10-argument overload takes its two-piece branch;
        // the text size and text color given there as 0 are never read.
        setAmountText(context, txtView, null, amount, 0, txtSize, symbolSize, 0, colorId, colorId);
    }

    public static void setAmountText(Context context, TextView txtView, String txt, String amount, int txtSize, int symbolSize, int txtColorId) {
        // Uses txtSize for both the label and the amount, and one color for all three pieces.
        setAmountText(context, txtView, txt, amount, txtSize, txtSize, symbolSize, txtColorId, txtColorId, txtColorId);
    }

    public static void setAmountText(Context context, TextView txtView, String txt, String amount,
                                     int txtSize, int amountSize, int symbolSize,
                                     int txtColorId, int symbolColorId, int amountColorId) {
        // With no label the text is the money symbol then the amount; with a label it is label,
        // symbol, amount. Each piece has its own size and color, so the three arrays line up one
        // to one with the strings.
        if (StringUtils.isNullOrTrimEmpty(txt)) {
            SpanTextBuilder.setText(context, txtView,
                    new String[]{getString(context, R.string.txt_money_symbol), amount},
                    new int[]{symbolSize, amountSize},
                    new int[]{symbolColorId, amountColorId});
        } else {
            SpanTextBuilder.setText(context, txtView,
                    new String[]{txt, getString(context, R.string.txt_money_symbol), amount},
                    new int[]{txtSize, symbolSize, amountSize},
                    new int[]{txtColorId, symbolColorId, amountColorId});
        }
    }

    public static void setText(Context context, TextView textView, String[] txtArray, int[] txtSize, int[] resColorIds) {
        // Builds the text with convertTxtToSpannableStrings and sets it on the view, so that
        // method's rules on short arrays and skipped entries apply here too.
        textView.setText(convertTxtToSpannableStrings(context, txtArray, txtSize, resColorIds));
    }

    public SpanTextBuilder appendDrawable(@DrawableRes int resDrawableId, float percentageWidth, float percentageHeight) {
        // Puts a resource drawable into the text as one space character covered by a
        // baseline-aligned image span. The bounds scale the intrinsic size, e.g. a 48 × 40
        // drawable at 0.5 and 0.5 becomes 24 × 20, the int cast dropping any fraction. The
        // remembered text style is not touched.
        Drawable drawable = getDrawable(context, resDrawableId);
        drawable.setBounds(0, 0,
                (int) (drawable.getIntrinsicWidth() * percentageWidth),
                (int) (drawable.getIntrinsicHeight() * percentageHeight));
        SpannableString spannableString = new SpannableString(" ");
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, 0, 1, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString);
        return this;
    }

    public SpanTextBuilder appendDrawable(String imgUrl, @DrawableRes int resDrawableId, float percentageWidth, float percentageHeight) {
        // The image span covers every character of imgUrl, so the string itself is not shown; a
        // null or blank value is replaced by one space so the span still has a character to cover.
        // The picture comes from resDrawableId, not from the string.
        if (StringUtils.isNullOrTrimEmpty(imgUrl)) {
            imgUrl = " ";
        }
        Drawable drawable = getDrawable(context, resDrawableId);
        drawable.setBounds(0, 0,
                (int) (drawable.getIntrinsicWidth() * percentageWidth),
                (int) (drawable.getIntrinsicHeight() * percentageHeight));
        SpannableString spannableString = new SpannableString(imgUrl);
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        spannableString.setSpan(imageSpan, 0, imgUrl.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.append(spannableString);
        return this;
    }

    public SpanTextBuilder appendNewLine() {
        // The newline takes the remembered style like any other plain piece.
        appendTxtToSpannableStrings("\n");
        return this;
    }

    public SpanTextBuilder appendStrikethroughTxtToSpannableStrings(String txt, int txtSize, int resColorId) {
        // Works like the styled append with a strikethrough span added over the same range; it
        // also updates the remembered style, so later plain pieces get its size and color but not
        // the strikethrough.
        textColor = resColorId;//记录最后一次颜色
        this.textSize = txtSize;//记录最后一次字体大小

        //添加文本
        int startIndex = builder.length();
        builder.append(txt);
        //添加字体
        builder.setSpan(new AbsoluteSizeSpan(txtSize, true),
                startIndex, startIndex + txt.length(),
                SPAN_EXCLUSIVE_EXCLUSIVE);
        //添加颜色
        builder.setSpan(new ForegroundColorSpan(getColor(context, resColorId)),
                startIndex, startIndex + txt.length(),
                SPAN_EXCLUSIVE_EXCLUSIVE);
        //添加删除线
        builder.setSpan(new StrikethroughSpan(), startIndex, startIndex + txt.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanTextBuilder appendTxtToSpannableStrings(String txt) {
        // Appends txt with whatever size and color the last styled append recorded; when neither
        // has been recorded (both -1), the text gets no span of its own.
        int startIndex = builder.length();
        builder.append(txt);

        if (this.textSize != -1) {
            builder.setSpan(new AbsoluteSizeSpan(this.textSize, true),
                    startIndex, startIndex + txt.length(),
                    SPAN_EXCLUSIVE_EXCLUSIVE);
        }

        if (this.textColor != -1) {
            builder.setSpan(new ForegroundColorSpan(getColor(this.context, this.textColor)),
                    startIndex,
                    startIndex + txt.length(),
                    SPAN_EXCLUSIVE_EXCLUSIVE);
        }
        return this;
    }

    /**
     * Appends txt with its own size and color and records both, so the one-argument appends that
     * follow continue in the same style.
     */
    public SpanTextBuilder appendTxtToSpannableStrings(String txt, int txtSize, int resColorId) {
        textColor = resColorId;//记录最后一次颜色
        this.textSize = txtSize;//记录最后一次字体大小

        int startIndex = builder.length();
        builder.append(txt);
        //添加字体
        builder.setSpan(new AbsoluteSizeSpan(txtSize, true),
                startIndex, startIndex + txt.length(),
                SPAN_EXCLUSIVE_EXCLUSIVE);
        //添加颜色
        builder.setSpan(new ForegroundColorSpan(getColor(context, resColorId)),
                startIndex, startIndex + txt.length(),
                SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    /**
     * Underlined counterpart of the strikethrough append: size, color and an underline span over
     * the new text, with the style recorded for later plain pieces but not the underline.
     */
    public SpanTextBuilder appendUnderlineTxtToSpannableStrings(String txt, int txtSize, int resColorId) {
        textColor = resColorId;//记录最后一次颜色
        this.textSize = txtSize;//记录最后一次字体大小

        //添加文本
        int startIndex = builder.length();
        builder.append(txt);
        //添加字体
        builder.setSpan(new AbsoluteSizeSpan(txtSize, true),
                startIndex, startIndex + txt.length(),
                SPAN_EXCLUSIVE_EXCLUSIVE);
        //添加颜色
        builder.setSpan(new ForegroundColorSpan(getColor(context, resColorId)),
                startIndex, startIndex + txt.length(),
                SPAN_EXCLUSIVE_EXCLUSIVE);
        //添加下划线
        builder.setSpan(new UnderlineSpan(), startIndex, startIndex + txt.length(), SPAN_EXCLUSIVE_EXCLUSIVE);
        return this;
    }

    public SpanTextBuilder createSpannableStringBuilder() {
        // Must run before any append; it discards earlier text but keeps the remembered size and
        // color.
        builder = new SpannableStringBuilder();
        return this;
    }

    public SpanTextBuilder removeTxtSpannableStrings(String textNeedRemove) {
        //移除末尾与给定文本等长的内容
        final int length = builder.length();
        if (length > 0) {
            int startIndex = length - textNeedRemove.length();
            builder.delete(startIndex, length);
        }
        return this;
    }

    public SpannableStringBuilder toSpannableStringBuilder() {
        // Returns the instance's own builder, not a copy, so appends made afterwards also change
        // the returned text.
        return builder;
    }
}

/*
 * Row view that inflates widget_food_suit_item into itself and keeps its container child. Each of
 * the four constructors calls initView after super, so the layout exists however the view is
 * created. The four-argument form takes defStyleRes, which LinearLayout offers from API 21
 * (Lollipop) on.
 */
package com.telvebex.fwyzl.view.widget;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;

import com.telvebex.fwyzl.R;

public class CusFoodSuitItem extends LinearLayout {

    private LinearLayout container;

    public CusFoodSuitItem(Context context) {
        super(context);
        this.initView(context);
    }

    public CusFoodSuitItem(Context context, AttributeSet attrs) {
        super(context, attrs);
        this.initView(context);
    }

    public CusFoodSuitItem(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        this.initView(context);
    }

    /**
     * TargetApi only silences the API lint check, so this constructor must still be called only on
     * API 21 or newer.
     */
    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CusFoodSuitItem(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.initView(context);
    }

    private void initView(Context context) {
        // Inflating with this as the root attaches the layout's children here, and container is
        // looked up among them.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_food_suit_item, this);
        container = (LinearLayout) view.findViewById(R.id.container);
    }
}

/*
 * Settings row with a title, a content text, an arrow and a bottom line. init sets all four from
 * the CusAttr attributes, and the setters let callers change the texts and the line afterwards.
 * The arrow and the line are visible unless their attributes hide them.
 */
package com.telvebex.fwyzl.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvebex.fwyzl.R;

public class CusSettingItem extends RelativeLayout {
    private RelativeLayout container;
    private TextView tvTitle, tvContent;
    private ImageView imgArrow;
    private View bottomLine;

    public CusSettingItem(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.cus_setting_item, this);
        container = (RelativeLayout)rootView.findViewById(R.id.container);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        tvContent = (TextView) rootView.findViewById(R.id.tvContent);
        imgArrow = (ImageView) rootView.findViewById(R.id.imgArrow);
        bottomLine = rootView.findViewById(R.id.bottomLine);

        init(attributeSet);
    }

    public void init(AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.CusAttr);

        // Index 9 defaults to false, so the arrow shows unless the attribute asks to hide it; GONE
        // frees its space.
        boolean hideArrow = typedArray.getBoolean(9, false);
        if(hideArrow)
            imgArrow.setVisibility(View.GONE);
        else
            imgArrow.setVisibility(View.VISIBLE);

        // Index 8 works the same way for the bottom line; showBottomLine and hideBottomLine can
        // change it later.
        boolean hideLine = typedArray.getBoolean(8, false);
        if(hideLine)
            bottomLine.setVisibility(View.GONE);
        else
            bottomLine.setVisibility(View.VISIBLE);

        // Title and content are read from indexes 4 and 6 and passed on as read.
        tvTitle.setText(typedArray.getString(4));
        tvContent.setText(typedArray.getString(6));
        typedArray.recycle();
    }

    public void setTitle(int resId) {
        tvTitle.setText(resId);
    }

    /**
     * Takes a string resource id; an int argument picks this overload instead of
     * setContent(String), so a number meant as text is looked up as a resource.
     */
    public void setContent(int resId) {
        tvContent.setText(resId);
    }

    public void setContent(String text) {
        tvContent.setText(text);
    }

    /**
     * Returns what is shown now, whether it came from the attribute or from a setter.
     */
    public String getContent() {
        return tvContent.getText().toString();
    }

    public void showBottomLine() {
        bottomLine.setVisibility(View.VISIBLE);
    }

    public void hideBottomLine() {
        bottomLine.setVisibility(View.GONE);
    }

}

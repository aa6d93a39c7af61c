/*
 * Form row pairing a title with a SwitchButton and a divider line, all set up once from the
 * CusAttr attributes in init. The row adds no listeners of its own, so callers reach the switch
 * through switcher() to read it, change it or listen to it.
 */
package com.telvebex.fwyzl.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;

public class CusFormSwitch extends LinearLayout {
    private TextView tvTitle;
    private SwitchButton switcher;
    private LinearLayout lineDivide;

    public SwitchButton switcher() {
        return switcher;
    }

    public CusFormSwitch(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.cus_form_switch, this);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        switcher = (SwitchButton) view.findViewById(R.id.switcher);
        lineDivide = (LinearLayout) view.findViewById(R.id.lineDivide);
        init(attributeSet);
    }

    public void init(AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.CusAttr);
        // Index 7 defaults to true, so the divider shows by default; when turned off it stays
        // INVISIBLE and keeps its space in the row.
        if(typedArray.getBoolean(7, true))
            lineDivide.setVisibility(VISIBLE);
        else
            lineDivide.setVisibility(INVISIBLE);
        tvTitle.setText(StringUtil.notNullString(typedArray.getString(5)));
        // Title color comes from index 1 and defaults to 0xFF555555.
        int color = typedArray.getColor(1, 0xFF555555);
        tvTitle.setTextColor(color);
        // -1 marks an absent size, so 15sp is used; otherwise the pixel dimension from
        // getDimension is used with COMPLEX_UNIT_PX.
        float textSize = typedArray.getDimension(0, -1);
        if(textSize == -1) {
            tvTitle.setTextSize(15);
        }
        else {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        // Recycled once the last attribute has been read.
        typedArray.recycle();
    }

}

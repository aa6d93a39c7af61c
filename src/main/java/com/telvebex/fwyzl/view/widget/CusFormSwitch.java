/*
 * A labelled switch row that inflates its layout into itself, keeps references to the title, the
 * switch and the switch's container, and styles them from XML attributes in init. Callers reach
 * the switch itself only through switcher().
 */
package com.telvebex.fwyzl.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.kyleduo.switchbutton.SwitchButton;
import com.telvebex.fwyzl.R;

import app.util2.StringUtils;

/**
 * switch + 文字，isSwitchVisable设置为false,不显示switch
 */
public class CusFormSwitch extends LinearLayout {
    private SwitchButton switchButton;
    private TextView titleView;
    private LinearLayout switchContainer;
    public CusFormSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's children directly under this
        // LinearLayout, so the findViewById calls below search the inflated children.
        View view= LayoutInflater.from(context).inflate(R.layout.cusview_switch, this);
        titleView=view.findViewById(R.id.cusswitch_title);
        switchButton=view.findViewById(R.id.cusswitch_switchbtn);
        switchContainer=view.findViewById(R.id.cusswitch_switchcontainer);
        init(attrs);
    }
    public void init(AttributeSet attrs){
        TypedArray arr=getContext().obtainStyledAttributes(attrs, R.styleable.CusAttr);

        // When the attribute is absent the switch shows. Hiding it uses INVISIBLE, which keeps its
        // layout space, so the title does not shift.
        boolean isSwitchVisable= arr.getBoolean(R.styleable.CusAttr_isSwitchVisable,true);
        if(isSwitchVisable){
            switchContainer.setVisibility(VISIBLE);
        }else {
            switchContainer.setVisibility(INVISIBLE);
        }
        String hint= arr.getString(R.styleable.CusAttr_switchTitle);
        titleView.setText(StringUtils.notNullString(hint));
        //文字颜色,文字大小
        int textColor= arr.getColor(R.styleable.CusAttr_textColor, 0xff555555);
        titleView.setTextColor(textColor);
        // The value -1 marks that no size was given. In that case the single-argument setTextSize
        // uses sp, giving 15sp. A given dimension is already converted to pixels, so it is applied
        // with COMPLEX_UNIT_PX.
        float sizei= arr.getDimension(R.styleable.CusAttr_textsize, -1);
        if (sizei==-1) {
            titleView.setTextSize(15);
        } else {
            titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX,sizei);
        }
        // The TypedArray is recycled only after every attribute has been read.
        arr.recycle();
    }

    /**
     * Callers use this to set the checked state or attach listeners.
     */
    public SwitchButton switcher() {
        return switchButton;
    }
}

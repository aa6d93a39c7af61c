/*
 * A tag label whose background drawable comes from three flags: chosen picks the highlighted or
 * normal set, and manual or required picks the style within that set. Every setter and setText
 * re-apply the fixed dp padding through init. A tag whose trimmed text is "+" acts as an add-more
 * button: it ignores the flag setters and always gets the highlighted plain background.
 */
package com.telvebex.fwyzl.view.widget;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatTextView;

import com.telvebex.fwyzl.R;

import app.util2.ScreenUtils;

/**
 * 获取/设置是否选中
 * <p>
 * - 根据选中状态控制背景
 * - 必填/手工标签的样式
 */
public class CusTagTextView extends AppCompatTextView {
    /**
     * These flags are read only when a background is picked, so a setter must swap the drawable
     * again for a change to show.
     */
    private boolean manual;
    private boolean required;
    private boolean chosen;

    public boolean isManual() {
        return manual;
    }

    public void setManual(boolean manual) {
        if (isAddMoreTag()) {
            return;
        }

        this.manual = manual;
        // The background is re-picked here because the drawable depends on the manual flag as well
        // as on chosen.
        if (this.chosen) {
            setBackground(this.getResources().getDrawable(getHlBackground()));
        } else {
            setBackground(this.getResources().getDrawable(getNorBackground()));
        }
        // The padding is set again after the background swap, since a new background drawable can
        // replace the view's padding.
        init();
    }

    public boolean isRequired() {
        return required;
    }

    public void setRequired(boolean required) {
        if (isAddMoreTag()) {
            return;
        }

        this.required = required;
        if (this.chosen) {
            setBackground(this.getResources().getDrawable(getHlBackground()));
        } else {
            setBackground(this.getResources().getDrawable(getNorBackground()));
        }
        init();
    }

    public boolean isChoose() {
        return chosen;
    }

    public void setChoose(boolean chosen) {
        //设置是否选中
        if (isAddMoreTag()) {
            return;
        }

        this.chosen = chosen;
        if (chosen) {
            setBackground(this.getResources().getDrawable(getHlBackground()));
        } else {
            setBackground(this.getResources().getDrawable(getNorBackground()));
        }
        init();
    }

    /**
     * Manual takes precedence over required. For example, with both flags true the result is
     * bg_tag_manual_hl.
     */
    private int getHlBackground() {
        if (manual) {
            return R.drawable.bg_tag_manual_hl;
        } else if (required) {
            return R.drawable.bg_tag_required_hl;
        } else {
            return R.drawable.bg_tag_hl;
        }
    }

    private int getNorBackground() {
        if (manual) {
            return R.drawable.bg_tag_manual_normal;
        } else if (required) {
            return R.drawable.bg_tag_required_normal;
        } else {
            return R.drawable.bg_tag_normal;
        }
    }


    public void init() {
        setPadding(ScreenUtils.dp2px(6), ScreenUtils.dp2px(4), ScreenUtils.dp2px(6), ScreenUtils.dp2px(4));
    }

    public CusTagTextView(Context context) {
        super(context);
        // ScreenUtils is initialised first because init relies on dp2px. This constructor does not
        // call init itself.
        ScreenUtils.init(getContext());
    }

    public CusTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScreenUtils.init(getContext());
        init();
    }

    public CusTagTextView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        ScreenUtils.init(getContext());
        init();
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // A one-character label is padded to widen the tag, so "A" becomes "  A  ". This check
        // reads the text shown before the new text is set.
        if (text != null && !isAddMoreTag() && text.length() == 1) {
            text = "  " + text + "  ";
        }
        super.setText(text, type);
        // This check sees the new text. A padded "  +  " still trims to "+", so an add-more tag is
        // detected and gets the highlighted background.
        if (isAddMoreTag()) {
            setBackground(this.getResources().getDrawable(R.drawable.bg_tag_hl));
        }
        init();
    }

    public boolean isAddMoreTag() {
        return "+".equals(getText().toString().trim());
    }
}

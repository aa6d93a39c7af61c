/*
 * Tag label whose background reflects two flags, chosen and manual, and whose text "+" marks a
 * special add-more tag. Each setter picks one of four backgrounds from both flags. setText pads
 * single characters and forces the highlighted background for "+". Every change ends with init(),
 * which sets the padding again and can be overridden by subclasses.
 */
package com.telvebex.fwyzl.ui.custom;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.TextView;

import com.telvebex.core.utils.ScreenUtil;
import com.telvebex.fwyzl.R;

public class CusTagTextView extends TextView {

    public CusTagTextView(Context context) {
        super(context);
        // This constructor does not call init(), so padding is first applied by a later setText or
        // setter call.
        ScreenUtil.init(getContext());
    }

    public CusTagTextView(Context context, AttributeSet attrs) {
        super(context, attrs);
        ScreenUtil.init(getContext());
        init();
    }

    public CusTagTextView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        ScreenUtil.init(getContext());
        init();
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    public CusTagTextView(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        ScreenUtil.init(getContext());
        init();
    }

    private boolean isChoose;

    public boolean isChoose() {
        return isChoose;
    }

    public void setIsChoose(boolean isChoose) {
        // An add-more tag ignores the request: isChoose stays unchanged and the highlighted
        // background stays.
        if(isAddMoreTag()) {
            return ;
        }
        this.isChoose = isChoose;
        // Chosen and manual gives bg_manual_taste_hl, chosen alone gives bg_taste_hl, and not
        // chosen uses the matching _nor pair.
        if(isChoose) {
            if(isManual)
                this.setBackground(getResources().getDrawable(R.drawable.bg_manual_taste_hl));
            else
                this.setBackground(getResources().getDrawable(R.drawable.bg_taste_hl));
        }
        else {
            if(isManual)
                this.setBackground(getResources().getDrawable(R.drawable.bg_manual_taste_nor));
            else
                this.setBackground(getResources().getDrawable(R.drawable.bg_taste_nor));
        }
        // setBackground can apply the drawable's own padding, so init() sets the fixed padding
        // again.
        init();
    }

    private boolean isManual;

    public boolean isManual() {
        return isManual;
    }

    public void setIsManual(boolean isManual) {
        if(isAddMoreTag()) {
            return ;
        }
        this.isManual = isManual;
        // The stored isChoose is combined with the new isManual, so the final background is the
        // same whichever setter is called last.
        if(isChoose) {
            if(isManual)
                this.setBackground(getResources().getDrawable(R.drawable.bg_manual_taste_hl));
            else
                this.setBackground(getResources().getDrawable(R.drawable.bg_taste_hl));
        }
        else {
            if(isManual)
                this.setBackground(getResources().getDrawable(R.drawable.bg_manual_taste_nor));
            else
                this.setBackground(getResources().getDrawable(R.drawable.bg_taste_nor));
        }
        init();
    }

    public boolean isAddMoreTag() {
        // Trimming lets a padded "  +  " still count as the add-more tag.
        return "+".equals(getText().toString().trim());
    }

    @Override
    public void setText(CharSequence text, BufferType type) {
        // A single character gets two spaces on each side, e.g. "A" becomes "  A  ", and "+"
        // becomes "  +  ", which trimming still recognises; the add-more check here reads the text
        // shown before this call.
        super.setText(text != null && !isAddMoreTag() && text.length() == 1 ? "  " + text + "  " : text, type);

        // Checked after super.setText, so it tests the new text and gives "+" the highlighted
        // background.
        if(isAddMoreTag()) {
            this.setBackground(getResources().getDrawable(R.drawable.bg_taste_hl));
        }
        init();
    }

    public void init() {
        // 6dp horizontal and 4dp vertical padding, converted to pixels by ScreenUtil.
        setPadding(ScreenUtil.dp2px(6), ScreenUtil.dp2px(4), ScreenUtil.dp2px(6), ScreenUtil.dp2px(4));
    }
}

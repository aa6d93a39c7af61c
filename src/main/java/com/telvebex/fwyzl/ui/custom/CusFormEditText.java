/*
 * Form row with a title, a text input, a clear button and a divider line, set up from the CusAttr
 * attributes. A watcher shows the clear button whenever the text is non-empty and reserves right
 * padding for it. Clicking the button empties the field, which runs the watcher again and hides
 * the button. No focus listener is attached, so focus has no effect on the button. Title and input
 * share one color and one size.
 */
package com.telvebex.fwyzl.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvebex.core.utils.ScreenUtil;
import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;

public class CusFormEditText extends LinearLayout {
    private TextView tvTitle;
    private EditText edtInput;
    private Button btnClear;
    private View lineDivide;

    public EditText editor() {
        return edtInput;
    }

    public CusFormEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View view = layoutInflater.inflate(R.layout.cus_form_edit_text, this);
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        edtInput = (EditText) view.findViewById(R.id.edtInput);
        btnClear = (Button) view.findViewById(R.id.btnClear);
        lineDivide = view.findViewById(R.id.lineDivide);

        // ScreenUtil is initialised here, before the watcher can call dp2px.
        ScreenUtil.init(context);
        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Worked case: typing one character gives length 1, which shows the button and
                // sets right padding to dp2px(34); deleting it back to 0 hides the button and sets
                // all padding to 0.
                int textLen = edtInput.getText().toString().length();
                if(textLen > 0) {
                    btnClear.setVisibility(VISIBLE);
                    // All four sides are set, so any padding given in the layout is replaced on
                    // the first edit.
                    edtInput.setPadding(0, 0, ScreenUtil.dp2px(34), 0);
                }
                else {
                    btnClear.setVisibility(View.INVISIBLE);
                    edtInput.setPadding(0, 0, 0, 0);
                }
            }
        });

        btnClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                edtInput.setText(StringUtil.emptyString());
            }
        });
        init(attributeSet);
    }

    public void init(AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.CusAttr);
        // Index 7 defaults to true, so the divider shows unless the attribute turns it off;
        // INVISIBLE still keeps its height in the row.
        if(typedArray.getBoolean(7, true))
            lineDivide.setVisibility(VISIBLE);
        else
            lineDivide.setVisibility(INVISIBLE);
        tvTitle.setText(StringUtil.notNullString(typedArray.getString(5)));
        edtInput.setHint(typedArray.getString(2));
        edtInput.setInputType(typedArray.getInteger(3, 1));
        // One color, defaulting to 0xFF555555, is applied to both title and input.
        int color = typedArray.getColor(1, 0xFF555555);
        tvTitle.setTextColor(color);
        edtInput.setTextColor(color);
        // -1 means no size attribute; both views then get 15sp, otherwise both get the same pixel
        // size.
        float textSize = typedArray.getDimension(0, -1);
        if(textSize == -1) {
            tvTitle.setTextSize(15);
            edtInput.setTextSize(15);
        }
        else {
            tvTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            edtInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }
        edtInput.setHint(typedArray.getString(2));
        typedArray.recycle();
    }

    /**
     * Moves the caret after the last character, e.g. text of length 4 puts it at 4.
     */
    public void setCursorToEnd() {
        Editable editable = edtInput.getText();
        Selection.setSelection(editable, editable.length());
    }
}

/*
 * Clear-button text field with a title label, plus two optional hooks that callers can set. The
 * focus hook runs before the built-in focus handling and can cancel it by returning false, and the
 * text hook receives every onTextChanged call unchanged. The configured text color is kept in a
 * field so that setEnable can grey out the title and input and later give the input its color
 * back.
 */
package com.telvebex.fwyzl.ui.custom;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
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

import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;

public class CusClearTitleEditText extends LinearLayout {
    private LinearLayout container;
    private TextView tvTitle;
    private EditText edtInput;
    private Button btnClear;
    /**
     * Null until setFocusChangeListener is called; while null, the default focus styling runs on
     * every focus change.
     */
    private OnEditorFocusChangeListener focusChangeListener;
    private OnEditorTextChangeListener editorTextChangeListener;
    /**
     * Set once by init from the attributes and reused by setEnable(true).
     */
    private int textColor;

    public interface OnEditorFocusChangeListener {
        /**
         * Returning true lets the view update the clear button and underline; returning false
         * skips both for this change.
         */
        boolean onFocusChange(boolean hasFocus);
    }

    public void setFocusChangeListener(OnEditorFocusChangeListener listener) {
        focusChangeListener = listener;
    }

    public interface OnEditorTextChangeListener {
        void onTextChanged(CharSequence s, int start, int before, int count);
    }

    public void setEditorTextChangeListener(OnEditorTextChangeListener listener) {
        editorTextChangeListener = listener;
    }

    public EditText editor() {
        return edtInput;
    }

    public TextView getTitleTextView() {
        return tvTitle;
    }

    public CusClearTitleEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.cus_clear_title_edit_text, this);
        container = (LinearLayout) rootView.findViewById(R.id.container);
        tvTitle = (TextView) rootView.findViewById(R.id.tvTitle);
        edtInput = (EditText) rootView.findViewById(R.id.edtInput);
        btnClear = (Button) rootView.findViewById(R.id.btnClear);

        edtInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(focusChangeListener != null) {
                    // Returning early leaves the clear button and underline as they were, e.g. a
                    // hook that returns false on blur keeps the highlighted underline.
                    if (!focusChangeListener.onFocusChange(b)) {
                        return;
                    }
                }

                if(b) {
                    btnClear.setVisibility(edtInput.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                    container.setBackgroundResource(R.drawable.bg_underline_hl);
                }
                else {
                    btnClear.setVisibility(View.INVISIBLE);
                    container.setBackgroundResource(R.drawable.bg_underline_nor);
                }
            }
        });

        edtInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // Passes on start, replaced count and new count unchanged; it fires before
                // afterTextChanged updates the clear button.
                if(editorTextChangeListener != null)
                    editorTextChangeListener.onTextChanged(charSequence, i, i1, i2);
            }

            @Override
            public void afterTextChanged(Editable editable) {
                btnClear.setVisibility(edtInput.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        btnClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                edtInput.setText(StringUtil.emptyString());
            }
        });
        // Runs after the views are looked up, since init writes to tvTitle and edtInput.
        init(attributeSet);
    }

    public void init(AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.CusAttr);
        // The title from index 5 goes through StringUtil.notNullString, while the hint at index 2
        // is passed to setHint exactly as read.
        tvTitle.setText(StringUtil.notNullString(typedArray.getString(5)));
        edtInput.setInputType(typedArray.getInteger(3, 1));
        // Kept in a field rather than a local so setEnable can restore it; defaults to black.
        textColor = typedArray.getColor(1, Color.BLACK);
        edtInput.setTextColor(textColor);
        // -1 marks an absent size: 15sp is used then, otherwise the pixel dimension with
        // COMPLEX_UNIT_PX.
        float textSize = typedArray.getDimension(0, -1);
        if(textSize == -1)
            edtInput.setTextSize(15);
        else
            edtInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        edtInput.setHint(typedArray.getString(2));
        typedArray.recycle();
    }

    public void setCursorToEnd() {
        Editable editable = edtInput.getText();
        Selection.setSelection(editable, editable.length());
    }

    /**
     * Changes colors only: false turns the title and input gray, true gives the title txt_black
     * and the input its configured textColor, which may differ from black.
     */
    public void setEnable(boolean value) {
        if(value) {
            tvTitle.setTextColor(getResources().getColor(R.color.txt_black));
            edtInput.setTextColor(textColor);
        }
        else {
            tvTitle.setTextColor(getResources().getColor(R.color.gray));
            edtInput.setTextColor(getResources().getColor(R.color.gray));
        }
    }
}

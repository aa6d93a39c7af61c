/*
 * Builds a text field with a clear button by inflating a layout into this LinearLayout and wiring
 * focus, text and click listeners to the inflated views. Focus changes and text changes both
 * decide whether the clear button is visible, so it shows only while the field has focus and holds
 * text. Focus also swaps the underline background between highlighted and normal. Styling from the
 * CusAttr attributes is applied last, once every view has been looked up.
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

import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;

public class CusClearEditText extends LinearLayout {
    private LinearLayout container;
    private EditText edtInput;
    private Button btnClear;

    /**
     * Gives callers the inner EditText; text set through it still fires the watcher below, so the
     * clear button stays in step.
     */
    public EditText editor() {
        return edtInput;
    }

    public CusClearEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.cus_clear_edit_text, this);
        container = (LinearLayout)rootView.findViewById(R.id.container);
        edtInput = (EditText) rootView.findViewById(R.id.edtInput);
        btnClear = (Button) rootView.findViewById(R.id.btnClear);

        edtInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    // On gaining focus the button reflects the current content, e.g. a pre-filled
                    // "abc" shows it and an empty field keeps it hidden; INVISIBLE keeps its space
                    // so the input width does not jump.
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

            }

            @Override
            public void afterTextChanged(Editable editable) {
                // Runs after every edit, including the clear button's own setText, so clearing
                // hides the button; it does not check focus, so text set from code while unfocused
                // also shows it.
                btnClear.setVisibility(edtInput.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        btnClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                edtInput.setText(StringUtil.emptyString());
            }
        });
        // Must come after the findViewById calls above, since init writes to edtInput.
        init(attributeSet);
    }

    public void init(AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.CusAttr);
        // Input type comes from index 3 of CusAttr, falling back to 1 when the attribute is
        // absent.
        edtInput.setInputType(typedArray.getInteger(3, 1));
        int color = typedArray.getColor(1, Color.BLACK);
        edtInput.setTextColor(color);
        // -1 marks an absent size, and then 15 goes through setTextSize(float), which uses sp; a
        // given dimension is already in pixels from getDimension, so it is set with
        // COMPLEX_UNIT_PX to avoid scaling it twice.
        float textSize = typedArray.getDimension(0, -1);
        if(textSize == -1)
            edtInput.setTextSize(15);
        else
            edtInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        edtInput.setHint(typedArray.getString(2));
        // The TypedArray may not be read after recycle, so every attribute has to be read before
        // this line.
        typedArray.recycle();
    }

    public void setCursorToEnd() {
        Editable editable = edtInput.getText();
        // Setting selection start and end to the length puts the caret after the last character,
        // e.g. "hello" puts it at 5.
        Selection.setSelection(editable, editable.length());
    }

}

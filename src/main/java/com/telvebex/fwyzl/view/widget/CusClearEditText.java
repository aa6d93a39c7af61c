/*
 * Compound text field that inflates a container, an EditText and a clear button, then wires three
 * listeners that keep the button and background in step with focus and content. Focus swaps the
 * container between the focused and normal backgrounds. The clear button shows only while the
 * field is focused and holds text. init reads the CusAttr attributes once, at the end of the
 * constructor, after the listeners exist, and callers reach the inner EditText through editor().
 */
package com.telvebex.fwyzl.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telvebex.fwyzl.R;

import app.util2.StringUtils;

public class CusClearEditText extends LinearLayout {

    private LinearLayout container;
    private EditText editText;
    private Button clearButton;

    public CusClearEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Inflating with this as the root attaches the layout's children to this LinearLayout, so
        // the lookups that follow find them among this view's own children.
        View view = LayoutInflater.from(context).inflate(R.layout.widget_clear_edittext, this);
        container = (LinearLayout) view.findViewById(R.id.container);
        editText = (EditText) view.findViewById(R.id.editText);
        clearButton = (Button) view.findViewById(R.id.clear_button);

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // On gaining focus the button reflects the current text, because text set
                    // while unfocused left it hidden.
                    clearButton.setVisibility(editText.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                    container.setBackgroundResource(R.drawable.bg_edittext_focus);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    container.setBackgroundResource(R.drawable.bg_edittext_normal);
                }
            }
        });

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {

                // This watcher checks focus, so text set from code while the field is
                // unfocused leaves the button hidden.
                clearButton.setVisibility(editText.hasFocus() && editText.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        // Clearing fires the watcher with empty text, and requesting focus afterwards fires the
        // focus listener with empty text, so either way the button ends up hidden while the caret
        // stays in the field.
        this.clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(StringUtils.emptyString());
                editText.requestFocus();
            }
        });

        this.init(attrs);
    }

    public EditText editor() {
        return this.editText;
    }

    public void init(AttributeSet attrs) {
        TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.CusAttr);

        // Defaults to plain text when the attribute is absent; the integer read here is passed
        // straight to setInputType.
        final int inputType = ta.getInteger(R.styleable.CusAttr_inputType, InputType.TYPE_CLASS_TEXT);
        this.editText.setInputType(inputType);

        int textColor = ta.getColor(R.styleable.CusAttr_textColor, Color.BLACK);
        this.editText.setTextColor(textColor);

        // -1 marks an absent size, and then 15 is applied in setTextSize's default sp unit. A
        // given dimension arrives already converted to pixels, so it is set with COMPLEX_UNIT_PX:
        // 18sp at density 2 with font scale 1 arrives as 36 and is applied as 36 px.
        final float textSize = ta.getDimension(R.styleable.CusAttr_textsize, -1);
        if (textSize == -1)
            this.editText.setTextSize(15);
        else
            this.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        this.editText.setHint(ta.getString(R.styleable.CusAttr_hintText));

        // Recycling returns the TypedArray to the framework, so it must not be read after this
        // call.
        ta.recycle();
    }

    /**
     * Places the caret after the last character, e.g. after "123" is set from code the selection
     * becomes 3..3.
     */
    public void setCursorToEnd() {
        Editable edit = this.editText.getText();
        Selection.setSelection(edit, edit.length());
    }

    public void setSelectAllOnFocus(boolean selectAllOnFocus) {
        this.editText.setSelectAllOnFocus(selectAllOnFocus);
    }
}

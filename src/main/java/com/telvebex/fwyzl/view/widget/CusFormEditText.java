/*
 * Form row with a title, an EditText, a clear button and a divider, all inflated from
 * widget_form_edittext. There is no focus handling: only the text watcher shows the clear button
 * for non-empty text and adds right padding so the input does not run under it. init applies the
 * CusAttr attributes and gives the title and the text the same color and size. ScreenUtils is
 * initialised with the context before the watcher can call dp2px.
 */
package com.telvebex.fwyzl.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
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
import android.widget.TextView;

import com.telvebex.fwyzl.R;

import app.util2.ScreenUtils;
import app.util2.StringUtils;

public class CusFormEditText extends LinearLayout {

    private TextView titleTextView;
    private EditText editText;
    private Button clearButton;
    private View divider;

    public CusFormEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.widget_form_edittext, this);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        editText = (EditText) view.findViewById(R.id.editText);
        clearButton = (Button) view.findViewById(R.id.clear_button);
        divider = view.findViewById(R.id.divider);

        // The watcher's dp2px call depends on this, so it runs before init or any text change can
        // fire the watcher.
        ScreenUtils.init(context);

        editText.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Non-empty text reserves 34dp on the right for the button, 68 px at density 2.
                // setPadding also sets left, top and bottom to 0, and emptying the text drops the
                // right padding back to 0.
                if (editText.getText().toString().length() > 0) {
                    clearButton.setVisibility(View.VISIBLE);
                    editText.setPadding(0, 0, ScreenUtils.dp2px(34), 0);
                } else {
                    clearButton.setVisibility(View.INVISIBLE);
                    editText.setPadding(0, 0, 0, 0);
                }

            }
        });

        this.clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing fires the watcher, which hides the button and removes the right
                // padding.
                editText.setText(StringUtils.emptyString());
            }
        });

        this.init(attrs);
    }

    public EditText editor() {
        return this.editText;
    }

    public void init(AttributeSet attrs) {
        TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.CusAttr);

        // The divider defaults to shown. False uses INVISIBLE, so the divider's space is kept.
        if (ta.getBoolean(R.styleable.CusAttr_showDivider, true))
            this.divider.setVisibility(View.VISIBLE);
        else
            this.divider.setVisibility(View.INVISIBLE);

        this.titleTextView.setText(StringUtils.notNullString(ta.getString(R.styleable.CusAttr_titleText)));

        this.editText.setHint(ta.getString(R.styleable.CusAttr_hintText));

        final int inputType = ta.getInteger(R.styleable.CusAttr_inputType, InputType.TYPE_CLASS_TEXT);
        this.editText.setInputType(inputType);

        // The default is 0xFF555555 rather than black, and the same color is applied to the title
        // and the text.
        final int textColor = ta.getColor(R.styleable.CusAttr_textColor, 0xFF555555);
        this.titleTextView.setTextColor(textColor);
        this.editText.setTextColor(textColor);

        // -1 marks an absent size and gives both views 15 in the default sp unit; a given
        // dimension is already in pixels and is applied with COMPLEX_UNIT_PX.
        final float textSize = ta.getDimension(R.styleable.CusAttr_textsize, -1);
        if (textSize == -1) {
            this.titleTextView.setTextSize(15);
            this.editText.setTextSize(15);
        } else {
            this.titleTextView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            this.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        }

        this.editText.setHint(ta.getString(R.styleable.CusAttr_hintText));

        ta.recycle();
    }

    /**
     * Places the caret after the last character, e.g. text "abcd" gives selection 4..4.
     */
    public void setCursorToEnd() {
        Editable edit = this.editText.getText();
        Selection.setSelection(edit, edit.length());
    }
}

/*
 * Titled text field with a clear button: a TextView title sits beside the EditText inside a
 * container whose background follows focus. An optional FocusChangeListener is asked first on
 * every focus change and can stop the widget's own handling by returning false. The readOnly flag
 * set through setReadOnly keeps both listeners from touching the clear button and makes the
 * EditText unfocusable. init stores textColor so that setEnable can restore it after greying the
 * text.
 */
package com.telvebex.fwyzl.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.telvebex.fwyzl.R;

import app.util2.StringUtils;

public class CusClearTitleEditText extends LinearLayout {

    public interface EditorTextChangeListener {

    }

    /**
     * Return true to let the widget update the clear button and background for this focus change,
     * or false to skip that update.
     */
    public interface FocusChangeListener {

        boolean onFocusChange(boolean hasFocus);
    }

    private LinearLayout container;
    private TextView titleTextView;
    private EditText editText;
    private Button clearButton;

    private FocusChangeListener focusChangeListener;
    private int textColor;
    private boolean readOnly;

    public CusClearTitleEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.widget_clear_title_edittext, this);
        container = (LinearLayout) view.findViewById(R.id.container);
        titleTextView = (TextView) view.findViewById(R.id.titleTextView);
        editText = (EditText) view.findViewById(R.id.editText);
        clearButton = (Button) view.findViewById(R.id.clear_button);

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // When the callback returns false the method returns before any change, so the
                // background and button keep their previous state.
                if (focusChangeListener != null) {
                    if (!focusChangeListener.onFocusChange(hasFocus))
                        return;
                }

                if (hasFocus) {
                    // In read-only mode the button stays as setReadOnly left it, hidden, and only
                    // the background changes.
                    if (!readOnly)
                        clearButton.setVisibility(editText.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
                    container.setBackgroundResource(R.drawable.bg_edittext_focus);
                } else {
                    if (!readOnly)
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
                // Uses the same readOnly guard as the focus listener. Focus is not checked, so
                // while the field is editable text set from code shows the button.
                if (!readOnly)
                    clearButton.setVisibility(editText.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        this.clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                editText.setText(StringUtils.emptyString());
            }
        });

        this.init(attrs);
    }

    public EditText editor() {
        return this.editText;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public void init(AttributeSet attrs) {
        TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.CusAttr);

        titleTextView.setText(StringUtils.notNullString(ta.getString(R.styleable.CusAttr_titleText)));

        final int inputType = ta.getInteger(R.styleable.CusAttr_inputType, InputType.TYPE_CLASS_TEXT);
        this.editText.setInputType(inputType);

        // Kept in a field rather than a local so that setEnable(true) can restore this color after
        // disabling.
        textColor = ta.getColor(R.styleable.CusAttr_textColor, Color.BLACK);
        this.editText.setTextColor(textColor);

        final float textSize = ta.getDimension(R.styleable.CusAttr_textsize, -1);
        if (textSize == -1)
            this.editText.setTextSize(15);
        else
            this.editText.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        this.editText.setHint(ta.getString(R.styleable.CusAttr_hintText));

        ta.recycle();
    }

    public void setCursorToEnd() {
        Editable edit = this.editText.getText();
        Selection.setSelection(edit, edit.length());
    }

    public void setEditorTextChangeListener(EditorTextChangeListener editorTextChangeListener) {

    }

    /**
     * Only recolors: the title and text take the line color when disabled, and text_black and the
     * stored textColor when enabled. Focus, input and the clear button are unaffected.
     */
    public void setEnable(boolean enable) {
        if (enable) {
            titleTextView.setTextColor(getResources().getColor(R.color.text_black));
            editText.setTextColor(textColor);
        } else {
            titleTextView.setTextColor(getResources().getColor(R.color.line));
            editText.setTextColor(getResources().getColor(R.color.line));
        }
    }

    public void setFocusChangeListener(FocusChangeListener focusChangeListener) {
        this.focusChangeListener = focusChangeListener;
    }

    /**
     * Replaces the input type set in init with a text-password variation and masks the characters
     * with PasswordTransformationMethod.
     */
    public void setPasswordEnable() {
        editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
    }

    /**
     * Turning read-only on hides the button even when there is text. Turning it off restores
     * focusability and recomputes the button from the current text, e.g. "abc" shows it and empty
     * text hides it.
     */
    public void setReadOnly(boolean readOnly) {
        this.readOnly = readOnly;
        if (readOnly) {
            editText.setCursorVisible(false);
            editText.setFocusable(false);
            editText.setFocusableInTouchMode(false);
            clearButton.setVisibility(View.INVISIBLE);
        } else {
            editText.setCursorVisible(true);
            editText.setFocusable(true);
            editText.setFocusableInTouchMode(true);
            clearButton.setVisibility(editText.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    }
}

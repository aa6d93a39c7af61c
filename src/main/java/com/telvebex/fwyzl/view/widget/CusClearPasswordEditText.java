/*
 * Password field with a clear button: besides the container, EditText and clear button it has a
 * toggle that switches the text between masked and plain. Focus changes swap the container
 * background and hide the clear button when focus leaves. Text changes show the clear button
 * whenever text is present, whether or not the field has focus. The passwordVisible flag starts
 * false and changes only on a toggle click, which also swaps the toggle's background and moves the
 * caret to the end. showPasswordButton lets callers remove the toggle.
 */
package com.telvebex.fwyzl.view.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.telvebex.fwyzl.R;

import app.util2.StringUtils;

public class CusClearPasswordEditText extends LinearLayout {

    private LinearLayout container;
    private EditText editText;
    private Button clearButton;
    private Button passwordToggleButton;

    private boolean passwordVisible;

    public CusClearPasswordEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        View view = LayoutInflater.from(context).inflate(R.layout.widget_clear_password_edittext, this);
        container = (LinearLayout) view.findViewById(R.id.container);
        editText = (EditText) view.findViewById(R.id.editText);
        clearButton = (Button) view.findViewById(R.id.clear_button);
        passwordToggleButton = (Button) view.findViewById(R.id.password_toggle_button);

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    // On gaining focus the button reflects the text already present; on losing
                    // focus it is hidden regardless of content.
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

                // Unlike the plain clear field, this ignores focus, so text set from code while
                // the field is unfocused shows the button.
                clearButton.setVisibility(editText.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        this.clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clearing does not request focus; the watcher hides the button once the text is
                // empty.
                editText.setText(StringUtils.emptyString());
            }
        });

        this.passwordToggleButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // The first click shows the text because passwordVisible starts false. The state
                // lives only in this flag and is not read back from the EditText, so a
                // transformation set elsewhere can fall out of step with it.
                passwordVisible = !passwordVisible;
                if (passwordVisible) {
                    passwordToggleButton.setBackgroundResource(R.drawable.bg_edittext_normal_2);
                    // HideReturnsTransformationMethod shows characters as typed, while the
                    // PasswordTransformationMethod on the other branch masks them.
                    editText.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                } else {
                    passwordToggleButton.setBackgroundResource(R.drawable.bg_edittext_normal_1);
                    editText.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // After the switch the caret is placed after the last character, so typing carries
                // on at the end of the text.
                Editable edit = editText.getText();
                Selection.setSelection(edit, edit.length());
            }
        });

        this.init(attrs);
    }

    public EditText editor() {
        return this.editText;
    }

    /**
     * Reads only the text size, text color and hint text. The input type is never applied to this
     * box.
     */
    public void init(AttributeSet attrs) {
        TypedArray ta = this.getContext().obtainStyledAttributes(attrs, R.styleable.CusAttr);

        int textColor = ta.getColor(R.styleable.CusAttr_textColor, Color.BLACK);
        this.editText.setTextColor(textColor);

        // -1 marks an absent size and gives 15 in the default sp unit; a given dimension is
        // already in pixels and is applied with COMPLEX_UNIT_PX.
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

    public void showPasswordButton(boolean flag) {
        // GONE takes the toggle out of the layout so the other views use its space, whereas the
        // clear button uses INVISIBLE and keeps its space.
        this.passwordToggleButton.setVisibility(flag ? View.VISIBLE : View.GONE);
    }
}

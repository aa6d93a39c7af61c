/*
 * Works like the plain clear-button field and adds a toggle that shows or masks the typed
 * password. showPwd holds the toggle state, and each click flips it and then changes the eye icon
 * and the transformation method together, so the two stay in step. Focus and text changes still
 * drive the clear button and the underline. init reads color, size and hint but sets no input
 * type, so the starting look of the text comes from the layout.
 */
package com.telvebex.fwyzl.ui.custom;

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

import com.telvebex.core.utils.StringUtil;
import com.telvebex.fwyzl.R;

public class CusClearPasswordEditText extends LinearLayout {
    private LinearLayout container;
    private EditText edtInput;
    private Button btnClear, btnShowPwd;
    /**
     * Starts false, so the first click on btnShowPwd switches to plain text.
     */
    private boolean showPwd;

    public EditText editor() {
        return edtInput;
    }

    public CusClearPasswordEditText(Context context, AttributeSet attributeSet) {
        super(context, attributeSet);
        LayoutInflater layoutInflater = LayoutInflater.from(context);
        View rootView = layoutInflater.inflate(R.layout.cus_clear_password_edit_text, this);
        container = (LinearLayout)rootView.findViewById(R.id.container);
        edtInput = (EditText) rootView.findViewById(R.id.edtInput);
        btnClear = (Button) rootView.findViewById(R.id.btnClear);
        btnShowPwd = (Button) rootView.findViewById(R.id.btnShowPwd);

        edtInput.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean b) {
                if(b) {
                    // Focused with text shows the button; focused and empty hides it while keeping
                    // its space.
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
                // Recomputed after every edit, so emptying the field through the clear button also
                // hides that button.
                btnClear.setVisibility(edtInput.getText().toString().length() > 0 ? View.VISIBLE : View.INVISIBLE);
            }
        });

        btnClear.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                edtInput.setText(StringUtil.emptyString());
            }
        });

        btnShowPwd.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View view) {
                // The flag is flipped first, so the branch below handles the new state: from
                // false, the first click sets true, opens the eye and shows the text.
                showPwd = !showPwd;
                if(showPwd) {
                    btnShowPwd.setBackgroundResource(R.drawable.eye_open);
                    // HideReturnsTransformationMethod shows characters as typed, while
                    // PasswordTransformationMethod masks them.
                    edtInput.setTransformationMethod(HideReturnsTransformationMethod.getInstance());
                }
                else {
                    btnShowPwd.setBackgroundResource(R.drawable.eye_close);
                    edtInput.setTransformationMethod(PasswordTransformationMethod.getInstance());
                }
                // After switching, the caret goes to the end so typing continues after the last
                // character, e.g. "secret" leaves it at 6.
                Editable editable = edtInput.getText();
                Selection.setSelection(editable, editable.length());
            }
        });

        init(attributeSet);
    }

    public void init(AttributeSet attributeSet) {
        TypedArray typedArray = getContext().obtainStyledAttributes(attributeSet, R.styleable.CusAttr);
        // Text color comes from index 1 and defaults to black.
        int color = typedArray.getColor(1, Color.BLACK);
        edtInput.setTextColor(color);
        // -1 means no size attribute, so 15sp is used; otherwise the pixel value from getDimension
        // is used unchanged.
        float textSize = typedArray.getDimension(0, -1);
        if(textSize == -1)
            edtInput.setTextSize(15);
        else
            edtInput.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
        edtInput.setHint(typedArray.getString(2));
        // Recycled only after all reads; reading the array afterwards is not allowed.
        typedArray.recycle();
    }

    public void setCursorToEnd() {
        Editable editable = edtInput.getText();
        // Same caret move as the toggle uses, for callers that set text from code.
        Selection.setSelection(editable, editable.length());
    }

}

/*
 * Labelled text-input row: a title, an edit field, an optional show/hide-password button and a
 * clear button, with a line drawn along the bottom. Each constructor inflates the layout, wires
 * the child views in initViews, then reads XML attributes in applyAttributes, and that order
 * matters because the attribute code touches the children found by initViews. The focus listener
 * and the text watcher keep the clear button and the field's end margin in step with the shared
 * focused flag. onDraw reads the same flag to choose the bottom line's colour, so focus changes
 * call invalidate.
 */
package com.telvebex.commonandroidlib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.InputType;
import android.text.Selection;
import android.text.TextWatcher;
import android.text.method.HideReturnsTransformationMethod;
import android.text.method.PasswordTransformationMethod;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvebex.commonandroidlib.R;

import util.DensityUtils;

import app.util.StringUtils;

public class TitleEditText extends RelativeLayout {

    /**
     * 文本改变回调接口
     */
    public interface OnEditTextChangedListener {

    }

    public interface OnClearClickListener {

    }

    public interface OnEditFocusChangeListener {
    }

    /**
     * Starts false, so the first toggleEye call reveals the text.
     */
    private boolean eyeOpen;
    private TextView title;
    private EditText editText;
    private Button eyeButton;
    private Button clearButton;
    private int bottomBorderColor = Color.LTGRAY;
    private int bottomBorderHighlightColor = Color.GRAY;
    private Paint linePaint;
    private boolean showBottomLine;
    /**
     * Written by the focus listener and read by the text watcher and onDraw.
     */
    private boolean focused;
    /**
     * Pixel insets for the bottom line's left and right ends, read from attributes with a default
     * of 0.
     */
    private int bottomLinePaddingLeft;
    private int bottomLinePaddingRight;
    /**
     * Read by both clear-button helpers to pick the edit field's end margin, so it must be set
     * before those margins mean anything.
     */
    private boolean showEye;
    private Context context;

    public TitleEditText(Context context) {
        this(context, null);
    }

    public TitleEditText(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public TitleEditText(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        this.context = context;
        // Layouts skip onDraw by default, and the bottom line is drawn there.
        setWillNotDraw(false);
        LayoutInflater.from(context).inflate(R.layout.widget_title_edittext, this,
                true);
        initViews();
        // Must run after initViews, because it changes input type, visibility and layout params on
        // the child views found there.
        applyAttributes(context, attrs, defStyleAttr, 0);
    }

    public TitleEditText(Context context, AttributeSet attrs, int defStyleAttr, int defStyleRes) {
        super(context, attrs, defStyleAttr, defStyleRes);
        this.context = context;
        setWillNotDraw(false);
        LayoutInflater.from(context).inflate(R.layout.widget_title_edittext, this,
                true);
        initViews();
        applyAttributes(context, attrs, defStyleAttr, defStyleRes);
    }

    private void initViews() {
        title = findViewById(R.id.tvTitle);
        editText = findViewById(R.id.edtContent);
        eyeButton = findViewById(R.id.btnRightEye);
        clearButton = findViewById(R.id.btnRightClear);

        eyeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                toggleEye();
            }
        });

        clearButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {

                clearContent();
            }
        });

        // Stroke paint for the bottom line; onDraw sets its colour on every pass, so the colour
        // set here is only a starting value.
        linePaint = new Paint();
        linePaint.setStyle(Paint.Style.STROKE);
        linePaint.setColor(bottomBorderColor);
        focused = editText.isFocused();

        // Sets the clear button's first state from any text the inflated layout already holds.
        if (editText.getText().toString().length() > 0) {
            showClearButton();
        } else {
            hideClearButton();
        }

        editText.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {

                // The clear button shows only while the field has focus and holds text; losing
                // focus always hides it.
                focused = hasFocus;

                if (focused) {
                    if (editText.getText().toString().length() > 0) {
                        showClearButton();
                    } else {
                        hideClearButton();
                    }
                } else {
                    hideClearButton();
                }

                // Redraws so onDraw switches between the highlight and normal line colours.
                invalidate();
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

                // Without focus the button stays hidden, so text set in code while unfocused does
                // not show it.
                if (focused) {
                    if (editText.getText().toString().length() > 0) {
                        showClearButton();
                    } else {
                        hideClearButton();
                    }
                }
            }
        });
    }

    private void applyAttributes(Context context, AttributeSet attrs,
                                 int defStyleAttr, int defStyle) {
        if (attrs != null) {
            // A null attrs (the one-argument constructor) skips all styling, leaving the layout
            // defaults.
            TypedArray a = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.TitleEditText, defStyleAttr, defStyle);

            if (a != null) {
                boolean isPasswordContent = a.getBoolean(
                        R.styleable.TitleEditText_isPasswordContent, false);
                if (isPasswordContent) {
                    // The password variation masks the input, which toggleEye later switches
                    // between masked and plain.
                    editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
                } else {
                    editText.setInputType(InputType.TYPE_CLASS_TEXT);
                }

                showEye = a.getBoolean(R.styleable.TitleEditText_showEye, false);
                // With no eye button, the clear button loses its rule to sit before the eye button
                // and is pinned to the parent's right edge instead.
                if (!showEye) {
                    eyeButton.setVisibility(View.GONE);
                    LayoutParams params = (LayoutParams) clearButton
                            .getLayoutParams();
                    params.removeRule(RelativeLayout.START_OF);
                    params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
                    clearButton.setLayoutParams(params);
                }

                bottomBorderHighlightColor = a.getColor(R.styleable.TitleEditText_bottomBorderHighlightColor, Color.GRAY);
                a.recycle();
            }

            // A second attribute set holds the title, content and bottom-line properties; it is
            // read into the same variable after the first array is recycled.
            a = context.getTheme().obtainStyledAttributes(attrs,
                    R.styleable.ShareAttrs, defStyleAttr, defStyle);

            if (a != null) {
                title.setTextColor(a.getColor(R.styleable.ShareAttrs_titleColor,
                        Color.BLACK));
                title.setText(a.getString(R.styleable.ShareAttrs_title));
                // getDimension returns pixels, hence COMPLEX_UNIT_PX; the default is 15sp
                // converted to pixels.
                title.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        a.getDimension(R.styleable.ShareAttrs_titleSize,
                                DensityUtils.sp2px(getContext(), 15)));
                // Width is set only when titleWidth is given as a nonzero size; otherwise the
                // title keeps its layout width.
                if (a.getDimensionPixelSize(R.styleable.ShareAttrs_titleWidth, 0) != 0) {
                    title.setWidth(a.getDimensionPixelSize(R.styleable.ShareAttrs_titleWidth, 60));
                }

                editText.setText(a.getString(R.styleable.ShareAttrs_contentTxt));
                editText.setHint(a.getString(R.styleable.ShareAttrs_contentHint));
                editText.setTextSize(
                        TypedValue.COMPLEX_UNIT_PX,
                        a.getDimension(R.styleable.ShareAttrs_contentSize,
                                DensityUtils.sp2px(getContext(), 15)));
                editText.setTextColor(a.getColor(R.styleable.ShareAttrs_contentColor,
                        Color.BLACK));
                // With no contentHintColor, the field keeps its current hint colour.
                editText.setHintTextColor(a.getColor(R.styleable.ShareAttrs_contentHintColor,
                        editText.getCurrentHintTextColor()));

                // 0 gives start alignment; the default 1 and any other value give end alignment.
                int titleGravity = a.getInteger(R.styleable.ShareAttrs_titleGravity, 1);

                if (titleGravity == 0) {
                    title.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                } else {
                    title.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                }

                // Unlike the title, the content defaults to 0, which is start alignment.
                int contentGravity = a.getInteger(R.styleable.ShareAttrs_contentGravity, 0);

                if (contentGravity == 0) {
                    editText.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
                } else {
                    editText.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
                }

                bottomBorderColor = a.getColor(R.styleable.ShareAttrs_bottomBorderColor, Color.LTGRAY);
                showBottomLine = a.getBoolean(R.styleable.ShareAttrs_showBottomLine, true);
                bottomLinePaddingLeft = a.getDimensionPixelSize(R.styleable.ShareAttrs_bottomLinePaddingLeft, 0);
                bottomLinePaddingRight = a.getDimensionPixelSize(R.styleable.ShareAttrs_bottomLinePaddingRight, 0);
                // Puts the cursor after text supplied through contentTxt.
                if (editText.getText().length() > 0) {
                    setCursorToEnd();
                }
                a.recycle();
            }
        }
    }

    /**
     * End margins in dp: with the eye button 44, otherwise 18, leaving room for whichever buttons
     * stay visible.
     */
    private void hideClearButton() {
        clearButton.setVisibility(View.GONE);

        LayoutParams params = (LayoutParams) editText.getLayoutParams();

        if (showEye) {
            params.setMarginEnd(DensityUtils.dp2px(getContext(), 44));
        } else {
            params.setMarginEnd(DensityUtils.dp2px(getContext(), 18));
        }

        editText.setLayoutParams(params);
    }

    /**
     * With the clear button showing, the margin grows to 88dp with the eye button or 44dp without
     * it, so the text does not run under the buttons.
     */
    private void showClearButton() {
        clearButton.setVisibility(View.VISIBLE);
        LayoutParams params = (LayoutParams) editText.getLayoutParams();

        if (showEye) {
            params.setMarginEnd(DensityUtils.dp2px(getContext(), 88));
        } else {
            params.setMarginEnd(DensityUtils.dp2px(getContext(), 44));
        }

        editText.setLayoutParams(params);
    }

    /**
     * Setting empty text fires the text watcher, which hides the clear button while the field is
     * focused; requestFocus then keeps the field active.
     */
    public void clearContent() {
        editText.setText(StringUtils.emptyString());
        editText.requestFocus();
    }

    public EditText getEditText() {
        return editText;
    }

    public Editable getText() {
        return editText.getText();
    }

    /**
     * Stops focus and the cursor on the edit field, which also keeps the focus listener from
     * showing the clear button.
     */
    public void setReadOnly(boolean readOnly) {
        editText.setCursorVisible(!readOnly);
        editText.setFocusable(!readOnly);
        editText.setFocusableInTouchMode(!readOnly);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        // Highlight colour while focused, normal colour otherwise.
        if (showBottomLine) {
            if (focused) {
                linePaint.setColor(bottomBorderHighlightColor);
            } else {
                linePaint.setColor(bottomBorderColor);
            }

            // Drawn one pixel above the bottom edge; for example, width 400 with paddings 16 and
            // 16 draws from x=16 to x=383.
            canvas.drawLine(bottomLinePaddingLeft, this.getHeight() - 1,
                    this.getWidth() - 1 - bottomLinePaddingRight,
                    this.getHeight() - 1, linePaint);
        }
    }

    public void setOnEditFocusChangeListener(OnEditFocusChangeListener listener) {

    }

    public void setOnEditTextChangedListener(OnEditTextChangedListener listener) {

    }

    public void setOnClearClickListener(OnClearClickListener listener) {

    }

    /**
     * Does nothing on empty text; otherwise puts a collapsed selection at the text length.
     */
    public void setCursorToEnd() {
        if (editText.getText().toString().length() > 0) {
            Editable etext = editText.getText();
            Selection.setSelection(etext, etext.length());
        }
    }

    public void setText(String text) {
        editText.setText(text);
    }

    /**
     * Flips between plain display (HideReturnsTransformationMethod) and masked display
     * (PasswordTransformationMethod), changing the eye button's background to match.
     */
    public void toggleEye() {

        eyeOpen = !eyeOpen;
        if (eyeOpen) {
            editText.setTransformationMethod(HideReturnsTransformationMethod
                    .getInstance());
            eyeButton.setBackgroundResource(R.drawable.bg_eye_open);
        } else {
            editText.setTransformationMethod(PasswordTransformationMethod
                    .getInstance());
            eyeButton.setBackgroundResource(R.drawable.bg_eye_close);
        }

        // Puts the cursor back at the end after the display mode changes.
        setCursorToEnd();
    }

    /**
     * Replaces the whole input type, including any password variation set from attributes.
     */
    public void setDecimalKeyboard() {
        editText.setInputType(InputType.TYPE_NUMBER_FLAG_DECIMAL | InputType.TYPE_CLASS_NUMBER);
    }
}

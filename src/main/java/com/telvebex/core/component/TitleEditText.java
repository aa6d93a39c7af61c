/*
 * A composite input row: a title label, an editable field, a clear button and an optional eye
 * button that masks or reveals the text, with a line drawn along the bottom. Construction inflates
 * the layout, finds the child views, applies XML attributes and then installs listeners, in that
 * order, because each step uses what the one before it set. A private TextWatcher on the field
 * keeps the clear button in step with the text and relays every callback to watchers registered on
 * this view. The focused flag is set by the focus listener and shared by the clear-button logic
 * and onDraw, which picks the line color from it.
 */
package com.telvebex.core.component;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.os.Handler;
import android.text.Editable;
import android.text.InputType;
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

import com.telvebex.core.R;

import java.util.ArrayList;

import app.util2.ScreenUtils;
import app.util2.StringUtils;

/**
 * 标题输入控件
 * 
 */
public class TitleEditText extends RelativeLayout {

	/**
	 * 焦点变更侦听器
	 */
	public static interface OnEditFocusListener {

	}

	/**
	 * 是否获得焦点
	 */
	private boolean focused;

	/**
	 * Starts false, and each toggleEye call flips it before choosing the transformation and icon;
	 * the initial masking comes only from the input type set by attributes.
	 */
	private boolean eyeOpen;
	/**
	 * Empties the field when tapped. Its visibility follows text length and focus until
	 * hideClearButton is called.
	 */
	private Button clearButton;
	/**
	 * Shown only when showEye is set in XML; tapping it calls toggleEye.
	 */
	private Button eyeButton;
	/**
	 * 输入框
	 */
	private EditText contentView;
	/**
	 * 绘制器
	 */
	private Paint linePaint;

	/**
	 * 标题
	 */
	private TextView titleView;
	/**
	 * TextWatcher 列表
	 */
	private ArrayList<TextWatcher> textWatchers;
	/**
	 * 底部线条的颜色
	 */
	private int bottomLineColor = Color.LTGRAY;
	/**
	 * 底部线条高亮时的颜色
	 */
	private int bottomLineFocusColor = Color.GRAY;
	/**
	 * 左侧空白
	 */
	private int lineStartPadding;
	/**
	 * 右侧空白
	 */
	private int lineEndPadding;
	/**
	 * 是否显示底部线条
	 */
	private boolean showBottomLine;
	/**
	 * 清空按钮是否隐藏
	 */
	private boolean clearButtonHidden;
	/**
	 * 是否显示可见按钮
	 */
	private boolean showEyeButton;

	/**
	 * Constructor for use from code. With no attributes, applyAttributes returns at once, so
	 * colors and line settings keep their field defaults and the views keep the layout's own
	 * values.
	 */
	public TitleEditText(final Context context) {
		this(context, null);
	}

	public TitleEditText(final Context context, final AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleEditText(final Context context, final AttributeSet attrs,
			final int defStyle) {
		super(context, attrs, defStyle);
		// A ViewGroup skips its own onDraw by default; clearing this flag lets onDraw paint the
		// bottom line.
		setWillNotDraw(false);
		// attachToRoot is true, so the layout's children become children of this view and
		// findViews can reach them with findViewById.
		LayoutInflater.from(context).inflate(R.layout.component_title_edit_text,this, true);
		// Order matters: applyAttributes writes into the views found here, and setupListeners
		// reads bottomLineColor and the initial text that the attributes set.
		findViews();
		applyAttributes(context, attrs);
		setupListeners();
	}

	/**
	 * Four-argument form that also takes a default style resource; RelativeLayout offers it only
	 * from API 21. It runs the same three steps in the same order.
	 */
	public TitleEditText(final Context context, final AttributeSet attrs,
			final int defStyle, final int defaultStyle) {
		super(context, attrs, defStyle, defaultStyle);
		setWillNotDraw(false);
		LayoutInflater.from(context).inflate(R.layout.component_title_edit_text,
				this, true);
		findViews();
		applyAttributes(context, attrs);
		setupListeners();
	}

	/**
	 * 应用属性
	 * 
	 * @param context
	 * @param attrs
	 */
	private void applyAttributes(final Context context,
			final AttributeSet attrs) {
		// With no attribute set nothing is read, and the eye and clear buttons keep the layout's
		// visibility and placement.
		if (attrs == null) {
			// 空的属性则不做处理
			return;
		}
		// Two styleables are read: TitleEditText holds the password, eye and highlight options,
		// and ShareAttrs holds the title, content and bottom-line options.
		TypedArray titleAttrs = context.obtainStyledAttributes(attrs,
				R.styleable.TitleEditText);
		TypedArray commonAttrs = context.obtainStyledAttributes(attrs,
				R.styleable.ShareAttrs);
		if (titleAttrs == null || commonAttrs == null) {
			return;
		}
		titleView.setTextColor(commonAttrs.getColor(
				R.styleable.ShareAttrs_titleColor, Color.BLACK));
		titleView.setText(commonAttrs
				.getString(R.styleable.ShareAttrs_title));

		// getDimension returns pixels, so the size is set in px. Without the attribute it falls
		// back to 15sp, converted to px by ScreenUtils.
		titleView.setTextSize(TypedValue.COMPLEX_UNIT_PX, commonAttrs
				.getDimension(R.styleable.ShareAttrs_titleSize,
						ScreenUtils.sp2px(getContext(), 15.0F)));
		// A width is applied only when titleWidth resolves to a nonzero pixel size; otherwise the
		// title keeps its layout width.
		if (commonAttrs.getDimensionPixelSize(R.styleable.ShareAttrs_titleWidth, 0) != 0) {
			titleView.setWidth(commonAttrs.getDimensionPixelSize(R.styleable.ShareAttrs_titleWidth, 60));
		}

		
		// A contentTxt attribute pre-fills the field; the cursor is moved to its end further down.
		contentView.setText(commonAttrs
				.getString(R.styleable.ShareAttrs_contentTxt));
		contentView.setHint(commonAttrs
				.getString(R.styleable.ShareAttrs_contentHint));
		contentView.setTextSize(TypedValue.COMPLEX_UNIT_PX, commonAttrs
				.getDimension(R.styleable.ShareAttrs_contentSize,
						ScreenUtils.sp2px(getContext(), 15.0F)));

		contentView.setTextColor(commonAttrs.getColor(
				R.styleable.ShareAttrs_contentColor, Color.BLACK));

		// isPasswordContent selects a masked text input type, and plain text otherwise.
		// setDecimalKeyboard or setPhoneKeyboard, called later, replace this type entirely.
		if (titleAttrs.getBoolean(
				R.styleable.TitleEditText_isPasswordContent, false)) {
			// 密码输入框
			contentView
					.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
		} else {
			// 普通输入框
			contentView.setInputType(InputType.TYPE_CLASS_TEXT);
		}
		showEyeButton = titleAttrs.getBoolean(R.styleable.TitleEditText_showEye,
				false);
		if (showEyeButton) {
			// 显示可见按钮
			eyeButton.setVisibility(View.VISIBLE);
		} else {
			// Without the eye button, the clear button is pinned to the parent's right edge, and
			// the eye button is then removed from layout.
			RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) clearButton
					.getLayoutParams();
			layoutParams.addRule(ALIGN_PARENT_RIGHT);
			clearButton.setLayoutParams(layoutParams);
			eyeButton.setVisibility(View.GONE);
		}

		// Gravity codes: titleGravity 0 means left and any other value means right, default 1
		// (right); contentGravity uses the same mapping with default 0 (left).
		if (commonAttrs.getInteger(R.styleable.ShareAttrs_titleGravity, 1) == 0) {
			titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		} else {
			titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
		if (commonAttrs.getInteger(R.styleable.ShareAttrs_contentGravity, 0) == 0) {
			contentView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		} else {
			contentView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}
		// These are read here but used by onDraw: the normal color when unfocused, the highlight
		// color when focused, and the line inset by the two paddings. The line is drawn only if
		// showBottomLine, default true.
		bottomLineColor = commonAttrs.getColor(
				R.styleable.ShareAttrs_bottomBorderColor, Color.LTGRAY);
		bottomLineFocusColor = titleAttrs.getColor(
				R.styleable.TitleEditText_bottomBorderHighlightColor,
				Color.GRAY);
		showBottomLine = commonAttrs.getBoolean(
				R.styleable.ShareAttrs_showBottomLine, true);
		lineStartPadding = commonAttrs.getDimensionPixelSize(
				R.styleable.ShareAttrs_bottomLinePaddingLeft, 0);
		lineEndPadding = commonAttrs.getDimensionPixelSize(
				R.styleable.ShareAttrs_bottomLinePaddingRight, 0);
		
		// Puts the cursor after pre-filled text right away, with no delay.
		if (contentView.getText().length()>0)
		{
			setCursorToEnd();
		}
		// Recycling returns the arrays to the framework, so they must not be used after this
		// point.
		titleAttrs.recycle();
		commonAttrs.recycle();
	}

	/**
	 * 更新清除按钮
	 */
	private void setClearButtonVisibility(final boolean isShow) {
		// Hiding uses GONE when the eye button is shown, which removes the clear button from
		// layout, and INVISIBLE otherwise, which keeps its space.
		if (isShow) {
			clearButton.setVisibility(View.VISIBLE);
		} else {
			if (showEyeButton) {
				clearButton.setVisibility(View.GONE);
			} else {
				clearButton.setVisibility(View.INVISIBLE);
			}
		}
	}

	/**
	 * 查找所有控件
	 */
	private void findViews() {
		// The IDs come from component_title_edit_text. A missing ID leaves a null field, and the
		// listener setup below then throws a NullPointerException.
		titleView = (TextView) findViewById(R.id.tvTitle);
		contentView = (EditText) findViewById(R.id.edtContent);
		eyeButton = (Button) findViewById(R.id.btnRightEye);
		clearButton = (Button) findViewById(R.id.btnRightClear);

		eyeButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				toggleEye();
			}
		});

		clearButton.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(final View v) {
				clearContent();
			}
		});
	}

	/**
	 * 设置侦听器
	 */
	private void setupListeners() {
		// The paint starts with the bottomLineColor read by applyAttributes; onDraw sets its color
		// again on every draw.
		linePaint = new Paint();
		linePaint.setStyle(Paint.Style.STROKE);
		linePaint.setColor(bottomLineColor);
		// Seeds the focus state for onDraw and the text watcher, because the focus listener fires
		// only on later changes.
		focused = contentView.isFocused();
		// Sets the clear button's initial state: visible only if the field already holds text, for
		// example from contentTxt.
		if (!clearButtonHidden) {
			setClearButtonVisibility(contentView.getText().toString().length() > 0);
		}
		contentView
				.setOnFocusChangeListener(new View.OnFocusChangeListener() {

					@Override
					public void onFocusChange(final View v,
							final boolean hasFocus) {
						// Losing focus always hides the clear button, and gaining focus shows it
						// only for nonempty text. invalidate then redraws the line in the matching
						// color.
						focused = hasFocus;
						if (!clearButtonHidden) {
							if (focused) {
								setClearButtonVisibility(contentView.getText().toString()
										.length() > 0);
							} else {
								setClearButtonVisibility(false);
							}
						}
						invalidate();
						
						if (hasFocus)
						{
							// Posted with a 50 ms delay, so the selection is set after this
							// callback returns and not during focus handling.
							setCursorToEnd(50);
						}
					}
				});

		// The single internal watcher: it updates the clear button while focused, then relays each
		// callback to the registered watchers in the order they were added.
		contentView.addTextChangedListener(new TextWatcher() {

			@Override
			public void afterTextChanged(final Editable s) {
				// Acts only while focused, so setText on an unfocused field does not show the
				// clear button.
				if (focused && !clearButtonHidden) {
					setClearButtonVisibility(contentView.getText().toString()
							.length() > 0);
				}
				if (textWatchers != null) {
					ArrayList<TextWatcher> watchers = new ArrayList<TextWatcher>(textWatchers);
					int size = watchers.size();
					// The list is copied before the loop, so a watcher added during dispatch is not
					// called in this pass.
					for (int index = 0; index < size; index++) {
						watchers.get(index).afterTextChanged(s);
					}
				}
			}

			@Override
			public void beforeTextChanged(final CharSequence s,
					final int start, final int count, final int after) {
				if (textWatchers != null) {
					// Because the list is copied, a watcher can remove itself or others during
					// dispatch without disturbing this loop.
					ArrayList<TextWatcher> watchers = new ArrayList<TextWatcher>(textWatchers);
					int size = watchers.size();
					for (int index = 0; index < size; index++) {
						watchers.get(index).beforeTextChanged(s, start, count, after);
					}
				}
			}

			@Override
			public void onTextChanged(final CharSequence s, final int start,
					final int before, final int count) {
				if (textWatchers != null) {
					ArrayList<TextWatcher> watchers = new ArrayList<TextWatcher>(textWatchers);
					int size = watchers.size();
					for (int index = 0; index < size; index++) {
						watchers.get(index).onTextChanged(s, start, before, count);
					}
				}
			}
		});
	}

	/**
	 * Registers a watcher for relayed callbacks. The list is created on first use and duplicates
	 * are kept, so a watcher added twice is called twice.
	 */
	public void addTextChangedListener(final TextWatcher textWatcher) {
		if (this.textWatchers == null) {
			this.textWatchers = new ArrayList<TextWatcher>();
		}
		this.textWatchers.add(textWatcher);
	}

	/**
	 * 清除内容
	 */
	public void clearContent() {
		// The empty text goes through the relayed watchers. requestFocus then moves focus here; if
		// focus was elsewhere, the focus listener sees empty text and hides the clear button.
		contentView.setText(StringUtils.emptyString());
		contentView.requestFocus();
	}

	/**
	 * 获取输入框
	 * 
	 * @return
	 */
	public EditText getEditText() {
		// Watchers added straight to this EditText are not in textWatchers, and
		// removeTextChangedListener cannot remove them.
		return contentView;
	}

	/**
	 * 获取焦点变更侦听器
	 * 
	 * @return
	 */
	public OnEditFocusListener getOnEditFocusChangeListener() {
		return null;
	}

	/**
	 * 设置焦点变更侦听器
	 * 
	 * @param listener
	 */
	public void setOnEditFocusChangeListener(final OnEditFocusListener listener) {
	}

	/**
	 * 获取内容
	 * 
	 * @return
	 */
	public Editable getText() {
		return contentView.getText();
	}

	/**
	 * 隐藏清空按钮
	 */
	public void hideClearButton() {
		// The flag stays set because nothing in this class resets it, so later focus and text
		// changes never show the button again.
		clearButtonHidden = true;
		setClearButtonVisibility(false);
	}

	@Override
	protected void onDraw(final Canvas canvas) {
		super.onDraw(canvas);
		// The line runs along the last pixel row. For example, width 400, height 48 and paddings
		// 16 and 16 draw it from (16, 47) to (383, 47).
		if (showBottomLine) {
			// 画线
			if (focused) {
				linePaint.setColor(bottomLineFocusColor);
			} else {
				linePaint.setColor(bottomLineColor);
			}
			canvas.drawLine(lineStartPadding, getHeight() - 1, getWidth() - 1
					- lineEndPadding, getHeight() - 1, linePaint);
		}
	}

	/**
	 * 移除侦听器
	 * 
	 * @param textWatcher
	 */
	public void removeTextChangedListener(final TextWatcher textWatcher) {
		if (this.textWatchers != null) {
			// Removes only the first equal entry, so a watcher registered twice stays registered
			// once. If no watcher was ever added, this does nothing.
			int index = this.textWatchers.indexOf(textWatcher);
			if (index >= 0) {
				this.textWatchers.remove(index);
			}
		}
	}

	/**
	 * 设置游标到结尾
	 */
	public void setCursorToEnd() {
		this.setCursorToEnd(0);
	}
	
	/**
	 * 设置游标到结尾
	 */
	public void setCursorToEnd(int delay) {
		
		// A delay of zero or less sets the selection at once. A positive delay posts it through a
		// Handler on the calling thread's Looper, and the text length is read when it runs, not
		// now.
		if (delay <= 0)
		{
			contentView.setSelection(contentView.getText().length());
		} else
		{
			Handler handler=new Handler();
			handler.postDelayed(new Runnable() {
				
				@Override
				public void run() {
					contentView.setSelection(contentView.getText().length());
				}
			}, delay);
		}
		
	}

	/**
	 * 设置内容
	 * 
	 * @param txt
	 */
	public void setText(final String txt) {
		// Replaces the text through the field, so the relayed watchers fire.
		contentView.setText(txt);
	}

	/**
	 * 切换可见性
	 */
	public void toggleEye() {
		// When eyeOpen is true the characters show as typed, and when false they are masked again.
		// Only the transformation changes; the input type set from attributes stays as it was.
		eyeOpen = !eyeOpen;
		if (eyeOpen) {
			// 可见
			contentView.setTransformationMethod(HideReturnsTransformationMethod
					.getInstance());
			eyeButton.setBackgroundResource(R.drawable.bg_eye_open);
		} else {
			// 不可见
			contentView
					.setTransformationMethod(PasswordTransformationMethod
					.getInstance());
			eyeButton.setBackgroundResource(R.drawable.bg_eye_close);
		}
		setCursorToEnd();
	}
	
	/**
	 * 设置小数虚拟键盘
	 */
	public void setDecimalKeyboard()
	{
		// Replaces the whole input type and drops any password variation from attributes. No
		// signed flag is set, so a minus sign is not offered.
		this.contentView.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
	}
	
	/**
	 * 设置电话虚拟键盘
	 */
	public void setPhoneKeyboard()
	{
		this.contentView.setInputType(InputType.TYPE_CLASS_PHONE);
	}
	
	/**
	 * 设置只读
	 */
	public void setReadOnly() {
		// Only focus is turned off: setText can still change the text, and the focus listener
		// stops firing, so the clear button stays as it is.
		this.contentView.setCursorVisible(false);
		this.contentView.setFocusable(false);
		this.contentView.setFocusableInTouchMode(false);
	}

}

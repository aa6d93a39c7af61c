/*
 * Builds a settings-style row by inflating a layout with a title, detail text, optional icon,
 * arrow and clear button, then styling them from XML attributes. Each constructor inflates first,
 * then initViews looks up the children and wires the clear button and a text watcher, then
 * applyAttributes reads two styleable sets. The showClear and showIndicator flags are shared
 * state: the watcher and the show/hide helpers read them to toggle the clear button and set the
 * detail text's end margin. dispatchDraw paints an optional hairline along the bottom edge using
 * the stored color and insets.
 */
package com.telvebex.commonandroidlib.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.telvebex.commonandroidlib.R;

import util.DensityUtils;

import app.util.StringUtils;

public class TitleTextView extends RelativeLayout {
	private TextView titleView;
	private TextView contentView;
	private ImageView iconView;
	private ImageView arrowView;
	private Button clearButton;
	/**
	 * Starts as light gray and is overwritten by applyAttributes after borderPaint is created,
	 * which is why dispatchDraw reapplies it to the paint on every draw.
	 */
	private int bottomBorderColor = Color.LTGRAY;
	private boolean showBottomLine;
	/**
	 * Both clear-button helpers size the detail text's end margin from this flag, so it has to be
	 * set before either helper runs.
	 */
	private boolean showIndicator;
	private boolean clearVisible;
	/**
	 * While false, the text watcher leaves the clear button untouched.
	 */
	private boolean showClear;
	private int bottomLinePaddingLeft;
	private int bottomLinePaddingRight;
	private Paint borderPaint;
	private Context context;

	public interface OnContentTextChangedListener {
	}

	/**
	 * Passing null attributes makes applyAttributes return at once, so every flag keeps its Java
	 * default false and no bottom line is drawn.
	 */
	public TitleTextView(Context context) {
		this(context, null);
	}

	public TitleTextView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public TitleTextView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);

		this.context = context;

		// Inflation must come first, because initViews finds the children by id and they exist
		// only once the layout is attached to this view.
		LayoutInflater.from(context).inflate(R.layout.widget_title_textview,
				this, true);

		initViews();
		applyAttributes(context, attrs, defStyleAttr, 0);
	}

	public TitleTextView(Context context, AttributeSet attrs, int defStyleAttr,
			int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);

		this.context = context;

		LayoutInflater.from(context).inflate(R.layout.widget_title_textview,
				this, true);

		initViews();
		applyAttributes(context, attrs, defStyleAttr, defStyleRes);
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		iconView = (ImageView) findViewById(R.id.imgIcon);
		contentView = (TextView) findViewById(R.id.tvDetail);
		arrowView = (ImageView) findViewById(R.id.imgArrow);
		clearButton = (Button) findViewById(R.id.btnRightClear);

		// Emptying the text fires the watcher below, which then hides this button whenever
		// showClear is set.
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contentView.setText(StringUtils.emptyString());
			}
		});

		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(bottomBorderColor);

		if (showClear) {
			int contentLen = contentView.getText().toString().length();

			if (contentLen > 0) {
				showClearButton();
			} else {
				hideClearButton();
			}
		}

		// Keeps the clear button in step with the content. Any non-empty text shows it, empty text
		// hides it, and each change also recomputes the content margin through the helpers.
		contentView.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				if (showClear) {
					int contentLen = contentView.getText().toString().length();

					if (contentLen > 0) {
						showClearButton();
					} else {
						hideClearButton();
					}
				}
			}
		});
	}

	private void applyAttributes(Context context, AttributeSet attrs,
			int defStyleAttr, int styleRes) {
		// Views constructed in code have no attributes, so the row keeps whatever the inflated
		// layout declared.
		if (attrs == null) {
			return;
		}
		// XML values are resolved first, with defStyleAttr and then styleRes as fallbacks.
		TypedArray typedArray = context.getTheme().obtainStyledAttributes(
				attrs, R.styleable.TitleTextView, defStyleAttr, styleRes);
		if (typedArray != null) {
			boolean showIcon = typedArray.getBoolean(
					R.styleable.TitleTextView_showIcon, false);

			// With the icon gone, the title is anchored to the parent's left edge instead.
			if (!showIcon) {
				iconView.setVisibility(View.GONE);
				LayoutParams layoutParams = (RelativeLayout.LayoutParams) titleView
						.getLayoutParams();
				layoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				titleView.setLayoutParams(layoutParams);
			} else {
				ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(
						ViewGroup.LayoutParams.WRAP_CONTENT,
						ViewGroup.LayoutParams.WRAP_CONTENT);
				layoutParams.width = typedArray.getDimensionPixelSize(
						R.styleable.TitleTextView_iconWidth, 0);
				layoutParams.height = typedArray.getDimensionPixelSize(
						R.styleable.TitleTextView_iconHeight, 0);
				// Sizes override the layout only when both are non-zero. For example, iconWidth
				// 24dp with no iconHeight leaves the layout's icon size in place.
				if (layoutParams.width != 0 && layoutParams.height != 0) {
					iconView.getLayoutParams().width = layoutParams.width;
					iconView.getLayoutParams().height = layoutParams.height;
				}
				// A missing iconBackground yields 0, and setBackgroundResource(0) removes any
				// background.
				int iconResId = typedArray.getResourceId(
						R.styleable.TitleTextView_iconBackground, 0);
				iconView.setBackgroundResource(iconResId);
			}

			// Defaults to showing the arrow. It is read before the helper calls below because they
			// compute margins from it.
			showIndicator = typedArray.getBoolean(
					R.styleable.TitleTextView_showIndicator, true);
			showClear = typedArray.getBoolean(
					R.styleable.TitleTextView_showClear, false);

			if (showIndicator) {
				arrowView.setVisibility(View.VISIBLE);
			} else {
				arrowView.setVisibility(View.GONE);
			}

			if (showClear) {
				showClearButton();
			} else {
				hideClearButton();
			}
			typedArray.recycle();
		}

		typedArray = context.getTheme().obtainStyledAttributes(attrs,
				R.styleable.ShareAttrs, defStyleAttr, styleRes);
		if (typedArray != null) {
			titleView.setTextColor(typedArray.getColor(
					R.styleable.ShareAttrs_titleColor, Color.BLACK));
			titleView.setText(typedArray
					.getString(R.styleable.ShareAttrs_title));
			// getDimension already returns pixels, so the size is applied as COMPLEX_UNIT_PX to
			// avoid scaling twice. The 15sp fallback is converted to pixels for the same reason.
			titleView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					typedArray.getDimension(R.styleable.ShareAttrs_titleSize,
							DensityUtils.sp2px(getContext(), 15.0F)));

			int titleWidth = typedArray.getDimensionPixelSize(
					R.styleable.ShareAttrs_titleWidth, 0);

			if (titleWidth != 0) {
				titleView
						.setWidth(typedArray.getDimensionPixelSize(
								R.styleable.ShareAttrs_titleWidth, 60));
			}

			contentView.setTextColor(typedArray.getColor(
					R.styleable.ShareAttrs_contentColor, Color.BLACK));
			contentView.setText(typedArray
					.getString(R.styleable.ShareAttrs_contentTxt));
			contentView.setTextSize(
					TypedValue.COMPLEX_UNIT_PX,
					typedArray.getDimension(R.styleable.ShareAttrs_contentSize,
							DensityUtils.sp2px(getContext(), 15.0F)));

			// A value of 0 means start-aligned and any other value means end-aligned. The title
			// defaults to 1 (end) and the content to 0 (start).
			int titleGravity = typedArray.getInteger(
					R.styleable.ShareAttrs_titleGravity, 1);

			if (titleGravity == 0) {
				titleView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			} else {
				titleView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
			}

			int contentGravity = typedArray.getInteger(
					R.styleable.ShareAttrs_contentGravity, 0);

			if (contentGravity == 0) {
				contentView.setGravity(Gravity.START | Gravity.CENTER_VERTICAL);
			} else {
				contentView.setGravity(Gravity.END | Gravity.CENTER_VERTICAL);
			}

			contentView.setHint(typedArray
					.getString(R.styleable.ShareAttrs_contentHint));
			// These four values are only stored here and are read by dispatchDraw.
			bottomBorderColor = typedArray.getColor(
					R.styleable.ShareAttrs_bottomBorderColor, Color.LTGRAY);
			showBottomLine = typedArray.getBoolean(
					R.styleable.ShareAttrs_showBottomLine, true);
			bottomLinePaddingLeft = typedArray.getDimensionPixelSize(
					R.styleable.ShareAttrs_bottomLinePaddingLeft, 0);
			bottomLinePaddingRight = typedArray.getDimensionPixelSize(
					R.styleable.ShareAttrs_bottomLinePaddingRight, 0);

			typedArray.recycle();
		}
	}

	private void hideClearButton() {
		clearButton.setVisibility(View.GONE);
		clearVisible = false;

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView
				.getLayoutParams();

		// With the clear button hidden, only the arrow needs room: 44 dp when the arrow is shown,
		// 0 otherwise.
		if (showIndicator) {
			lp.setMarginEnd(DensityUtils.dp2px(getContext(), 44.0F));
		} else {
			lp.setMarginEnd(DensityUtils.dp2px(getContext(), 0.0F));
		}

		// 应用参数
		contentView.setLayoutParams(lp);
	}

	private void showClearButton() {
		clearButton.setVisibility(View.VISIBLE);
		clearVisible = true;

		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) contentView
				.getLayoutParams();

		// The visible clear button adds 44 dp to the arrow's space: 88 dp with the arrow, 44 dp
		// without it.
		if (showIndicator) {
			lp.setMarginEnd(DensityUtils.dp2px(getContext(), 88.0F));
		} else {
			lp.setMarginEnd(DensityUtils.dp2px(getContext(), 44.0F));
		}

		// 应用参数
		contentView.setLayoutParams(lp);
	}

	/**
	 * Drawing here, after the children, puts the line above them. It also runs even when this
	 * ViewGroup skips onDraw, which it may do by default.
	 */
	@Override
	public void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);

		if (showBottomLine) {
			borderPaint.setColor(bottomBorderColor);

			// The line sits on the last pixel row and is inset at both ends. For example, width
			// 400 with insets 16 and 16 draws from x=16 to x=383.
			canvas.drawLine(bottomLinePaddingLeft, getHeight() - 1, getWidth()
					- 1 - bottomLinePaddingRight, getHeight() - 1, borderPaint);
		}
	}

	public void setOnContentTextChangedListener(OnContentTextChangedListener l) {
	}

	public TextView getContentTextView() {
		return contentView;
	}

	public ImageView getIconImageView() {
		return iconView;
	}

	public TextView getTitleTextView() {
		return titleView;
	}

	public void setContent(String txt) {
		contentView.setText(txt);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}

}

/*
 * Builds a row view by inflating a layout with a title, detail text, optional icon, arrow and
 * clear button, then configuring them from two styleable attribute sets. The constructors run
 * three steps in order: look up the children, read the attributes, then create the border paint
 * and text watcher. Running the last step after the attributes means it already sees the final
 * showClear and color values. Instead of margins, the arrow and clear-button combination is
 * expressed as RelativeLayout rules on the content or the button. onDraw paints an optional
 * hairline along the bottom edge.
 */
package com.telvebex.core.component;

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

import com.telvebex.core.R;

import app.util2.ScreenUtils;
import app.util2.StringUtils;

public class ImageTextViewIndicator extends RelativeLayout {
	private TextView titleView;
	private TextView contentView;
	private ImageView iconView;
	private ImageView arrowView;
	private Button clearButton;
	/**
	 * Replaced from attributes before onDraw uses it, and reapplied to the paint on every draw.
	 */
	private int bottomBorderColor = Color.LTGRAY;
	private boolean showBottomLine;
	/**
	 * Set only from attributes. While false, the watcher never changes the clear button, so a GONE
	 * set during attribute reading stays in place.
	 */
	private boolean showClear;
	private int bottomLinePaddingLeft;
	private int bottomLinePaddingRight;
	private Paint borderPaint;

	public ImageTextViewIndicator(Context context) {
		this(context, null);
	}

	public ImageTextViewIndicator(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public ImageTextViewIndicator(Context context, AttributeSet attrs,
			int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		// A RelativeLayout skips onDraw by default, so this is needed for the bottom line in
		// onDraw to appear.
		setWillNotDraw(false);

		LayoutInflater.from(context).inflate(
				R.layout.component_image_text_view_indicator, this, true);

		// The order matters because initBorderAndWatcher reads showClear and bottomBorderColor,
		// which applyAttributes sets.
		initViews();
		applyAttributes(context, attrs);
		initBorderAndWatcher();
	}

	public ImageTextViewIndicator(Context context, AttributeSet attrs,
			int defStyleAttr, int defStyleRes) {
		super(context, attrs, defStyleAttr, defStyleRes);
		setWillNotDraw(false);

		LayoutInflater.from(context).inflate(
				R.layout.component_image_text_view_indicator, this, true);

		initViews();
		applyAttributes(context, attrs);
		initBorderAndWatcher();
	}

	private void initViews() {
		titleView = (TextView) findViewById(R.id.tvTitle);
		iconView = (ImageView) findViewById(R.id.imgIcon);
		contentView = (TextView) findViewById(R.id.tvDetail);
		arrowView = (ImageView) findViewById(R.id.imgArrow);
		clearButton = (Button) findViewById(R.id.btnRightClear);

		// Emptying the text fires the watcher, which then makes this button invisible.
		clearButton.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				contentView.setText(StringUtils.emptyString());
			}
		});
	}

	private void initBorderAndWatcher() {
		borderPaint = new Paint();
		borderPaint.setStyle(Paint.Style.STROKE);
		borderPaint.setColor(bottomBorderColor);

		// INVISIBLE rather than GONE keeps the button's slot, so content aligned against it does
		// not shift as text appears.
		if (showClear) {
			int contentLen = contentView.getText().toString().length();

			if (contentLen > 0) {
				clearButton.setVisibility(View.VISIBLE);
			} else {
				clearButton.setVisibility(View.INVISIBLE);
			}
		}

		// Toggles the clear button between visible and invisible on every edit, but only when
		// showClear is set.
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
						clearButton.setVisibility(View.VISIBLE);
					} else {
						clearButton.setVisibility(View.INVISIBLE);
					}
				}
			}
		});
	}

	private void applyAttributes(Context context, AttributeSet attrs) {
		if (attrs == null) {
			return;
		}

		// No default style attribute or resource is passed, so only XML values and the theme
		// apply.
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ImageTextViewIndicator);

		TypedArray typedArray2 = context.obtainStyledAttributes(attrs,
				R.styleable.ShareAttrs);

		if (typedArray == null || typedArray2 == null) {
			return;
		}

		titleView.setTextColor(typedArray2.getColor(
				R.styleable.ShareAttrs_titleColor, Color.BLACK));
		titleView.setText(typedArray2
				.getString(R.styleable.ShareAttrs_title));
		// The dimension is already in pixels, so COMPLEX_UNIT_PX prevents a second scaling. The
		// 15sp fallback is converted to pixels to match.
		titleView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				typedArray2.getDimension(R.styleable.ShareAttrs_titleSize,
						ScreenUtils.sp2px(getContext(), 15.0F)));

		int titleWidth = typedArray2.getDimensionPixelSize(
				R.styleable.ShareAttrs_titleWidth, 0);

		if (titleWidth != 0) {
			titleView
					.setWidth(typedArray2.getDimensionPixelSize(
							R.styleable.ShareAttrs_titleWidth, 60));
		}

		contentView.setTextColor(typedArray2.getColor(
				R.styleable.ShareAttrs_contentColor, Color.BLACK));
		contentView.setText(typedArray2
				.getString(R.styleable.ShareAttrs_contentTxt));
		contentView.setTextSize(
				TypedValue.COMPLEX_UNIT_PX,
				typedArray2.getDimension(R.styleable.ShareAttrs_contentSize,
						ScreenUtils.sp2px(getContext(), 15.0F)));

		boolean showIcon = typedArray.getBoolean(
				R.styleable.ImageTextViewIndicator_showIcon, false);

		// With the icon gone, the title is anchored to the parent's left edge instead.
		if (!showIcon) {
			iconView.setVisibility(View.GONE);
			RelativeLayout.LayoutParams titleViewLayoutParams = (RelativeLayout.LayoutParams) titleView
					.getLayoutParams();
			titleViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			titleView.setLayoutParams(titleViewLayoutParams);
		} else {
			ViewGroup.LayoutParams iconLayoutParams = new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.WRAP_CONTENT,
					ViewGroup.LayoutParams.WRAP_CONTENT);
			iconLayoutParams.width = typedArray.getDimensionPixelSize(
					R.styleable.ImageTextViewIndicator_iconWidth, 0);
			iconLayoutParams.height = typedArray.getDimensionPixelSize(
					R.styleable.ImageTextViewIndicator_iconHeight, 0);
			// Sizes apply only when both are non-zero; a width with no height leaves the layout's
			// size.
			if (iconLayoutParams.width != 0 && iconLayoutParams.height != 0) {
				iconView.getLayoutParams().width = iconLayoutParams.width;
				iconView.getLayoutParams().height = iconLayoutParams.height;
			}
			int iconResId = typedArray.getResourceId(
					R.styleable.ImageTextViewIndicator_iconBackground, 0);
			iconView.setBackgroundResource(iconResId);
		}

		// Unlike showClear, this value is used only for the layout rules below and is not kept.
		boolean showIndicator = typedArray.getBoolean(
				R.styleable.ImageTextViewIndicator_showIndicator, true);
		showClear = typedArray.getBoolean(
				R.styleable.ImageTextViewIndicator_showClear, false);

		// Each of the four combinations gets its own right-side anchor. With neither control, the
		// content goes to the parent's right. With clear only, the button goes to the right. With
		// the arrow only, the content sits left of the arrow. With both, the layout's own rules
		// stay.
		if (!showIndicator) {
			arrowView.setVisibility(View.GONE);

			if (!showClear) {
				clearButton.setVisibility(View.GONE);
				RelativeLayout.LayoutParams contentViewLayoutParams = (RelativeLayout.LayoutParams) contentView
						.getLayoutParams();
				contentViewLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				contentView.setLayoutParams(contentViewLayoutParams);
			} else {
				RelativeLayout.LayoutParams clearButtonLayoutParams = (RelativeLayout.LayoutParams) clearButton
						.getLayoutParams();
				clearButtonLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
				clearButton.setLayoutParams(clearButtonLayoutParams);
			}
		} else {
			if (!showClear) {
				clearButton.setVisibility(View.GONE);
				RelativeLayout.LayoutParams contentViewLayoutParams = (RelativeLayout.LayoutParams) contentView
						.getLayoutParams();
				contentViewLayoutParams.addRule(RelativeLayout.LEFT_OF,
						R.id.imgArrow);
				contentView.setLayoutParams(contentViewLayoutParams);
			}
		}

		// A value of 0 means left-aligned and any other value right-aligned. LEFT and RIGHT are
		// absolute, so they are not mirrored in right-to-left layouts.
		int titleGravity = typedArray2.getInteger(
				R.styleable.ShareAttrs_titleGravity, 1);

		if (titleGravity == 0) {
			titleView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		} else {
			titleView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}

		int contentGravity = typedArray2.getInteger(
				R.styleable.ShareAttrs_contentGravity, 0);

		if (contentGravity == 0) {
			contentView.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		} else {
			contentView.setGravity(Gravity.RIGHT | Gravity.CENTER_VERTICAL);
		}

		contentView.setHint(typedArray2
				.getString(R.styleable.ShareAttrs_contentHint));
		// These four values are stored for onDraw.
		bottomBorderColor = typedArray2.getColor(
				R.styleable.ShareAttrs_bottomBorderColor, Color.LTGRAY);
		showBottomLine = typedArray2.getBoolean(
				R.styleable.ShareAttrs_showBottomLine, true);
		bottomLinePaddingLeft = typedArray2.getDimensionPixelSize(
				R.styleable.ShareAttrs_bottomLinePaddingLeft, 0);
		bottomLinePaddingRight = typedArray2.getDimensionPixelSize(
				R.styleable.ShareAttrs_bottomLinePaddingRight, 0);

		// 回收
		typedArray.recycle();
		typedArray2.recycle();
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

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);

		if (showBottomLine) {
			borderPaint.setColor(bottomBorderColor);

			// The line is drawn on the last pixel row. For example, width 400 with insets 16 and
			// 16 spans x=16 to x=383.
			canvas.drawLine(bottomLinePaddingLeft, getHeight() - 1, getWidth()
					- 1 - bottomLinePaddingRight, getHeight() - 1, borderPaint);
		}
	}

	public void setContent(String txt) {
		contentView.setText(txt);
	}

	public void setTitle(String title) {
		titleView.setText(title);
	}
}

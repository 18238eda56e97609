/*
 * Adds the height of a smaller hint paint to the top padding and, in onDraw, writes the hint into
 * that strip whenever the field has text.
 */
package com.garvito.www.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.EditText;

/**
 * EditText whose hint stays visible, small and above the text, once text has been typed.
 */
public class FloatingEditText extends EditText {
	private final Paint mHintPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	public FloatingEditText(Context context) {
		this(context, null);
	}

	public FloatingEditText(Context context, AttributeSet attrs) {
		this(context, attrs, android.R.attr.editTextStyle);
	}

	public FloatingEditText(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// The hint is 70% of the text size, and the top padding grows by that size to make room
		// above the text.
		mHintPaint.setTextSize(getTextSize() * 0.7f);
		setPadding(getPaddingLeft(), getPaddingTop() + (int) mHintPaint.getTextSize(),
				getPaddingRight(), getPaddingBottom());
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		CharSequence hint = getHint();
		if (!TextUtils.isEmpty(getText()) && !TextUtils.isEmpty(hint)) {
			// The current hint colour makes the raised hint match the ordinary one.
			mHintPaint.setColor(getCurrentHintTextColor());
			// The baseline sits one descent above the padded top, so the hint's descenders end
			// where the text area begins.
			float y = getPaddingTop() - mHintPaint.descent();
			// Adding the scroll offsets keeps the hint in place while the text scrolls.
			canvas.drawText(hint.toString(), getScrollX() + getCompoundPaddingLeft(), getScrollY() + y, mHintPaint);
		}
	}
}

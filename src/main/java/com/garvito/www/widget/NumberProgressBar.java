/*
 * Draws a horizontal progress line with a percentage label that slides along it. The reached line
 * runs from the left padding to the label, and a thinner unreached line runs from after the label
 * to the right padding. setMax and setProgress only store a value and invalidate. onDraw works out
 * the label and every position again from mMax and mProgress on each pass. onMeasure makes the
 * view one text line tall plus vertical padding.
 */
package com.garvito.www.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.View;

/**
 * Horizontal progress bar with the percentage written where the reached part ends.
 */
public class NumberProgressBar extends View {
	private static final int REACHED_COLOR = Color.rgb(66, 145, 241);
	private static final int UNREACHED_COLOR = Color.rgb(204, 204, 204);

	/**
	 * Always positive, because setMax ignores zero and negative values, so the divisions in onDraw
	 * never divide by zero.
	 */
	private int mMax = 100;
	private int mProgress;
	private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float mDensity;

	public NumberProgressBar(Context context) {
		this(context, null);
	}

	public NumberProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		mDensity = context.getResources().getDisplayMetrics().density;
		mPaint.setTextSize(10 * context.getResources().getDisplayMetrics().scaledDensity);
	}

	public void setMax(int max) {
		if (max > 0) {
			mMax = max;
			invalidate();
		}
	}

	public void setProgress(int progress) {
		mProgress = Math.max(0, Math.min(progress, mMax));
		invalidate();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int h = (int) (mPaint.descent() - mPaint.ascent()) + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec),
				resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Integer percentage, truncated: progress 1 of max 3 gives 100/3 = 33, so the label reads
		// "33%".
		String text = mProgress * 100 / mMax + "%";
		float textWidth = mPaint.measureText(text);
		float gap = 3 * mDensity;
		float left = getPaddingLeft();
		float right = getWidth() - getPaddingRight();
		float cy = getHeight() / 2f;
		// Only the width left after the label and a gap on each side is scaled, so at full
		// progress the label ends at the right padding. Example: 200 px free, a 30 px label and 3
		// px gaps leave 164 px; at 50 of 100 the label starts 82 px in.
		float textStart = left + (right - left - textWidth - 2 * gap) * mProgress / mMax;

		mPaint.setStrokeWidth(2 * mDensity);
		mPaint.setColor(REACHED_COLOR);
		// At zero progress textStart equals left, so no reached line is drawn.
		if (textStart > left) {
			canvas.drawLine(left, cy, textStart, cy, mPaint);
		}
		// ascent is negative, so subtracting half of descent + ascent centres the text's height on
		// cy.
		canvas.drawText(text, textStart + gap, cy - (mPaint.descent() + mPaint.ascent()) / 2, mPaint);
		float unreachedStart = textStart + textWidth + 2 * gap;
		if (unreachedStart < right) {
			mPaint.setColor(UNREACHED_COLOR);
			mPaint.setStrokeWidth(1 * mDensity);
			canvas.drawLine(unreachedStart, cy, right, cy, mPaint);
		}
	}
}

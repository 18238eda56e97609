/*
 * Draws one circle per ViewPager page, fills the current one, and passes page-change events on.
 * setViewPager registers this view as a page listener and reads the current page; after that only
 * onPageSelected moves the filled dot. The page count is read from the adapter on every measure
 * and draw, so with no pager or adapter the view measures as its padding plus one pixel and draws
 * nothing.
 */
package com.garvito.www.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;

/**
 * A row of dots, one per page of a ViewPager, the current one filled. Page changes are passed on
 * to the listener given to setOnPageChangeListener.
 */
public class CirclePageIndicator extends View implements ViewPager.OnPageChangeListener {
	private ViewPager mViewPager;
	private ViewPager.OnPageChangeListener mListener;
	private int mCurrentPage;
	/**
	 * Dot radius, 3 dp in pixels.
	 */
	private final float mRadius;
	private final Paint mPaintFill = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint mPaintStroke = new Paint(Paint.ANTI_ALIAS_FLAG);

	public CirclePageIndicator(Context context) {
		this(context, null);
	}

	public CirclePageIndicator(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		mRadius = 3 * density;
		mPaintFill.setColor(Color.WHITE);
		mPaintStroke.setStyle(Paint.Style.STROKE);
		// Outline one dp wide, drawn on every dot over the fill.
		mPaintStroke.setStrokeWidth(density);
		mPaintStroke.setColor(Color.LTGRAY);
	}

	public void setViewPager(ViewPager view) {
		mViewPager = view;
		mViewPager.addOnPageChangeListener(this);
		mCurrentPage = view.getCurrentItem();
		requestLayout();
		invalidate();
	}

	public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
		mListener = listener;
	}

	private int getCount() {
		return mViewPager == null || mViewPager.getAdapter() == null ? 0 : mViewPager.getAdapter().getCount();
	}

	/** Dots of diameter 2r with gaps of 2r. */
	private float dotsWidth(int count) {
		// count diameters plus count - 1 gaps, each 2r, give (4 * count - 2) * r; 3 dots at r = 6
		// px span 60 px.
		return count == 0 ? 0 : (4 * count - 2) * mRadius;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The extra pixel makes up for what the int cast drops; resolveSize then applies the
		// parent's limits.
		int w = (int) (getPaddingLeft() + getPaddingRight() + dotsWidth(getCount()) + 1);
		int h = (int) (getPaddingTop() + getPaddingBottom() + 2 * mRadius + 1);
		setMeasuredDimension(resolveSize(w, widthMeasureSpec), resolveSize(h, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int count = getCount();
		if (count == 0) {
			return;
		}
		float step = 4 * mRadius;
		float total = dotsWidth(count);
		// Left edge of the centred row plus one radius gives the first centre; each later centre
		// is 4r further right.
		float x = getPaddingLeft() + (getWidth() - getPaddingLeft() - getPaddingRight() - total) / 2 + mRadius;
		float y = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom()) / 2f;
		for (int i = 0; i < count; i++) {
			float cx = x + i * step;
			// The fill is drawn before the outline, so the stroke stays on top.
			if (i == mCurrentPage) {
				canvas.drawCircle(cx, y, mRadius, mPaintFill);
			}
			canvas.drawCircle(cx, y, mRadius, mPaintStroke);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		if (mListener != null) {
			mListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Only a selection moves the filled dot; onPageScrolled just passes events on, so the dot
		// jumps rather than slides.
		mCurrentPage = position;
		invalidate();
		if (mListener != null) {
			mListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if (mListener != null) {
			mListener.onPageScrollStateChanged(state);
		}
	}
}

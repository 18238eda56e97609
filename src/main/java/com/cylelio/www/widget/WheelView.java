/*
 * Tracks the wheel's position as mCurrentItem plus mScrollingOffset. Drags, flings and settling
 * all move it through doScroll, which clamps the position and keeps the offset within half a row.
 * A Scroller drives flings and the settle animation, and computeScroll feeds each step of it to
 * doScroll. onMeasure measures every row to find the row height, and onDraw draws the rows around
 * the current one from adapter views cached per slot.
 */
package com.cylelio.www.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.GradientDrawable;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.Scroller;

import com.cylelio.www.widgetadapter.WheelViewAdapter;

import java.util.Arrays;

/**
 * Vertical wheel picker: shows visibleItems rows of the adapter with the current one in the
 * middle between two lines. Drag or fling to turn it; it settles on the nearest row.
 */
public class WheelView extends View {
	/**
	 * The gradient runs from opaque dark at the edge to transparent. Both shadows share this
	 * array, and their opposite orientations mirror it.
	 */
	private static final int[] SHADOW_COLORS = { 0xFF111111, 0x00AAAAAA, 0x00AAAAAA };

	private WheelViewAdapter mViewAdapter;
	private int mVisibleItems = 5;
	private int mCurrentItem;
	/** Pixels the wheel is turned past the current row, within half a row either way. */
	private int mScrollingOffset;
	/**
	 * Set in onMeasure to the tallest row, with a 40 dp fallback. doScroll does nothing while it
	 * is 0.
	 */
	private int mItemHeight;
	private boolean mDrawShadows = true;
	/**
	 * Views are indexed by draw slot and given back to the adapter for reuse. onDraw uses slots 0
	 * to visibleItems + 2, and any slot past 31 is not cached, so the adapter gets null for it.
	 */
	private final View[] mCache = new View[32];
	/**
	 * Only passed to the adapter as the parent argument when it makes row views.
	 */
	private final FrameLayout mItemParent;
	private final Scroller mScroller;
	private final GestureDetector mGestureDetector;
	/**
	 * Holds the scroller y already consumed, so computeScroll passes only the new step. It is
	 * reset to 0 before each fling or settle, because both start from 0.
	 */
	private int mLastScrollY;
	private final Paint mLinePaint = new Paint();
	private final GradientDrawable mTopShadow = new GradientDrawable(GradientDrawable.Orientation.TOP_BOTTOM, SHADOW_COLORS);
	private final GradientDrawable mBottomShadow = new GradientDrawable(GradientDrawable.Orientation.BOTTOM_TOP, SHADOW_COLORS);

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// Clamps the current row to the adapter's new count and remeasures.
			setCurrentItem(mCurrentItem);
			requestLayout();
		}
	};

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mItemParent = new FrameLayout(context);
		mScroller = new Scroller(context);
		mLinePaint.setColor(Color.rgb(0xDD, 0xDD, 0xDD));
		mLinePaint.setStrokeWidth(context.getResources().getDisplayMetrics().density);
		mGestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Stops a running fling or settle, so a touch catches the wheel.
				mScroller.forceFinished(true);
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceY is positive when the finger moves up, which moves the wheel toward
				// later rows.
				doScroll((int) distanceY);
				return true;
			}

			@Override
			public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
				mLastScrollY = 0;
				int max = Integer.MAX_VALUE / 2;
				// Negating the velocity makes an upward fling produce growing y values, matching
				// the direction doScroll uses. The huge bounds leave the limits to doScroll.
				mScroller.fling(0, 0, 0, (int) -velocityY, 0, 0, -max, max);
				invalidate();
				return true;
			}
		});
	}

	public void setDrawShadows(boolean drawShadows) {
		mDrawShadows = drawShadows;
		invalidate();
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		if (mViewAdapter != null) {
			mViewAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mViewAdapter = viewAdapter;
		if (mViewAdapter != null) {
			mViewAdapter.registerDataSetObserver(mDataObserver);
		}
		// Clears the cache so views from the old adapter are not handed to the new one.
		Arrays.fill(mCache, null);
		setCurrentItem(mCurrentItem);
		requestLayout();
	}

	public void setVisibleItems(int count) {
		mVisibleItems = count;
		requestLayout();
	}

	/** Jumps to the row; an index out of range is brought to the nearest end. */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		// For example, with 10 rows, index 12 becomes 9 and -3 becomes 0.
		mCurrentItem = count == 0 ? 0 : Math.max(0, Math.min(index, count - 1));
		mScrollingOffset = 0;
		mScroller.forceFinished(true);
		invalidate();
	}

	public int getCurrentItem() {
		return mCurrentItem;
	}

	private int getItemsCount() {
		return mViewAdapter == null ? 0 : mViewAdapter.getItemsCount();
	}

	/** Turns the wheel by delta pixels, stopping at the first and last rows. */
	private void doScroll(int delta) {
		int count = getItemsCount();
		if (count == 0 || mItemHeight == 0) {
			return;
		}
		int total = mCurrentItem * mItemHeight + mScrollingOffset + delta;
		total = Math.max(0, Math.min(total, (count - 1) * mItemHeight));
		// For example, with a 50 px row, row 3, offset 20 and delta 15, the total is 185. That
		// gives row (185 + 25) / 50 = 4 and offset 185 - 200 = -15.
		mCurrentItem = (total + mItemHeight / 2) / mItemHeight;
		mScrollingOffset = total - mCurrentItem * mItemHeight;
		invalidate();
	}

	/** Settles on the nearest row. */
	private void justify() {
		if (mScrollingOffset != 0) {
			mLastScrollY = 0;
			// Scrolls by minus the offset over 200 ms. computeScroll passes the steps to doScroll
			// until the offset reaches 0.
			mScroller.startScroll(0, 0, 0, -mScrollingOffset, 200);
			invalidate();
		}
	}

	@Override
	public void computeScroll() {
		if (mScroller.computeScrollOffset()) {
			int y = mScroller.getCurrY();
			doScroll(y - mLastScrollY);
			mLastScrollY = y;
			// When a fling ends, this starts the settle. When the settle ends, the offset is 0, so
			// justify does nothing.
			if (mScroller.isFinished()) {
				justify();
			}
			invalidate();
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Touches are consumed even when the wheel is disabled or empty.
		if (!isEnabled() || getItemsCount() == 0) {
			return true;
		}
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN && getParent() != null) {
			// Stops a scrolling parent from taking over vertical drags on the wheel.
			getParent().requestDisallowInterceptTouchEvent(true);
		}
		mGestureDetector.onTouchEvent(event);
		int action = event.getActionMasked();
		// Settles only when nothing is animating. If this up event starts a fling, the scroller is
		// still running, and computeScroll settles the wheel once the fling finishes.
		if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && mScroller.isFinished()) {
			justify();
		}
		return true;
	}

	/** The view of a row, measured and laid out at the given width; null for no row. */
	private View getItemView(int index, int slot, int width) {
		if (index < 0 || index >= getItemsCount()) {
			return null;
		}
		// Slot -1, used by onMeasure, bypasses the cache, so the adapter gets null there.
		View cached = slot >= 0 && slot < mCache.length ? mCache[slot] : null;
		View view = mViewAdapter.getItem(index, cached, mItemParent);
		if (view == null) {
			return null;
		}
		if (slot >= 0 && slot < mCache.length) {
			mCache[slot] = view;
		}
		// A width of 0 leaves the width unspecified, so the row reports its natural width. onDraw
		// passes the content width exactly.
		view.measure(MeasureSpec.makeMeasureSpec(width, width > 0 ? MeasureSpec.EXACTLY : MeasureSpec.UNSPECIFIED),
				MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED));
		view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
		return view;
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int maxWidth = 0;
		mItemHeight = 0;
		// Measures every row on each pass, so the cost grows with the number of rows.
		for (int i = 0; i < getItemsCount(); i++) {
			View v = getItemView(i, -1, 0);
			if (v != null) {
				maxWidth = Math.max(maxWidth, v.getMeasuredWidth());
				mItemHeight = Math.max(mItemHeight, v.getMeasuredHeight());
			}
		}
		if (mItemHeight == 0) {
			mItemHeight = (int) (40 * getResources().getDisplayMetrics().density);
		}
		int width = resolveSize(maxWidth + getPaddingLeft() + getPaddingRight(), widthMeasureSpec);
		// For example, five rows of 50 px give 250 px plus padding, unless the parent's spec
		// limits it.
		int height = resolveSize(mItemHeight * mVisibleItems + getPaddingTop() + getPaddingBottom(), heightMeasureSpec);
		setMeasuredDimension(width, height);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		int width = getWidth() - getPaddingLeft() - getPaddingRight();
		// This is the top of the middle row. For example, a height of 250 with a 50 px row and no
		// padding gives 100.
		int centerTop = getPaddingTop() + (getHeight() - getPaddingTop() - getPaddingBottom() - mItemHeight) / 2;
		// Adds one row beyond each edge so rows sliding in during a scroll are drawn. For example,
		// with 5 visible items, k runs from -3 to 3.
		int half = mVisibleItems / 2 + 1;
		for (int k = -half; k <= half; k++) {
			View v = getItemView(mCurrentItem + k, k + half, width);
			if (v == null) {
				continue;
			}
			canvas.save();
			// Subtracting the offset moves the rows up as the offset grows, so later rows come
			// into view.
			canvas.translate(getPaddingLeft(), centerTop + k * mItemHeight - mScrollingOffset);
			v.draw(canvas);
			canvas.restore();
		}
		canvas.drawLine(0, centerTop, getWidth(), centerTop, mLinePaint);
		canvas.drawLine(0, centerTop + mItemHeight, getWidth(), centerTop + mItemHeight, mLinePaint);
		if (mDrawShadows) {
			// Each shadow is one and a half rows tall and is drawn over the rows.
			int shadowHeight = (int) (1.5 * mItemHeight);
			mTopShadow.setBounds(0, 0, getWidth(), shadowHeight);
			mTopShadow.draw(canvas);
			mBottomShadow.setBounds(0, getHeight() - shadowHeight, getWidth(), getHeight());
			mBottomShadow.draw(canvas);
		}
	}
}

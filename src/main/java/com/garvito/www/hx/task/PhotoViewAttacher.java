/*
 * Turns touches on an ImageView into a zoom-and-pan matrix. The shown matrix is the base matrix,
 * which fits the drawable into the padded view, followed by the supplementary matrix, which holds
 * the user's zoom and drag. Gestures change only the supplementary matrix, and each change goes
 * through checkAndDisplayMatrix, which corrects the position and pushes the product to the view.
 * update needs the view to have a size and a drawable; the constructor and every size change call
 * it.
 */
package com.garvito.www.hx.task;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;

/**
 * Pinch zoom, double-tap zoom and drag for an ImageView. The picture first fits the view,
 * centred; zoom runs from 1x to 3x. A single tap goes to the OnViewTapListener.
 */
public class PhotoViewAttacher implements View.OnTouchListener, View.OnLayoutChangeListener {
	/**
	 * Zoom limits relative to the fitted size, read from the supplementary matrix's x scale: 1 is
	 * the fit, 3 is the cap, and a double tap zooms to 1.75.
	 */
	private static final float MIN_SCALE = 1f;
	private static final float MID_SCALE = 1.75f;
	private static final float MAX_SCALE = 3f;

	private final ImageView mImageView;
	/**
	 * Fits the drawable's intrinsic bounds into the view's padded area; only update rebuilds it.
	 */
	private final Matrix mBaseMatrix = new Matrix();
	/**
	 * User zoom and drag, applied after the base matrix; getScale reads its x scale.
	 */
	private final Matrix mSuppMatrix = new Matrix();
	/**
	 * Scratch product of base then supplementary, handed to setImageMatrix.
	 */
	private final Matrix mDrawMatrix = new Matrix();
	/**
	 * Reused buffer for Matrix.getValues, so getScale allocates nothing.
	 */
	private final float[] mValues = new float[9];
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		imageView.setOnTouchListener(this);
		imageView.addOnLayoutChangeListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(),
				new ScaleGestureDetector.SimpleOnScaleGestureListener() {
					@Override
					public boolean onScale(ScaleGestureDetector detector) {
						float scale = getScale();
						float factor = detector.getScaleFactor();
						// Clamps the factor so the resulting scale stays within 1 to 3: at scale
						// 2.5 a pinch factor of 1.5 becomes 3 / 2.5 = 1.2, and at scale 1.2 a
						// factor of 0.5 becomes 1 / 1.2, about 0.83.
						factor = Math.max(MIN_SCALE / scale, Math.min(factor, MAX_SCALE / scale));
						// Scaling about the pinch focus keeps the point under the fingers in place
						// before the edge correction.
						mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
						checkAndDisplayMatrix();
						return true;
					}
				});
		mGestureDetector = new GestureDetector(imageView.getContext(),
				new GestureDetector.SimpleOnGestureListener() {
					@Override
					public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
						// Drags are ignored while a pinch runs, so two-finger moves only zoom.
						if (!mScaleDetector.isInProgress()) {
							// The distances are previous minus current position, so negating them
							// moves the picture with the finger.
							mSuppMatrix.postTranslate(-dx, -dy);
							checkAndDisplayMatrix();
						}
						return true;
					}

					@Override
					public boolean onSingleTapConfirmed(MotionEvent e) {
						if (mViewTapListener != null) {
							mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
						}
						return true;
					}

					@Override
					public boolean onDoubleTap(MotionEvent e) {
						// Below 1.75 a double tap zooms to 1.75; at or above it, including at the
						// 3x cap, it goes back to 1.
						float target = getScale() < MID_SCALE ? MID_SCALE : MIN_SCALE;
						// The animation steps from the current scale to the target about the tap
						// point, starting on a later pass of the UI thread.
						mImageView.post(new AnimatedZoom(getScale(), target, e.getX(), e.getY()));
						return true;
					}
				});
		// Fits at once if the view already has a size and a drawable; otherwise update returns
		// early and onLayoutChange calls it again once the size changes.
		update();
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/** Fits the current drawable to the view again and drops any zoom. */
	public void update() {
		Drawable d = mImageView.getDrawable();
		int w = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int h = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		// Without a layout or an intrinsic size there is nothing to fit, so the previous matrices
		// stay as they are.
		if (d == null || d.getIntrinsicWidth() <= 0 || w <= 0 || h <= 0) {
			return;
		}
		// CENTER scales evenly to fit inside and centres: a 2000x1000 picture in a 1000x1000 area
		// gets scale 0.5 and a 250 px top offset.
		mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
				new RectF(0, 0, w, h), Matrix.ScaleToFit.CENTER);
		// Clearing the supplementary matrix returns to scale 1, the fitted state.
		mSuppMatrix.reset();
		// setImageMatrix only takes effect under ScaleType.MATRIX.
		mImageView.setScaleType(ScaleType.MATRIX);
		checkAndDisplayMatrix();
	}

	private float getScale() {
		mSuppMatrix.getValues(mValues);
		// With only scaling and translating applied, MSCALE_X is the zoom relative to the fit.
		return mValues[Matrix.MSCALE_X];
	}

	/** Keeps the picture centred where it is smaller than the view and edge to edge elsewhere. */
	private void checkAndDisplayMatrix() {
		Drawable d = mImageView.getDrawable();
		if (d == null) {
			return;
		}
		// First pass maps the drawable bounds to see where the picture lands on screen.
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		RectF rect = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		mDrawMatrix.mapRect(rect);
		int w = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int h = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		// The correction goes into the supplementary matrix so it lasts, and the product is then
		// rebuilt from it.
		mSuppMatrix.postTranslate(shift(rect.left, rect.right, w), shift(rect.top, rect.bottom, h));
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	/**
	 * Returns the offset that centres a span no longer than size, or else pulls in the edge that
	 * leaves a gap. With size 1000: span 100 to 700 is 600 long and moves by (1000 - 600) / 2 -
	 * 100 = 100; span -200 to 900 ends short and moves by 100; span 50 to 1250 moves by -50.
	 */
	private static float shift(float start, float end, int size) {
		float length = end - start;
		if (length <= size) {
			return (size - length) / 2 - start;
		} else if (start > 0) {
			return -start;
		} else if (end < size) {
			return size - end;
		}
		return 0;
	}

	@Override
	public boolean onTouch(View v, MotionEvent ev) {
		ViewParent parent = v.getParent();
		if (parent != null && ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// While zoomed in the drag belongs to the picture, not to a surrounding pager.
			parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		}
		// The scale detector is fed first, so onScroll sees this event's pinch state.
		mScaleDetector.onTouchEvent(ev);
		mGestureDetector.onTouchEvent(ev);
		// Returning true claims the gesture, so later move and up events keep arriving here.
		return true;
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right, int bottom,
			int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// Only a change of size refits; a move that keeps the size keeps the current zoom.
		if (right - left != oldRight - oldLeft || bottom - top != oldBottom - oldTop) {
			update();
		}
	}

	/** Steps the zoom towards its target once per animation frame. */
	private class AnimatedZoom implements Runnable {
		/**
		 * Animation length in milliseconds.
		 */
		private static final long DURATION = 200;
		private final float mFrom, mTo, mFocusX, mFocusY;
		private final long mStart = System.currentTimeMillis();

		AnimatedZoom(float from, float to, float focusX, float focusY) {
			mFrom = from;
			mTo = to;
			mFocusX = focusX;
			mFocusY = focusY;
		}

		@Override
		public void run() {
			// t is the elapsed fraction of 200 ms, capped at 1 so the last frame lands exactly on
			// the target.
			float t = Math.min(1f, (System.currentTimeMillis() - mStart) / (float) DURATION);
			float scale = mFrom + (mTo - mFrom) * t;
			// postScale multiplies, so dividing the wanted absolute scale by the current one gives
			// the step: going from 1 to 1.75, at t 0.5 the wanted scale is 1.375, and from a
			// current scale of 1 the factor is 1.375.
			float factor = scale / getScale();
			mSuppMatrix.postScale(factor, factor, mFocusX, mFocusY);
			checkAndDisplayMatrix();
			// Reposts itself until t reaches 1: through SDK16.postOnAnimation on API 16 and later,
			// otherwise with a 16 ms delay.
			if (t < 1f) {
				if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
					SDK16.postOnAnimation(mImageView, this);
				} else {
					mImageView.postDelayed(this, 16);
				}
			}
		}
	}

	/**
	 * Gets single taps confirmed not to be part of a double tap, in view coordinates.
	 */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}
}

/*
 * Draws a pill-shaped on/off switch entirely in onDraw and animates it with a private spring.
 * toggle() sets the spring's end value, each spring update copies the current value into mValue
 * and invalidates, and onDraw maps that value to the track colour, the shrinking white inner fill
 * and the knob position. mToggleOn holds the logical state while mValue only follows the spring,
 * so the two differ during an animation. Taps reach toggle() through a click listener installed in
 * the constructor.
 */
package com.cylelio.www.widget.togglebutton;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * On/off switch drawn in code: a rounded track that turns green and a white knob that springs
 * across. A tap, or toggle(), flips it and tells the OnToggleChanged listener;
 * setToggleOn/setToggleOff set the state silently and without animation.
 */
public class ToggleButton extends View {
    private static final int ON_COLOR = Color.parseColor("#4EBB7F");
    private static final int OFF_BORDER_COLOR = Color.parseColor("#DADBDA");
    private static final int OFF_COLOR = Color.WHITE;
    private static final int SPOT_COLOR = Color.WHITE;

    private final Spring mSpring;
    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF mRect = new RectF();
    private final float mBorderWidth;
    private boolean mToggleOn;
    /** 0 = off, 1 = on; follows the spring. */
    private float mValue;
    private OnToggleChanged mListener;

    public ToggleButton(Context context) {
        this(context, null);
    }

    public ToggleButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The border is 2dp converted to pixels (density 3 gives 6px). It is used both as the
        // track outline and as the knob ring width.
        mBorderWidth = 2 * context.getResources().getDisplayMetrics().density;
        // Each view builds its own spring system, driven by a Choreographer looper, and takes a
        // single spring from it.
        mSpring = new BaseSpringSystem(new ChoreographerSpringLooper()).createSpring();
        mSpring.addListener(new SpringListener() {
            @Override
            public void onSpringActivate(Spring spring) {
            }

            @Override
            public void onSpringUpdate(Spring spring) {
                // This is the only place mValue changes, and invalidate() schedules onDraw so the
                // next frame shows the new spring value.
                mValue = (float) spring.getCurrentValue();
                invalidate();
            }

            @Override
            public void onSpringAtRest(Spring spring) {
            }

            @Override
            public void onSpringEndStateChange(Spring spring) {
            }
        });
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                toggle();
            }
        });
    }

    /** Flips the switch with animation and calls the listener with the new state. */
    public void toggle() {
        mToggleOn = !mToggleOn;
        mSpring.setEndValue(mToggleOn ? 1 : 0);
        if (mListener != null) {
            mListener.onToggle(mToggleOn);
        }
    }

    public void setToggleOn() {
        mToggleOn = true;
        // Unlike toggle(), these setters never call mListener, and they move the spring's current
        // value rather than its end value.
        mSpring.setCurrentValue(1);
    }

    public void setToggleOff() {
        mToggleOn = false;
        mSpring.setCurrentValue(0);
    }

    public void setOnToggleChanged(OnToggleChanged onToggleChanged) {
        mListener = onToggleChanged;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // Asks for 50x30dp, but resolveSize lets an exact or smaller parent spec win. At density 2
        // the request is 100x60px.
        setMeasuredDimension(resolveSize((int) (50 * density), widthMeasureSpec),
                resolveSize((int) (30 * density), heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float w = getWidth(), h = getHeight();
        float radius = Math.min(w, h) / 2;
        // The colour and inner fill use v clamped to 0..1, so a spring overshoot cannot push the
        // blend or the inset out of range.
        float v = Math.max(0f, Math.min(1f, mValue));
        // Track: grey border turning green.
        mPaint.setColor(blend(OFF_BORDER_COLOR, ON_COLOR, v));
        mRect.set(0, 0, w, h);
        canvas.drawRoundRect(mRect, radius, radius, mPaint);
        // White inside of the off state, shrinking to nothing as the switch turns on.
        float inset = mBorderWidth + (Math.min(w, h) / 2 - mBorderWidth) * v;
        // inset grows from mBorderWidth at v=0 to half the short side at v=1. With w=100, h=60 and
        // border 2: v=0 gives 2, v=0.5 gives 2+28*0.5=16, and v=1 gives 30. That equals h/2, so
        // the white fill is skipped.
        if (inset < h / 2) {
            mPaint.setColor(OFF_COLOR);
            mRect.set(inset, inset, w - inset, h - inset);
            canvas.drawRoundRect(mRect, radius - inset, radius - inset, mPaint);
        }
        // Knob: from the left end to the right end.
        float cx = radius + (w - 2 * radius) * mValue;
        // The knob centre is radius + (w - 2*radius) * mValue, which gives 30 at 0 and 70 at 1 for
        // a 100x60 view. It uses the unclamped mValue, so an overshoot moves the knob slightly
        // past the track ends. The knob is a coloured disc with a white disc inset by the border
        // width on top, leaving a ring in the track colour.
        mPaint.setColor(blend(OFF_BORDER_COLOR, ON_COLOR, v));
        canvas.drawCircle(cx, h / 2, radius, mPaint);
        mPaint.setColor(SPOT_COLOR);
        canvas.drawCircle(cx, h / 2, radius - mBorderWidth, mPaint);
    }

    /**
     * Mixes each RGB channel linearly and truncates to int. Red from 0xDA (218) to 0x4E (78) at
     * t=0.5 gives 218 - 70 = 148. Color.rgb makes the result opaque, so alpha is not blended.
     */
    private static int blend(int from, int to, float t) {
        int r = (int) (Color.red(from) + (Color.red(to) - Color.red(from)) * t);
        int g = (int) (Color.green(from) + (Color.green(to) - Color.green(from)) * t);
        int b = (int) (Color.blue(from) + (Color.blue(to) - Color.blue(from)) * t);
        return Color.rgb(r, g, b);
    }

    public interface OnToggleChanged {
        void onToggle(boolean on);
    }
}

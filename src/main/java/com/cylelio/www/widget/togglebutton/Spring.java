package com.cylelio.www.widget.togglebutton;

import java.util.concurrent.CopyOnWriteArraySet;

/**
 * A damped spring pulling its current value towards its end value (Hooke's law with friction),
 * integrated in fixed 1 ms steps by the spring system.
 */
public class Spring {
    private static final double SOLVER_TIMESTEP_SEC = 0.001;
    private static final double MAX_DELTA_TIME_SEC = 0.064;
    private static final double REST_THRESHOLD = 0.005;
    /** Stiffness and damping of the switch: about 6% overshoot, at rest after about half a second. */
    private static final double TENSION = 266.4;
    private static final double FRICTION = 22;

    private final BaseSpringSystem mSpringSystem;
    private final CopyOnWriteArraySet<SpringListener> mListeners = new CopyOnWriteArraySet<SpringListener>();
    private double mCurrentValue;
    private double mVelocity;
    private double mEndValue;
    private double mTimeAccumulator;
    private boolean mWasAtRest = true;

    Spring(BaseSpringSystem springSystem) {
        mSpringSystem = springSystem;
    }

    public Spring addListener(SpringListener listener) {
        mListeners.add(listener);
        return this;
    }

    public double getCurrentValue() {
        return mCurrentValue;
    }

    /** Puts the spring at rest on this value at once. */
    public Spring setCurrentValue(double value) {
        mCurrentValue = value;
        mEndValue = value;
        mVelocity = 0;
        for (SpringListener listener : mListeners) {
            listener.onSpringUpdate(this);
        }
        return this;
    }

    public double getEndValue() {
        return mEndValue;
    }

    /** Moves the target; the spring system then animates the current value towards it. */
    public Spring setEndValue(double endValue) {
        if (mEndValue == endValue && isAtRest()) {
            return this;
        }
        mEndValue = endValue;
        mSpringSystem.activateSpring(this);
        for (SpringListener listener : mListeners) {
            listener.onSpringEndStateChange(this);
        }
        return this;
    }

    public boolean isAtRest() {
        return Math.abs(mVelocity) <= REST_THRESHOLD && Math.abs(mEndValue - mCurrentValue) <= REST_THRESHOLD;
    }

    boolean systemShouldAdvance() {
        return !isAtRest() || !mWasAtRest;
    }

    void advance(double realDeltaTime) {
        boolean isAtRest = isAtRest();
        if (isAtRest && mWasAtRest) {
            return;
        }
        mTimeAccumulator += Math.min(realDeltaTime, MAX_DELTA_TIME_SEC);
        while (mTimeAccumulator >= SOLVER_TIMESTEP_SEC) {
            mTimeAccumulator -= SOLVER_TIMESTEP_SEC;
            double acceleration = TENSION * (mEndValue - mCurrentValue) - FRICTION * mVelocity;
            mVelocity += acceleration * SOLVER_TIMESTEP_SEC;
            mCurrentValue += mVelocity * SOLVER_TIMESTEP_SEC;
        }
        isAtRest = isAtRest();
        if (isAtRest) {
            mCurrentValue = mEndValue;
            mVelocity = 0;
        }
        boolean activated = mWasAtRest;
        mWasAtRest = isAtRest;
        for (SpringListener listener : mListeners) {
            if (activated) {
                listener.onSpringActivate(this);
            }
            listener.onSpringUpdate(this);
            if (isAtRest) {
                listener.onSpringAtRest(this);
            }
        }
    }
}

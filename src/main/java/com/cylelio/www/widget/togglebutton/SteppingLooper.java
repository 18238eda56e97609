/*
 * Advances the spring system by explicit calls rather than a clock: start resets simulated time to
 * zero, and each step adds timeStep, loops the system to that total and returns whether it is
 * idle, or false if not started.
 */
package com.cylelio.www.widget.togglebutton;

public class SteppingLooper extends SpringLooper {

    private long mLastTime;
    private boolean mStarted;

    @Override
    public void start() {
        mStarted = true;
        mLastTime = 0;
    }

    public boolean step(long timeStep) {
        boolean ret = false;
        if (mSpringSystem != null & mStarted) {
            long time = mLastTime + timeStep;
            mSpringSystem.loop(time);
            mLastTime = time;
            ret = mSpringSystem.getIsIdle();
        }
        return ret;
    }

    @Override
    public void stop() {
        mStarted = false;
    }
}

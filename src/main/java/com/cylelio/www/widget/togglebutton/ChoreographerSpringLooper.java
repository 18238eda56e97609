package com.cylelio.www.widget.togglebutton;

import android.os.SystemClock;
import android.view.Choreographer;

/**
 * Advances the spring system once per display frame, by the real time since the last frame.
 * Must be made on a thread with a Looper (the UI thread).
 */
class ChoreographerSpringLooper extends SpringLooper {
    private final Choreographer mChoreographer = Choreographer.getInstance();
    private boolean mStarted;
    private long mLastTime;

    private final Choreographer.FrameCallback mFrameCallback = new Choreographer.FrameCallback() {
        @Override
        public void doFrame(long frameTimeNanos) {
            if (!mStarted || mSpringSystem == null) {
                return;
            }
            long now = SystemClock.uptimeMillis();
            mSpringSystem.loop(now - mLastTime);
            mLastTime = now;
            // loop() calls stop() once every spring is at rest.
            if (mStarted) {
                mChoreographer.postFrameCallback(mFrameCallback);
            }
        }
    };

    @Override
    public void start() {
        if (mStarted) {
            return;
        }
        mStarted = true;
        mLastTime = SystemClock.uptimeMillis();
        mChoreographer.removeFrameCallback(mFrameCallback);
        mChoreographer.postFrameCallback(mFrameCallback);
    }

    @Override
    public void stop() {
        mStarted = false;
        mChoreographer.removeFrameCallback(mFrameCallback);
    }
}

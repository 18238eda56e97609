package com.cylelio.www.widget.togglebutton;

import java.util.Set;
import java.util.concurrent.CopyOnWriteArraySet;

/**
 * Owns springs and advances the moving ones each time its looper calls loop(); it is idle, and
 * its looper stopped, while every spring rests.
 */
public class BaseSpringSystem {
    private final Set<Spring> mActiveSprings = new CopyOnWriteArraySet<Spring>();
    private final SpringLooper mSpringLooper;
    private boolean mIdle = true;

    public BaseSpringSystem(SpringLooper springLooper) {
        mSpringLooper = springLooper;
        mSpringLooper.setSpringSystem(this);
    }

    public boolean getIsIdle() {
        return mIdle;
    }

    public Spring createSpring() {
        return new Spring(this);
    }

    /** Called by a spring whose end value moved: keeps it advancing until it rests. */
    void activateSpring(Spring spring) {
        mActiveSprings.add(spring);
        if (mIdle) {
            mIdle = false;
            mSpringLooper.start();
        }
    }

    /** Advances every moving spring by ellapsedMillis. */
    public void loop(double ellapsedMillis) {
        for (Spring spring : mActiveSprings) {
            if (spring.systemShouldAdvance()) {
                spring.advance(ellapsedMillis / 1000.0);
            } else {
                mActiveSprings.remove(spring);
            }
        }
        if (mActiveSprings.isEmpty()) {
            mIdle = true;
            mSpringLooper.stop();
        }
    }
}

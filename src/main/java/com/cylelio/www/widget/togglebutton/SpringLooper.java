package com.cylelio.www.widget.togglebutton;

/**
 * Drives a spring system in time: after start() it calls the system's loop with the elapsed
 * milliseconds until stop().
 */
public abstract class SpringLooper {

    protected BaseSpringSystem mSpringSystem;

    public void setSpringSystem(BaseSpringSystem springSystem) {
        mSpringSystem = springSystem;
    }

    public abstract void start();

    public abstract void stop();
}

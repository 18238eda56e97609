package com.cylelio.www.widget.togglebutton;

/**
 * A Component Listener for the SpringSystem Component of the Rebound
 * library.
 */
public interface SpringSystemListener {

    /**
     * This method is called directly before the SpringSystem advances
     * the springs which it controls
     */
    void onBeforeIntegrate(BaseSpringSystem springSystem);

    /**
     * This method is called directly after the SpringSystem advances
     * the springs which it controls.
     */
    void onAfterIntegrate(BaseSpringSystem springSystem);
}

package com.cylelio.www.widget.togglebutton;

/**
 * Listens to the state change of a {@link Spring}.
 */
public interface SpringListener {

    /**
     * This method is called when the spring is first moved from at rest
     * to being actively displaced by calling the {@link Spring#setCurrentValue} or
     * {@link Spring#setEndValue} function.
     */
    void onSpringActivate(Spring spring);

    /**
     * This method is called on every integration step to update the spring's
     * current value based on the calculations performed by the SpringSystem.
     */
    void onSpringUpdate(Spring spring);

    /**
     * This method is called when the spring first reaches a resting state
     * it's end value and it's velocity are not 0.
     */
    void onSpringAtRest(Spring spring);

    /**
     * This method is called before the next onSpringUpdate if the current
     * spring value and end values have diverged enough to not be considered at
     * rest.
     */
    void onSpringEndStateChange(Spring spring);
}

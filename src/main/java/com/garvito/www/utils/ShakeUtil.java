/*
 * Shakes a view sideways for 300 ms, swinging ±6, then ±4, then ±2 pixels before settling at 0.
 */
package com.garvito.www.utils;

import android.view.View;

import com.nineoldandroids.animation.ObjectAnimator;

public final class ShakeUtil {
    private ShakeUtil() {}

    public static void shake(View v){
        ObjectAnimator.ofFloat(v, "translationX", 6, -6, 6, -6,6, -6, 6, -6, 6, -6,6, -6,4, -4,4,-4,4,-4,4,-4,2,-2,0).setDuration(300).start();
    }

}

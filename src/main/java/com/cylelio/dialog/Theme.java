/*
 * Two theme constants, LIGHT and DARK, with ordinals 0 and 1 in declaration order.
 */
package com.cylelio.dialog;

public enum Theme {
    LIGHT,
    DARK
}

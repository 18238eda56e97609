/*
 * Enumerates three dialog actions; declaration order fixes ordinals POSITIVE 0, NEUTRAL 1,
 * NEGATIVE 2.
 */
package com.cylelio.dialog;

public enum DialogAction {
    POSITIVE,
    NEUTRAL,
    NEGATIVE
}

/*
 * Declares shared string key constants as implicit public static final fields.
 */
package com.garvito.www.utils;

public interface IntentConstant {
    /**
     * The value differs from the field name; key comparisons see "ISFROMFIRST".
     */
    String ISCHECKUPDATE = "ISFROMFIRST";
    String ALIPAYACCOUNT = "alipayaccount";
    String MONEYCHANGED = "moneychanged";
    String MONEYWITHDRAW = "moneywithdraw";
    String WITHDRAWMONEYDETAIL = "withdrawmoneydetail";

    String ADD_DRIVER = "add_driver";
}

package com.cylelio.www.datepicker;

/**
 * Date picker dialog; here only the listener type that DatePickerController names.
 */
public class DatePickerDialog {

    public interface OnDateChangedListener {
    }
}

package com.cylelio.www.datepicker;

/**
 * Month adapter of the date picker; here only the day type that DatePickerController names.
 */
public class SimpleMonthAdapter {

    public static class CalendarDay {
    }
}

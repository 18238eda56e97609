/*
 * Declares what the date picker's views need from their host: year bounds, selected day, selection
 * callbacks, listener registration, first weekday and vibration.
 */
package com.cylelio.www.datepicker;

interface DatePickerController {

    int getMinYear();

    int getMaxYear();

    void tryVibrate();

    void registerOnDateChangedListener(DatePickerDialog.OnDateChangedListener listener);

    SimpleMonthAdapter.CalendarDay getSelectedDay();

    void onYearSelected(int year);

    void onDayOfMonthSelected(int year, int month, int day);

    int getFirstDayOfWeek();
}

/*
 * Carries a date string and whether scrolling to it should be smooth; the one-argument constructor
 * leaves smooth scrolling off.
 */
package com.lorvimex.libraryview.event;

public class CalendarFilterAppliedEvent {

    public String mDate;
    public boolean mSmoothScrollEnabled;

    public CalendarFilterAppliedEvent(String date) {
        this.mDate = date;
        this.mSmoothScrollEnabled = false;
    }

    public CalendarFilterAppliedEvent(String date, boolean smoothScrollEnabled) {
        this.mDate = date;
        this.mSmoothScrollEnabled = smoothScrollEnabled;
    }
}

/*
 * Wraps one date string, stored by the constructor as given.
 */
package com.lorvimex.libraryview.event;

public class ScrollDateFilterEvent {

    public String date;

    public ScrollDateFilterEvent(String date) {
        this.date = date;
    }
}

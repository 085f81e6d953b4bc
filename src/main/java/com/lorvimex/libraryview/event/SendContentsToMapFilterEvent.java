/*
 * Wraps a list of Content; the constructor replaces the default empty list with its argument, so
 * passing null leaves the field null.
 */
package com.lorvimex.libraryview.event;

import com.lorvimex.restlibrary.object.Content;

import java.util.ArrayList;
import java.util.List;

public class SendContentsToMapFilterEvent {

    public List<Content> contentList = new ArrayList<>();

    public SendContentsToMapFilterEvent(List<Content> contentList) {
        this.contentList = contentList;
    }
}

/*
 * Subtypes a content can have, from news and events to social photos.
 */
package com.lorvimex.restlibrary.models;

public enum ContentSubtypes {
    News,
    Event,
    Path,
    Poi,
    Url,
    Social_photo;

}

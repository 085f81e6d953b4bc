/*
 * Kinds of media item, image or video, with lowercase constant names.
 */
package com.lorvimex.restlibrary.models;

public enum MediaTypes {
    image,
    video
}

/*
 * Two contexts for an image ratio: the detail one and the list one.
 */
package com.lorvimex.restlibrary.models;

public enum ImageRatioContext {
    Detail,
    List
}

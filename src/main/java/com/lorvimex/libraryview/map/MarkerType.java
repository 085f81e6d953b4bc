/*
 * Tags a marker as showing the default pin or a thumbnail.
 */
package com.lorvimex.libraryview.map;

public enum MarkerType {
    Standard,
    Custom
}

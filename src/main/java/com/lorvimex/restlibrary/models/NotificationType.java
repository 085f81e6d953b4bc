/*
 * Three notification kinds, named Home, Content and Category.
 */
package com.lorvimex.restlibrary.models;

public enum NotificationType {
    Home,
    Content,
    Category
}

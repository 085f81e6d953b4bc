/*
 * Wraps one Category, stored by the constructor without any checks.
 */
package com.lorvimex.libraryview.event;

import com.lorvimex.restlibrary.object.Category;

public class SubcategoryFilterEvent {

    public Category mCategory;

    public SubcategoryFilterEvent(Category category) {
        this.mCategory = category;
    }
}

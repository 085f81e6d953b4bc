/*
 * Callback for a request returning a Category list, a detail-free error, or progress.
 */
package com.lorvimex.restlibrary.listeners;

import com.lorvimex.restlibrary.object.Category;

import java.util.List;

public interface CategoryRequestListener {

    void onRequestComplete(List<Category> result);

    void onError();

    void onProgress(double progress, String message);
}

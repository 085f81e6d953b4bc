/*
 * Callback for a request returning a Content list, a detail-free error, or progress.
 */
package com.lorvimex.restlibrary.listeners;

import com.lorvimex.restlibrary.object.Content;

import java.util.List;

public interface ContentsRequestListener {

    void onRequestComplete(List<Content> result);

    void onError();

    void onProgress(double progress, String message);
}

/*
 * Callback for a request returning one Content, a detail-free error, or progress.
 */
package com.lorvimex.restlibrary.listeners;

import com.lorvimex.restlibrary.object.Content;

public interface ContentRequestListener {

    void onRequestComplete(Content content);

    void onError();

    void onProgress(double progress, String message);
}

/*
 * Callback for a request returning a Settings object, a detail-free error, or progress.
 */
package com.lorvimex.restlibrary.listeners;

import com.lorvimex.restlibrary.object.Settings;

public interface SettingsRequestListener {

    void onRequestComplete(Settings result);

    void onError();

    void onProgress(double progress, String message);
}

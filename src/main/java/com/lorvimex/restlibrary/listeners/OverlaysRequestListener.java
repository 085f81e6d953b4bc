/*
 * Callback for a request returning a MapOverlay list, a detail-free error, or progress.
 */
package com.lorvimex.restlibrary.listeners;

import com.lorvimex.restlibrary.object.MapOverlay;

import java.util.List;

public interface OverlaysRequestListener {

    void onRequestComplete(List<MapOverlay> result);

    void onError();

    void onProgress(double progress, String message);

}

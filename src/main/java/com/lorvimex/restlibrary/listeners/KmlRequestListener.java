/*
 * Callback for a request returning a Kml object, a detail-free error, or progress.
 */
package com.lorvimex.restlibrary.listeners;

import com.lorvimex.restlibrary.ekito.simpleKML.model.Kml;

public interface KmlRequestListener {

    public void onRequestComplete(Kml result);

    public void onError();

    public void onProgress(double progress, String message);

}

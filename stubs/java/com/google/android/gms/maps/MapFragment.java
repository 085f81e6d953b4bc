// Stand-in for Google Play services maps' MapFragment (host app, not served here): a fragment whose view is a plain
// FrameLayout, holding one in-memory GoogleMap.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;

import java.util.ArrayList;
import java.util.List;

public class MapFragment extends Fragment {

    private GoogleMapOptions options;
    private GoogleMap map;
    private final List<OnMapReadyCallback> waiting = new ArrayList<>();

    public static MapFragment newInstance(GoogleMapOptions options) {
        MapFragment fragment = new MapFragment();
        fragment.options = options;
        return fragment;
    }

    private GoogleMap getMap() {
        if (map == null) {
            CameraPosition camera = options != null && options.camera != null ? options.camera
                    : new CameraPosition(new LatLng(0, 0), 2);
            map = new GoogleMap(camera);
        }
        return map;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        FrameLayout view = new FrameLayout(inflater.getContext());
        getMap().view = view;
        for (OnMapReadyCallback callback : waiting) {
            post(callback);
        }
        waiting.clear();
        return view;
    }

    /**
     * Calls back with the map on the main looper once the fragment has its view.
     */
    public void getMapAsync(OnMapReadyCallback callback) {
        // This stub has no main-thread check, unlike Play services, where calling getMapAsync off
        // the main thread throws IllegalStateException.
        if (map != null && map.view != null) {
            post(callback);
        } else {
            waiting.add(callback);
        }
    }

    private void post(final OnMapReadyCallback callback) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(getMap());
            }
        });
    }
}

// Stand-in for Amazon Maps (host service): a platform Fragment whose view is a plain map surface.
// Its map exists once the view is made; getMapAsync hands it to the callback on the main thread
// then, or at once (posted) when the view already exists.
package com.amazon.geo.mapsv2;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

public class MapFragment extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<OnMapReadyCallback> pending = new ArrayList<>();
    private AmazonMap map;

    public static MapFragment newInstance() {
        return new MapFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) map = new AmazonMap(inflater.getContext());
        MapSurface surface = new MapSurface(inflater.getContext(), map);
        map.attach(surface);
        for (OnMapReadyCallback callback : pending) {
            deliver(callback);
        }
        pending.clear();
        return surface;
    }

    @Override
    public void onDestroyView() {
        if (map != null) map.attach(null);
        super.onDestroyView();
    }

    public void getMapAsync(OnMapReadyCallback callback) {
        if (map != null && getView() != null) {
            deliver(callback);
        } else {
            pending.add(callback);
        }
    }

    /**
     * The map of this fragment, or null before its view was made.
     */
    public AmazonMap getMap() {
        return map;
    }

    private void deliver(final OnMapReadyCallback callback) {
        final AmazonMap ready = map;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(ready);
            }
        });
    }
}

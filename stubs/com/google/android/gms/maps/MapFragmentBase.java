// Stand-in helper (no class of the maps libraries), shared by the Google and Amazon maps stand-ins'
// MapFragment: a platform Fragment whose view is a plain map surface. Its map exists once the view
// is made; whenReady hands it to the callback on the main thread then, or at once (posted) when the
// view already exists. Each MapFragment hands the map on in its own library's types.
package com.google.android.gms.maps;

import android.app.Fragment;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.function.Consumer;

public abstract class MapFragmentBase extends Fragment {

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private final ArrayList<Consumer<GoogleMap>> pending = new ArrayList<>();
    private GoogleMap map;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (map == null) map = new GoogleMap(inflater.getContext());
        MapSurface surface = new MapSurface(inflater.getContext(), map);
        map.attach(surface);
        for (Consumer<GoogleMap> callback : pending) {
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

    protected void whenReady(Consumer<GoogleMap> callback) {
        if (map != null && getView() != null) {
            deliver(callback);
        } else {
            pending.add(callback);
        }
    }

    /**
     * The map of this fragment, or null before its view was made.
     */
    protected GoogleMap map() {
        return map;
    }

    private void deliver(final Consumer<GoogleMap> callback) {
        final GoogleMap ready = map;
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.accept(ready);
            }
        });
    }
}

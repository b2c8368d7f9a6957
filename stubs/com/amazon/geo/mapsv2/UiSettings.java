// Stand-in for Amazon Maps (host service): the map's control and gesture switches, kept by the Google
// maps stand-in's UiSettings of the same map. The setters carry the shortened library names the app
// calls: b compass, c indoor level picker, d map toolbar, e my-location button, f rotate gestures.
package com.amazon.geo.mapsv2;

public final class UiSettings {

    private final com.google.android.gms.maps.UiSettings settings;

    UiSettings(com.google.android.gms.maps.UiSettings settings) {
        this.settings = settings;
    }

    public void b(boolean enabled) {
        settings.setCompassEnabled(enabled);
    }

    public void c(boolean enabled) {
        settings.setIndoorLevelPickerEnabled(enabled);
    }

    public void d(boolean enabled) {
        settings.setMapToolbarEnabled(enabled);
    }

    public void e(boolean enabled) {
        settings.setMyLocationButtonEnabled(enabled);
    }

    public void f(boolean enabled) {
        settings.setRotateGesturesEnabled(enabled);
    }
}

// Stand-in for Google Maps (host service): the plain view of MapFragment. It paints the map type's
// ground colour, the visible tile overlays' tiles (asked for off the UI thread, see drawTiles) and
// the visible markers (with the open info window's title) at their Web Mercator
// place around the camera, and turns a one-finger drag into a pan and a pinch into a zoom, which
// move the map's camera like the real gestures do.
package com.google.android.gms.maps;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;

import com.google.android.gms.maps.model.CameraPosition;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.Tile;
import com.google.android.gms.maps.model.TileOverlay;

import java.util.Collections;
import java.util.Map;
import java.util.Set;
import java.util.WeakHashMap;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

final class MapSurface extends View {

    private static final ExecutorService TILE_LOADER = Executors.newFixedThreadPool(2, r -> {
        Thread t = new Thread(r, "map-tiles");
        t.setDaemon(true);
        return t;
    });

    private final GoogleMap map;
    private final float density;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final ScaleGestureDetector scaleDetector;
    private float lastX = Float.NaN;
    private float lastY = Float.NaN;
    /** Decoded images of the tiles the overlays keep; a cleared cache lets them go. */
    private final Map<Tile, Bitmap> images = Collections.synchronizedMap(new WeakHashMap<>());
    /** Tiles asked for and not answered yet. */
    private final Set<String> loading = ConcurrentHashMap.newKeySet();

    MapSurface(Context context, GoogleMap map) {
        super(context);
        this.map = map;
        this.density = context.getResources().getDisplayMetrics().density;
        this.scaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
            @Override
            public boolean onScale(ScaleGestureDetector detector) {
                CameraPosition c = MapSurface.this.map.getCameraPosition();
                float zoom = c.zoom + (float) (Math.log(detector.getScaleFactor()) / Math.log(2));
                MapSurface.this.map.moveCamera(CameraUpdateFactory.newLatLngZoom(c.target, zoom));
                return true;
            }
        });
        setClickable(true);
    }

    private double worldSize(float zoom) {
        return 256.0 * density * Math.pow(2.0, zoom);
    }

    private static double[] project(LatLng p, double world) {
        double siny = Math.max(-0.9999, Math.min(0.9999, Math.sin(Math.toRadians(p.latitude))));
        double x = (p.longitude + 180.0) / 360.0 * world;
        double y = (0.5 - Math.log((1 + siny) / (1 - siny)) / (4 * Math.PI)) * world;
        return new double[]{x, y};
    }

    private static LatLng unproject(double x, double y, double world) {
        double lng = x / world * 360.0 - 180.0;
        double n = Math.PI - 2.0 * Math.PI * y / world;
        double lat = Math.toDegrees(Math.atan(Math.sinh(n)));
        return new LatLng(lat, lng);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        switch (map.getMapType()) {
            case GoogleMap.MAP_TYPE_SATELLITE:
            case GoogleMap.MAP_TYPE_HYBRID:
                canvas.drawColor(Color.rgb(0x1f, 0x3d, 0x33));
                break;
            case GoogleMap.MAP_TYPE_TERRAIN:
                canvas.drawColor(Color.rgb(0xdc, 0xe6, 0xc8));
                break;
            case GoogleMap.MAP_TYPE_NONE:
                canvas.drawColor(Color.rgb(0xf0, 0xf0, 0xf0));
                break;
            default:
                canvas.drawColor(Color.rgb(0xaa, 0xd3, 0xdf));
        }

        CameraPosition c = map.getCameraPosition();
        double world = worldSize(c.zoom);
        double[] centre = project(c.target, world);
        drawTiles(canvas, (int) Math.floor(c.zoom), world, centre);
        paint.setTextSize(14 * density);
        for (Marker m : map.getMarkers()) {
            if (!m.isVisible()) continue;
            double[] p = project(m.getPosition(), world);
            float x = (float) (p[0] - centre[0]) + getWidth() / 2f;
            float y = (float) (p[1] - centre[1]) + getHeight() / 2f;
            paint.setColor(Color.rgb(0xe5, 0x39, 0x35));
            paint.setAlpha(Math.round(255 * Math.max(0f, Math.min(1f, m.getAlpha()))));
            // Each marker is a plain dot rather than the real pin icon, and the info window is a
            // bare box holding only the title.
            canvas.drawCircle(x, y, 8 * density, paint);
            if (m.isInfoWindowShown() && m.getTitle() != null) {
                float w = paint.measureText(m.getTitle());
                paint.setColor(Color.WHITE);
                canvas.drawRect(x - w / 2 - 6 * density, y - 40 * density, x + w / 2 + 6 * density, y - 14 * density, paint);
                paint.setColor(Color.BLACK);
                canvas.drawText(m.getTitle(), x - w / 2, y - 21 * density, paint);
            }
        }
    }

    /**
     * Each visible overlay's tiles at the zoom level that cover the view, scaled to their place; a
     * tile the overlay does not keep yet is asked for.
     */
    private void drawTiles(Canvas canvas, int zoom, double world, double[] centre) {
        int n = 1 << zoom;
        double size = world / n;
        double left = centre[0] - getWidth() / 2.0;
        double top = centre[1] - getHeight() / 2.0;
        for (TileOverlay o : map.getTileOverlays()) {
            if (!o.isVisible()) continue;
            for (int y = Math.max(0, (int) Math.floor(top / size)); y < n && y * size < top + getHeight(); y++) {
                for (int i = (int) Math.floor(left / size); i * size < left + getWidth(); i++) {
                    int x = Math.floorMod(i, n);
                    Tile tile = o.cachedTile(x, y, zoom);
                    Bitmap image = tile == null ? null : images.get(tile);
                    float l = (float) (i * size - left), t = (float) (y * size - top);
                    if (image != null) canvas.drawBitmap(image, null, new RectF(l, t, l + (float) size, t + (float) size), null);
                    else if (tile == null) load(o, x, y, zoom);
                }
            }
        }
    }

    /**
     * Asks the overlay for the tile on a loader thread, unless the overlay was hidden or the zoom
     * level changed meanwhile, and draws the view again when an image has come.
     */
    private void load(final TileOverlay o, final int x, final int y, final int zoom) {
        final String key = System.identityHashCode(o) + "/" + zoom + "/" + x + "/" + y;
        if (!loading.add(key)) return;
        TILE_LOADER.execute(() -> {
            try {
                if (!o.isVisible() || (int) Math.floor(map.getCameraPosition().zoom) != zoom) return;
                Tile tile = o.getTile(x, y, zoom);
                Bitmap image = tile == null || tile.data == null ? null : BitmapFactory.decodeByteArray(tile.data, 0, tile.data.length);
                if (image != null) {
                    images.put(tile, image);
                    postInvalidate();
                }
            } finally {
                loading.remove(key);
            }
        });
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // Only drag and pinch are handled. Unlike the real map, a tap does not open a marker's
        // info window, a double tap does not zoom, a twist does not rotate, and the UiSettings
        // switches are never read.
        scaleDetector.onTouchEvent(event);
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                lastX = event.getX();
                lastY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
                if (event.getPointerCount() == 1 && !scaleDetector.isInProgress()) {
                    if (!Float.isNaN(lastX)) pan(event.getX() - lastX, event.getY() - lastY);
                    lastX = event.getX();
                    lastY = event.getY();
                }
                break;
            default:
                // A finger added or lifted: the next single-finger move starts a new drag.
                lastX = Float.NaN;
                lastY = Float.NaN;
        }
        return true;
    }

    private void pan(float dx, float dy) {
        CameraPosition c = map.getCameraPosition();
        double world = worldSize(c.zoom);
        double[] p = project(c.target, world);
        map.moveCamera(CameraUpdateFactory.newLatLngZoom(unproject(p[0] - dx, p[1] - dy, world), c.zoom));
    }
}

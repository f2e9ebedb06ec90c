// Stand-in for the Baidu map/location/search SDK (not served by Maven Central; a renderer, a device
// and a server that cannot run on the JVM). The map keeps its status; each
// change works out the bounds shown (Web Mercator, 256-pixel tiles, the view's size) and tells the
// listener on the main looper, as the SDK does.
package com.baidu.mapapi.map;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

public class BaiduMap {
    public interface OnMapStatusChangeListener {
        void onMapStatusChangeStart(MapStatus status);

        void onMapStatusChange(MapStatus status);

        void onMapStatusChangeFinish(MapStatus status);
    }

    /** Where a new map looks before it is told otherwise (the SDK's default centre and zoom). */
    private static final LatLng DEFAULT_TARGET = new LatLng(39.914935, 116.403119);

    private final MapView view;
    private final Handler main = new Handler(Looper.getMainLooper());
    private MapStatus status;
    private volatile OnMapStatusChangeListener listener;
    private volatile boolean destroyed;
    private boolean myLocationEnabled;

    BaiduMap(MapView view) {
        this.view = view;
        this.status = new MapStatus(DEFAULT_TARGET, 12f, null);
    }

    public void setMyLocationEnabled(boolean enabled) {
        myLocationEnabled = enabled;
    }

    public boolean isMyLocationEnabled() {
        return myLocationEnabled;
    }

    public void setOnMapStatusChangeListener(OnMapStatusChangeListener listener) {
        this.listener = listener;
    }

    public synchronized MapStatus getMapStatus() {
        return status;
    }

    public void setMapStatus(MapStatusUpdate update) {
        final MapStatus next;
        synchronized (this) {
            LatLng target = update.target != null ? update.target : status.target;
            // Zoom is taken as given here, with no clamping; the SDK keeps the level within the
            // map's minimum and maximum.
            float zoom = Float.isNaN(update.zoom) ? status.zoom : update.zoom;
            next = new MapStatus(target, zoom, boundsOf(target, zoom));
            status = next;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                OnMapStatusChangeListener l = listener;
                if (l == null || destroyed) {
                    return;
                }
                l.onMapStatusChangeStart(next);
                l.onMapStatusChange(next);
                l.onMapStatusChangeFinish(next);
            }
        });
    }

    void destroy() {
        destroyed = true;
    }

    private LatLngBounds boundsOf(LatLng c, float zoom) {
        double world = 256 * Math.pow(2, zoom);
        double halfLng = view.widthPx() * 180.0 / world;
        double y = Math.log(Math.tan(Math.PI / 4 + Math.toRadians(c.latitude) / 2));
        double dy = view.heightPx() * Math.PI / world;
        return new LatLngBounds.Builder()
                .include(new LatLng(latOf(y + dy), c.longitude + halfLng))
                .include(new LatLng(latOf(y - dy), c.longitude - halfLng))
                .build();
    }

    private static double latOf(double mercatorY) {
        return Math.toDegrees(2 * Math.atan(Math.exp(mercatorY)) - Math.PI / 2);
    }
}

// Stand-in for the Baidu map/location/search SDK (not served by Maven Central; a renderer, a device
// and a server that cannot run on the JVM). Geocoding answers from the
// shipped places: a city alone gives the city's centre, a city and address the first place of
// that city whose name or address holds it; the result arrives on the main looper.
package com.baidu.mapapi.search.geocode;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.Places;

public class GeoCoder {
    private OnGetGeoCoderResultListener listener;
    private volatile boolean destroyed;

    public static GeoCoder newInstance() {
        return new GeoCoder();
    }

    public void setOnGetGeoCodeResultListener(OnGetGeoCoderResultListener listener) {
        this.listener = listener;
    }

    public boolean geocode(GeoCodeOption option) {
        if (option.city == null) {
            return false;
        }
        LatLng found = null;
        boolean cityOnly = option.address == null || option.address.isEmpty();
        for (Places.Place p : cityOnly ? Places.cities() : Places.places()) {
            if (Places.sameCity(option.city, p.city) && (cityOnly || p.name.contains(option.address)
                    || (p.address != null && p.address.contains(option.address)))) {
                found = p.location;
                break;
            }
        }
        final GeoCodeResult result = new GeoCodeResult(found);
        final OnGetGeoCoderResultListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && l != null) {
                    l.onGetGeoCodeResult(result);
                }
            }
        });
        return true;
    }

    public void destroy() {
        destroyed = true;
    }
}

/*
 * Passes feature values to the callbacks registered under a feature name and keeps the last value
 * of each. The first registration for location, once permission is granted, starts listening on
 * every enabled provider except passive. Each fix becomes a FeatureData sent through update, and a
 * disabled provider sends null with UNAVAILABLE. The maps are guarded by the class lock, and
 * callbacks run outside it.
 */
package com.brabevio.newretail.base.feature.location;

import android.content.Context;
import android.content.pm.PackageManager;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Looper;

import com.brabevio.demo.base.components.context.AppContext;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Features by name and the callbacks told of their changes. The "location" feature is fed by the
 * device's location service from its first callback on, once location permission is granted.
 */
public class FeatureRegistry {
    public static final String LOCATION = "location";
    /**
     * Each list is copy-on-write, so callbacks can be added while update iterates over the same
     * list.
     */
    private static final Map<String, List<FeatureCallback>> callbacks = new HashMap<>();
    private static final Map<String, FeatureData> values = new HashMap<>();
    private static LocationListener locationSource;

    public static void register(String feature, FeatureCallback callback) {
        synchronized (FeatureRegistry.class) {
            List<FeatureCallback> list = callbacks.get(feature);
            if (list == null) {
                list = new CopyOnWriteArrayList<>();
                callbacks.put(feature, list);
            }
            // Adding the same callback twice makes it fire twice per update.
            list.add(callback);
        }
        if (LOCATION.equals(feature)) {
            // Runs outside the lock above and does nothing if already started or if permission is
            // missing, so a registration made after permission is granted can still start it.
            startLocationSource();
        }
    }

    /** Sets a feature's value (null when it has none) and tells its callbacks. */
    public static void update(String feature, FeatureData value, FeatureStatus status) {
        List<FeatureCallback> list;
        synchronized (FeatureRegistry.class) {
            values.put(feature, value);
            list = callbacks.get(feature);
            // The list is read under the lock but iterated after it is released, so a callback may
            // register or update without deadlock. With no callbacks, the value is still stored.
            list = list == null ? new ArrayList<FeatureCallback>() : list;
        }
        for (FeatureCallback callback : list) {
            callback.onFeatureChanged(value, status);
        }
    }

    /** The current location, null when there is none. */
    public static synchronized FeatureData current() {
        return values.get(LOCATION);
    }

    private static synchronized void startLocationSource() {
        Context context = AppContext.getContext();
        if (locationSource != null || context == null || context.checkSelfPermission(
                android.Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            return;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        locationSource = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                update(LOCATION, new FeatureData(location), FeatureStatus.AVAILABLE);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
                update(LOCATION, null, FeatureStatus.UNAVAILABLE);
            }
        };
        // Only providers enabled at this moment are requested; a provider enabled later is not
        // picked up.
        for (String provider : manager.getProviders(true)) {
            // the passive provider repeats the other providers' fixes
            if (!LocationManager.PASSIVE_PROVIDER.equals(provider)) {
                // Asks for fixes at least 10000 ms and 10 m apart, delivered on the main thread,
                // so callbacks run there.
                manager.requestLocationUpdates(provider, 10000L, 10f, locationSource, Looper.getMainLooper());
            }
        }
    }
}

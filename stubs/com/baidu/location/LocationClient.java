// Stand-in for the Baidu map/location/search SDK (not served by Maven Central; a renderer, a device
// and a server that cannot run on the JVM). The device's position is the system property
// "baidu.location.fix": "latitude,longitude" in bd09ll (the only coordinate type the app asks
// for), or "server-error" for a location server that fails (TypeServerError); unset, there is no
// fix (TypeCriteriaException). The address and the nearby places (within 1 km) come from the
// search stand-in's places, the nearest one within 20 km giving province, city, district and
// street. start() and requestLocation() each deliver one fix on the main looper while started,
// made with the option set by then.
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationClient {
    public static final String FIX_PROPERTY = "baidu.location.fix";

    private final Handler main = new Handler(Looper.getMainLooper());
    private final List<BDLocationListener> listeners = new ArrayList<>();
    private volatile LocationClientOption option = new LocationClientOption();
    private volatile boolean started;

    /**
     * The context is ignored here, while the SDK's client needs it to reach its location service.
     */
    public LocationClient(Context context) {
    }

    public void registerLocationListener(BDLocationListener listener) {
        listeners.add(listener);
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    public boolean isStarted() {
        return started;
    }

    public void start() {
        started = true;
        requestLocation();
    }

    public void stop() {
        started = false;
    }

    public int requestLocation() {
        if (!started) {
            return 1;
        }
        main.post(new Runnable() {
            @Override
            public void run() {
                if (!started) {
                    return;
                }
                BDLocation fix = fix(option);
                for (BDLocationListener l : new ArrayList<>(listeners)) {
                    l.onReceiveLocation(fix);
                }
            }
        });
        return 0;
    }

    /**
     * The location mode and coordinate type are never read here; the SDK would convert a fix to
     * the coordinate type set on the option.
     */
    private static BDLocation fix(LocationClientOption option) {
        BDLocation loc = new BDLocation();
        loc.time = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.US).format(new Date());
        String setting = System.getProperty(FIX_PROPERTY, "").trim();
        if (setting.equals("server-error")) {
            loc.locType = BDLocation.TypeServerError;
            return loc;
        }
        String[] ll = setting.split(",");
        try {
            loc.latitude = Double.parseDouble(ll[0].trim());
            loc.longitude = Double.parseDouble(ll[1].trim());
        } catch (RuntimeException e) {
            loc.locType = BDLocation.TypeCriteriaException;
            return loc;
        }
        // Here openGps alone picks the type; in the SDK it only allows GPS, and without a
        // satellite fix a network fix (161) comes back.
        loc.locType = option.openGps ? BDLocation.TypeGpsLocation : BDLocation.TypeNetWorkLocation;
        LatLng here = new LatLng(loc.latitude, loc.longitude);
        Places.Place p = Places.nearest(here, 20000);
        if (option.needAddress && p != null) {
            loc.province = p.province;
            loc.city = p.city;
            loc.district = p.area;
            loc.street = p.street;
            loc.adCode = p.adCode;
        }
        if (option.needPoiList) {
            loc.poiList = new ArrayList<>();
            for (PoiInfo info : Places.search(null, null, null, here, 1000)) {
                loc.poiList.add(new Poi(info.getName()));
            }
        }
        return loc;
    }
}

/*
 * Wraps one shared Baidu LocationClient behind static calls. The first request creates the client
 * and a LocationReceiver. requestLocation and requestLocationWithPoi queue a callback under a key,
 * set the client options, and then start or poll the client. Each non-null fix is cached in
 * lastLocation, the client is stopped, and dispatchLocation answers and removes every queued
 * callback, with (null, null) on a server error. getLocation returns the cached fix without
 * waiting.
 */
package com.brabevio.map;

import android.text.TextUtils;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;
import com.baidu.location.Poi;
import com.tencent.mars.xlog.Log;
import com.brabevio.demo.base.app.BaseApp;
import com.brabevio.map.model.AddressDetail;
import com.brabevio.map.model.GeoPoint;
import com.brabevio.map.callback.LocationCallback;

import java.util.HashMap;
import java.util.Map;

public class LocationHelper
{
    /**
     * Non-null once initClient has run; it marks the client as created and holds the listener.
     */
    private static LocationHelper instance = null;

    public LocationReceiver listener;

    /**
     * Pending callbacks by caller key. A second request with the same key replaces the first
     * callback, so only the latest one is answered. All access in this class synchronizes on the
     * map.
     */
    public static final Map<String, LocationCallback> pendingCallbacks = new HashMap<>();

    /**
     * Latest fix received, including a server-error one, or the empty placeholder set by
     * getLocation.
     */
    private static BDLocation lastLocation = null;


    /**
     * Never waits. The first call starts or polls the client and returns a new empty BDLocation,
     * and later calls get that same object until a fix replaces it. No callback is queued here.
     */
    public static BDLocation getLocation()
    {
        initClient();
        if (lastLocation == null)
        {
            if (!locationClient.isStarted())
            {
                locationClient.start();
            } else
            {
                locationClient.requestLocation();
            }
            lastLocation = new BDLocation();
        }
        return lastLocation;
    }

    /**
     * Starts the client before registering the listener. The request methods call this inside the
     * pendingCallbacks lock, while getLocation calls it outside the lock.
     */
    private static void initClient()
    {
        if (instance == null)
        {
            instance = new LocationHelper();
            instance.listener = new LocationReceiver();
            locationClient = new LocationClient(BaseApp.getContext());
            locationClient.start();
            locationClient.registerLocationListener(instance.listener);
        }
    }


    /**
     * Answers every callback queued before this fix with the same fix, removing each one before
     * calling it; a request made inside a callback waits for the next fix unless its key is still
     * queued. Callbacks run while the map's lock is held.
     */
    private static void dispatchLocation(BDLocation location)
    {
        synchronized (pendingCallbacks)
        {
            // Keys are copied to an array first, so removing entries inside the loop does not
            // disturb the iteration.
            for (Object key : pendingCallbacks.keySet().toArray())
            {

                // The point and detail are rebuilt for each key, so callbacks do not share
                // objects; with a null location both stay null.
                GeoPoint point = null;
                AddressDetail detail = null;

                if (location != null)
                {
                    point = new GeoPoint(location.getLatitude(), location.getLongitude());
                    detail = new AddressDetail();
                    detail.setProvince(location.getProvince());
                    detail.setCity(location.getCity());
                    detail.setRegion(location.getDistrict());
                    detail.setTown(location.getStreet());
                    detail.setRadius(location.getRadius());
                    detail.setCityCode(location.getAdCode());
                    if (location.getPoiList() != null)
                    {
                        for (Poi poi : location.getPoiList())
                        {
                            // Only the names of the fix's POIs are kept.
                            detail.getPoiList().add(poi.getName());
                        }
                    }
                }

                // Keys come in HashMap iteration order, so the order callbacks run in is not
                // defined.
                LocationCallback callback
                        = pendingCallbacks.remove(key);
                if (callback != null)
                {
                    callback.onLocationResult(point, detail);
                }
            }

        }
    }


    /**
     * Null until initClient creates it. The client is shared by every request, so each call's
     * options replace the previous ones.
     */
    public static LocationClient locationClient = null;

    /**
     * Differs from requestLocation only by asking for the POI list. The options apply to the next
     * fix, which answers every queued callback, so a later requestLocation made before that fix
     * replaces these options for all waiting callers.
     */
    public static void requestLocationWithPoi(String key, LocationCallback callback)
    {
        synchronized (pendingCallbacks)
        {
            initClient();

            pendingCallbacks.put(key, callback);
        }
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        // Coordinates are requested in bd09ll, the source type that MapNavigator.convertCoordinate
        // uses.
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setOpenGps(true);
        option.setIsNeedLocationPoiList(true);
        locationClient.setLocOption(option);

        // The receiver stops the client after every fix, so each request has to start it again; a
        // client that is already running is polled instead.
        if (!locationClient.isStarted())
        {
            locationClient.start();
        } else
        {
            locationClient.requestLocation();

        }
        if (locationClient != null && locationClient.isStarted())
        {
            locationClient.requestLocation();
        } else
        {
            Log.d("LocSDK4", "locClient is null or not started");
        }
    }

    /**
     * Same flow as requestLocationWithPoi, but without asking for POIs.
     */
    public static void requestLocation(String key, LocationCallback callback)
    {
        synchronized (pendingCallbacks)
        {
            initClient();

            pendingCallbacks.put(key, callback);
        }
        LocationClientOption option = new LocationClientOption();

        option.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        option.setCoorType("bd09ll");
        option.setIsNeedAddress(true);
        option.setNeedDeviceDirect(true);
        option.setOpenGps(true);
        locationClient.setLocOption(option);

        if (!locationClient.isStarted())
        {
            locationClient.start();
        } else
        {
            locationClient.requestLocation();

        }
        if (locationClient != null && locationClient.isStarted())
        {
            locationClient.requestLocation();
        } else
        {
            Log.d("LocSDK4", "locClient is null or not started");
        }
    }

    public static class LocationReceiver implements BDLocationListener
    {

        @Override
        public void onReceiveLocation(BDLocation location)
        {
            // Null results are neither cached nor dispatched, so queued callbacks keep waiting.
            if (location == null)
            {
                return;
            }
            lastLocation = location;
            // This summary is logged only for fixes that are not server errors.
            StringBuffer sb = new StringBuffer(256);
            sb.append("time : ");
            sb.append(location.getTime());
            sb.append("\nerror code : ");
            sb.append(location.getLocType());
            sb.append("\nlatitude : ");
            sb.append(location.getLatitude());
            sb.append("\nlontitude : ");
            sb.append(location.getLongitude());
            sb.append("\nradius : ");
            sb.append(location.getRadius());
            if (location.getLocType() == BDLocation.TypeGpsLocation)
            {// GPS定位结果
                sb.append("\nspeed : ");
                sb.append(location.getSpeed());
                sb.append("\nsatellite : ");
                sb.append(location.getSatelliteNumber());
            } else if (location.getLocType() == BDLocation.TypeNetWorkLocation)
            {// 网络定位结果
                sb.append("\naddr : ");
                sb.append(location.getAddrStr());
            }
            // On a server error the client stops and every queued callback is answered with
            // (null, null).
            if (location.getLocType() == BDLocation.TypeServerError)
            {
                locationClient.stop();
                dispatchLocation(null);
            } else
            {
                StringBuilder fulladdr = new StringBuilder();
                if (!TextUtils.isEmpty(location.getProvince()))
                    fulladdr.append(location.getProvince().replace("省", ""));
                if (!TextUtils.isEmpty(location.getCity()) && !TextUtils.isEmpty(fulladdr))
                    fulladdr.append("-").append(location.getCity());
                if (!TextUtils.isEmpty(location.getDistrict()) && !TextUtils.isEmpty(fulladdr))
                    fulladdr.append("-").append(location.getDistrict());
                if (!TextUtils.isEmpty(location.getStreet()) && !TextUtils.isEmpty(fulladdr))
                    fulladdr.append("-").append(location.getStreet());
                // Because the client is stopped before dispatch, a callback that requests again
                // starts the client afresh.
                locationClient.stop();
                dispatchLocation(location);
                Log.e("gpsAction", sb.toString());
            }
        }
    }



}

/*
 * Geocodes a city and an optional address through the Baidu GeoCoder and reports the point to a
 * LocationCallback. A new GeoCoder is created on each call, and its listener destroys it on the
 * first geocode result. The AddressDetail argument of the callback is always null.
 */
package com.brabevio.map;

import android.text.TextUtils;

import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeOption;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.brabevio.map.model.GeoPoint;
import com.brabevio.map.callback.LocationCallback;

public class AddressGeocoder {
    /**
     * 地理编码
     *
     * @param addr
     */
    public void geocode(String city, String addr, LocationCallback callback) {

        GeoCoder geoCoder = GeoCoder.newInstance();
        geoCoder.setOnGetGeoCodeResultListener(new OnGetGeoCoderResultListener() {
            @Override
            public void onGetGeoCodeResult(GeoCodeResult geoCodeResult) {
                // The coder is released before the result is examined, so each instance serves
                // exactly one request.
                geoCoder.destroy();
                // A missing result, a missing location or any error code all give (null, null).
                if (geoCodeResult == null || geoCodeResult.getLocation() == null) {
                    callback.onLocationResult(null, null);
                    return;
                }
                if (geoCodeResult == null || geoCodeResult.error != SearchResult.ERRORNO.NO_ERROR) {
                    //详情见error code表
                    callback.onLocationResult(null, null);
                    return;
                }
                double lat = geoCodeResult.getLocation().latitude;
                double lon = geoCodeResult.getLocation().longitude;
                callback.onLocationResult(new GeoPoint(lat
                        , lon), null);
            }

            @Override
            public void onGetReverseGeoCodeResult(ReverseGeoCodeResult reverseGeoCodeResult) {

            }
        });

        GeoCodeOption geoCodeOption = new GeoCodeOption();
        geoCodeOption.city(city);
        // The city is always set; an empty or null address leaves only the city as the query.
        if (!TextUtils.isEmpty(addr)) {
            geoCodeOption.address(addr);
        }
        geoCoder.geocode(geoCodeOption);

    }
}

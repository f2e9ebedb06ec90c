// Stand-in for the Baidu map/location/search SDK (not served by Maven Central; a renderer, a device
// and a server that cannot run on the JVM). One place found by a search.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;

public class PoiInfo {
    final Places.Place place;
    final int distance;

    PoiInfo(Places.Place place, int distance) {
        this.place = place;
        this.distance = distance;
    }

    public String getName() { return place.name; }

    public String getAddress() { return place.address; }

    public String getProvince() { return place.province; }

    public String getCity() { return place.city; }

    public String getArea() { return place.area; }

    public String getPhoneNum() { return place.phone; }

    public LatLng getLocation() { return place.location; }

    /** Metres from the centre of a nearby search; 0 for other searches. */
    public int getDistance() { return distance; }
}

// Stand-in for the Baidu map/location/search SDK (not served by Maven Central; a renderer, a device
// and a server that cannot run on the JVM). One location fix.
package com.baidu.location;

import java.util.List;

public class BDLocation {
    public static final int TypeGpsLocation = 61;
    public static final int TypeCriteriaException = 62;
    public static final int TypeNetWorkLocation = 161;
    public static final int TypeServerError = 167;

    int locType;
    String time;
    double latitude = Double.MIN_VALUE;
    double longitude = Double.MIN_VALUE;
    float radius;
    String province, city, district, street, adCode;
    List<Poi> poiList;

    public int getLocType() { return locType; }

    public String getTime() { return time; }

    public double getLatitude() { return latitude; }

    public double getLongitude() { return longitude; }

    public float getRadius() { return radius; }

    /**
     * Always 0 here; the SDK reports GPS speed in km/h.
     */
    public float getSpeed() { return 0f; }

    /**
     * Always 0 here; the SDK gives the satellite count of a GPS fix.
     */
    public int getSatelliteNumber() { return 0; }

    public String getProvince() { return province; }

    public String getCity() { return city; }

    public String getDistrict() { return district; }

    public String getStreet() { return street; }

    public String getAdCode() { return adCode; }

    public String getAddrStr() {
        return province == null ? null : province + city + (district == null ? "" : district) + (street == null ? "" : street);
    }

    public List<Poi> getPoiList() { return poiList; }
}

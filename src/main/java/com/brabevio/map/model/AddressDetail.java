/*
 * A mutable holder whose address fields are filled one by one through setters. Unset strings are
 * null and radius is 0.
 */
package com.brabevio.map.model;

import java.util.ArrayList;
import java.util.List;

/** The address of a location fix: province, city, region (district), town (street), city code and nearby POI names. */
public class AddressDetail {
    private String province;
    private String city;
    private String region;
    private String town;
    private String cityCode;
    private float radius;
    /**
     * Created empty and never replaced. There is no setter, so callers add names to the list that
     * getPoiList returns.
     */
    private final List<String> poiList = new ArrayList<>();

    public String getProvince() { return province; }

    public void setProvince(String province) { this.province = province; }

    public String getCity() { return city; }

    public void setCity(String city) { this.city = city; }

    public String getRegion() { return region; }

    public void setRegion(String region) { this.region = region; }

    public String getTown() { return town; }

    public void setTown(String town) { this.town = town; }

    public String getCityCode() { return cityCode; }

    public void setCityCode(String cityCode) { this.cityCode = cityCode; }

    public float getRadius() { return radius; }

    public void setRadius(float radius) { this.radius = radius; }

    public List<String> getPoiList() { return poiList; }
}

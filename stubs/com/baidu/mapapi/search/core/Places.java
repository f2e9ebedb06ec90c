// Stand-in for the Baidu map/location/search SDK (not served by Maven Central; a renderer, a device
// and a server that cannot run on the JVM). This part is the search server: it holds the cities
// and places of places.json (shipped next to it, BD-09 coordinates) and filters them for real.
package com.baidu.mapapi.search.core;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;

import org.json.JSONArray;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

public class Places {
    public static class Place {
        public final String name, address, province, city, area, street, adCode, phone, tag;
        public final LatLng location;

        Place(JSONObject o) {
            name = o.optString("name");
            address = o.optString("address", null);
            province = o.optString("province");
            city = o.optString("city");
            area = o.optString("area", null);
            street = o.optString("street", null);
            adCode = o.optString("adCode", null);
            phone = o.optString("phone", null);
            tag = o.optString("tag", "");
            location = new LatLng(o.optDouble("lat"), o.optDouble("lng"));
        }
    }

    private static List<Place> cities, places;

    public static synchronized List<Place> cities() {
        load();
        return cities;
    }

    public static synchronized List<Place> places() {
        load();
        return places;
    }

    private static void load() {
        if (places != null) {
            return;
        }
        try (InputStream in = Places.class.getResourceAsStream("places.json")) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) {
                out.write(buf, 0, n);
            }
            JSONObject root = new JSONObject(new String(out.toByteArray(), StandardCharsets.UTF_8));
            cities = list(root.getJSONArray("cities"));
            places = list(root.getJSONArray("places"));
        } catch (Exception e) {
            throw new IllegalStateException("places.json unreadable", e);
        }
    }

    private static List<Place> list(JSONArray a) {
        List<Place> l = new ArrayList<>();
        for (int i = 0; i < a.length(); i++) {
            l.add(new Place(a.optJSONObject(i)));
        }
        return l;
    }

    /** "广州" and "广州市" name one city. */
    public static boolean sameCity(String a, String b) {
        return a != null && b != null && a.replaceAll("市$", "").equals(b.replaceAll("市$", ""));
    }

    /** An empty keyword matches every place; else the name, address or kind must contain it. */
    public static boolean matches(Place p, String keyword) {
        return keyword == null || keyword.isEmpty() || p.name.contains(keyword)
                || (p.address != null && p.address.contains(keyword)) || p.tag.contains(keyword);
    }

    /** Great-circle distance in metres. */
    public static double distance(LatLng a, LatLng b) {
        double la = Math.toRadians(a.latitude), lb = Math.toRadians(b.latitude);
        double h = Math.pow(Math.sin((lb - la) / 2), 2) + Math.cos(la) * Math.cos(lb)
                * Math.pow(Math.sin(Math.toRadians(b.longitude - a.longitude) / 2), 2);
        return 2 * 6371000 * Math.asin(Math.sqrt(h));
    }

    /** The place nearest to the point within radius metres, or null. */
    public static Place nearest(LatLng at, int radius) {
        Place best = null;
        double bestDistance = radius;
        for (Place p : places()) {
            double d = distance(at, p.location);
            if (d <= bestDistance) {
                best = p;
                bestDistance = d;
            }
        }
        return best;
    }

    /** Places of the city (or any, for null) matching the keyword, inside bounds if given, within radius of centre if given (nearest first). */
    public static List<PoiInfo> search(String city, String keyword, LatLngBounds bounds, LatLng centre, int radius) {
        List<PoiInfo> found = new ArrayList<>();
        for (Place p : places()) {
            if ((city != null && !sameCity(city, p.city)) || !matches(p, keyword)
                    || (bounds != null && !bounds.contains(p.location))) {
                continue;
            }
            int d = centre == null ? 0 : (int) Math.round(distance(centre, p.location));
            if (centre == null || d <= radius) {
                found.add(new PoiInfo(p, d));
            }
        }
        if (centre != null) {
            found.sort(Comparator.comparingInt(PoiInfo::getDistance));
        }
        return found;
    }

    /** The given page (from 0) of the found places. */
    public static List<PoiInfo> page(List<PoiInfo> found, int pageCapacity, int pageNum) {
        int from = Math.max(0, pageNum) * pageCapacity;
        return from >= found.size() ? new ArrayList<>() : found.subList(from, Math.min(found.size(), from + pageCapacity));
    }
}

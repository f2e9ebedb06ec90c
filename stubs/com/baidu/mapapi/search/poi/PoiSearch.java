// Stand-in for the Baidu map/location/search SDK (not served by Maven Central; a renderer, a device
// and a server that cannot run on the JVM). POI search answers from the
// shipped places, filtered by city, keyword, bounds or centre and radius, then paged (pageNum
// from 0); the result arrives on the main looper. A query without its city, bounds or centre
// gets no result (null).
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.core.Places;

import java.util.List;

public class PoiSearch {
    private OnGetPoiSearchResultListener listener;
    private volatile boolean destroyed;

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    public boolean searchInCity(PoiCitySearchOption o) {
        return answer(o.city == null || o.city.isEmpty() ? null
                : Places.search(o.city, o.keyword, null, null, 0), o.pageCapacity, o.pageNum);
    }

    public boolean searchInBound(PoiBoundSearchOption o) {
        return answer(o.bound == null ? null : Places.search(null, o.keyword, o.bound, null, 0), o.pageCapacity, o.pageNum);
    }

    public boolean searchNearby(PoiNearbySearchOption o) {
        return answer(o.location == null ? null
                : Places.search(null, o.keyword, null, o.location, o.radius), o.pageCapacity, o.pageNum);
    }

    public void destroy() {
        destroyed = true;
    }

    private boolean answer(List<PoiInfo> found, int pageCapacity, int pageNum) {
        final PoiResult result = found == null ? null : new PoiResult(Places.page(found, pageCapacity, pageNum));
        final OnGetPoiSearchResultListener l = listener;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (!destroyed && l != null) {
                    l.onGetPoiResult(result);
                }
            }
        });
        return found != null;
    }
}

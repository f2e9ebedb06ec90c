/*
 * Runs one-shot Baidu POI searches in a bound, in a city or near a point. Each call creates a
 * PoiSearch, adds it to searches, and wraps the caller's listener so that the first POI result
 * removes and destroys the search before passing the result on. If the SDK refuses to start the
 * search, the same cleanup happens at once and the caller gets null. Detail and indoor results are
 * ignored, and the three methods differ only in which search they start.
 */
package com.brabevio.map;

import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;

import java.util.ArrayList;
import java.util.List;

public class PoiSearchHelper {


    /**
     * Holds each PoiSearch from its creation until its result arrives or its start is refused.
     */
    private List<PoiSearch> searches = new ArrayList<>();

    public void searchInBound(PoiBoundSearchOption boundSearchOption,
                              OnGetPoiSearchResultListener onGetPoiSearchResultListener) {

        // A fresh instance per call keeps listeners apart, so concurrent searches each get their
        // own result.
        final PoiSearch mPoiSearch = PoiSearch.newInstance();
        searches.add(mPoiSearch);

        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // Removal and destroy happen before the caller's listener runs, so the listener
                // can start a new search without this one still registered.
                searches.remove(mPoiSearch);
                mPoiSearch.destroy();
                onGetPoiSearchResultListener.onGetPoiResult(poiResult);
            }

            // This helper starts no detail or indoor searches, so these overrides are empty.
            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
        // A search the SDK refuses gets no callback: it is released and answered null here.
        if (!mPoiSearch.searchInBound(boundSearchOption)) {
            searches.remove(mPoiSearch);
            mPoiSearch.destroy();
            // This runs synchronously, so the caller's listener may receive null before
            // searchInBound returns.
            onGetPoiSearchResultListener.onGetPoiResult(null);
        }
    }


    /**
     * Same pattern as searchInBound, using a city search.
     */
    public void searchInCity(PoiCitySearchOption citySearchOption,
                             OnGetPoiSearchResultListener onGetPoiSearchResultListener) {
        final PoiSearch mPoiSearch = PoiSearch.newInstance();
        searches.add(mPoiSearch);

        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                searches.remove(mPoiSearch);
                mPoiSearch.destroy();
                onGetPoiSearchResultListener.onGetPoiResult(poiResult);

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });
        // A search the SDK refuses gets no callback: it is released and answered null here.
        if (!mPoiSearch.searchInCity(citySearchOption)) {
            searches.remove(mPoiSearch);
            mPoiSearch.destroy();
            // As in searchInBound, a refused start answers the listener with null before this
            // method returns.
            onGetPoiSearchResultListener.onGetPoiResult(null);
        }
    }


    /**
     * Same pattern as searchInBound, using a search around a point.
     */
    public void searchNearby(PoiNearbySearchOption nearbySearchOption,
                             OnGetPoiSearchResultListener onGetPoiSearchResultListener) {
        final PoiSearch mPoiSearch = PoiSearch.newInstance();
        searches.add(mPoiSearch);

        mPoiSearch.setOnGetPoiSearchResultListener(new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                searches.remove(mPoiSearch);
                mPoiSearch.destroy();
                onGetPoiSearchResultListener.onGetPoiResult(poiResult);

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailResult poiDetailResult) {

            }

            @Override
            public void onGetPoiDetailResult(PoiDetailSearchResult poiDetailSearchResult) {

            }

            @Override
            public void onGetPoiIndoorResult(PoiIndoorResult poiIndoorResult) {

            }
        });

        // A search the SDK refuses gets no callback: it is released and answered null here.
        if (!mPoiSearch.searchNearby(nearbySearchOption)) {
            searches.remove(mPoiSearch);
            mPoiSearch.destroy();
            onGetPoiSearchResultListener.onGetPoiResult(null);
        }
    }

}

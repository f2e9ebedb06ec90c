/*
 * Exposes Baidu map services to JavaScript: location and phone-state permission checks and
 * requests, one location fix with address details, POI searches by city, by rectangle or around a
 * point, and hand-off to an external map app. A permission check made while no activity is
 * attached is parked in a field. A lifecycle listener added in the constructor settles it on the
 * next host resume. The three searches build an option with an empty keyword, replace it when the
 * caller supplies one, and turn each PoiInfo into the same JavaScript map shape.
 */
package com.brabevio.rn_bmap;

import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.baidu.mapapi.SDKInitializer;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.baidu.mapapi.search.core.PoiInfo;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiBoundSearchOption;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiDetailResult;
import com.baidu.mapapi.search.poi.PoiDetailSearchResult;
import com.baidu.mapapi.search.poi.PoiIndoorResult;
import com.baidu.mapapi.search.poi.PoiNearbySearchOption;
import com.baidu.mapapi.search.poi.PoiResult;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableArray;
import com.facebook.react.bridge.WritableMap;
import com.brabevio.map.LocationHelper;
import com.brabevio.map.MapNavigator;
import com.brabevio.map.PoiSearchHelper;
import com.brabevio.map.model.AddressDetail;
import com.brabevio.map.model.GeoPoint;
import com.brabevio.map.callback.LocationCallback;
import com.brabevio.rn_bmap.permission.LocationPermissionListener;
import com.brabevio.rn_bmap.permission.PhoneStatePermissionListener;

/**
 * Holds at most one parked promise per permission kind. One PoiSearchHelper instance is shared by
 * every search call.
 */
public class BMapModule extends ReactContextBaseJavaModule {

    // 百度地图用户数据授权
    private final LocationPermissionListener bMapPermission;
    // 电话状态授权
    private final PhoneStatePermissionListener phoneStatePermission;
    // 回调结果
    private Promise checkPermissionStatusPromise;
    // 电话状态授权结果
    private Promise checkPhoneStateStausPermissionPromise;
    // poi搜索
    private final PoiSearchHelper poiSearch = new PoiSearchHelper();

    /**
     * Sets up SDK initialisation, both permission listeners and the resume hook, in that order.
     */
    public BMapModule(ReactApplicationContext reactContext) {
        super(reactContext);
        // 在主线程初始化百度地图
        // The SDK initialiser is posted to the main looper rather than called directly. Work
        // started right after construction may therefore run before initialisation has happened.
        Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new Runnable() {
            public void run() {
                SDKInitializer.initialize(reactContext.getApplicationContext());
            }
        });
        // 百度地图用户数据授权
        bMapPermission = new LocationPermissionListener();
        // 电话状态授权
        phoneStatePermission = new PhoneStatePermissionListener();
        // 检查数据授权是否完成
        checkPermissionWhenActivityIsAvailable();
    }


    /**
     * 检查数据授权是否完成
     */
    private void checkPermissionWhenActivityIsAvailable() {
        // This listener stays for the module's whole life. Each host resume settles every pending
        // permission check.
        getReactApplicationContext().addLifecycleEventListener(new LifecycleEventListener() {
            // The two checks are independent. Each runs only when its promise is parked and an
            // activity exists. The work is posted to the UI thread, so the promise settles after
            // onHostResume has returned.
            @Override
            public void onHostResume() {
                if (checkPermissionStatusPromise != null && getCurrentActivity() != null) {
                    getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 检查数据授权完成，回调到js程序
                            checkPermissionStatusPromise.resolve(bMapPermission.checkPermission(getCurrentActivity()));
                            // Clearing the field stops a later resume from resolving the same
                            // promise again and lets a new check park its promise.
                            checkPermissionStatusPromise = null;
                        }
                    });
                }
                // Checked separately from the location promise, so one resume can settle both
                // parked checks.
                if (checkPhoneStateStausPermissionPromise != null && getCurrentActivity() != null) {
                    // phone state permission
                    getCurrentActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // 检查数据授权完成，回调到js程序
                            checkPhoneStateStausPermissionPromise.resolve(phoneStatePermission.checkPermission(getCurrentActivity()));
                            // Cleared for the same reason as the location promise above.
                            checkPhoneStateStausPermissionPromise = null;
                        }
                    });
                }
            }

            // Pause and destroy do nothing, so a parked promise waits until some later resume.
            @Override
            public void onHostPause() {

            }

            @Override
            public void onHostDestroy() {

            }
        });
    }

    /**
     * 模块名称
     *
     * @return 模块名称
     */
    @Override
    public String getName() {
        // JavaScript reaches this module through NativeModules under this name.
        return "BMap";
    }


    /**
     * 检查百度地图用户数据授权状态
     *
     * @param promise 用于反馈结果（promise）
     */
    @ReactMethod
    public void checkDeviceLocationAuthorizationStatus(final Promise promise) {
        // With no activity the check cannot run, so the promise is parked for onHostResume. A
        // second call before then replaces the parked promise, which is rejected.
        if (getCurrentActivity() == null) {
            // If a check is already waiting, it is rejected here so its caller is not left hanging
            // once the new promise takes the slot.
            if (checkPermissionStatusPromise != null) {
                checkPermissionStatusPromise.reject(new Throwable("授权检查已被新的检查取代"));
            }
            // 等待检查数据授权完成
            checkPermissionStatusPromise = promise;
        } else {
            // 检查数据授权结果
            promise.resolve(bMapPermission.checkPermission(getCurrentActivity()));
        }
    }


    /**
     * js端请求百度地图的数据授权
     *
     * @param promise 用于反馈结果（promise）
     */
    @ReactMethod
    public void requestDeviceLocationAuthorization(Promise promise) {
        // 请求百度地图的数据授权
        bMapPermission.requestPermission(getCurrentActivity(), promise);
    }

    /**
     * 检查电话状态授权状态
     *
     * @param promise 用于反馈结果（promise）
     */
    @ReactMethod
    public void checkDevicePhoneStateAuthorizationStatus(final Promise promise) {
        // This parks the promise the same way as the location check, and is settled at the same
        // resume.
        if (getCurrentActivity() == null) {
            // A waiting phone-state check is rejected before the new promise replaces it.
            if (checkPhoneStateStausPermissionPromise != null) {
                checkPhoneStateStausPermissionPromise.reject(new Throwable("授权检查已被新的检查取代"));
            }
            // 等待检查数据授权完成
            checkPhoneStateStausPermissionPromise = promise;
        } else {
            // 检查数据授权结果
            promise.resolve(phoneStatePermission.checkPermission(getCurrentActivity()));
        }
    }

    /**
     * js端请求电话状态的数据授权
     *
     * @param promise 用于反馈结果（promise）
     */
    @ReactMethod
    public void requestDevicePhoneStateAuthorization(Promise promise) {
        // 请求电话状态的数据授权
        phoneStatePermission.requestPermission(getCurrentActivity(), promise);
    }

    /**
     * 请求位置信息
     *
     * @param promise 用于反馈结果（promise）
     */
    @ReactMethod
    public void requestLocation(final Promise promise) {
        // Requests one location fix together with nearby POIs. The string is a tag passed to the
        // helper, and the callback alone settles the promise.
        LocationHelper.requestLocationWithPoi("BMapModule", new LocationCallback() {
            @Override
            public void onLocationResult(GeoPoint gps, AddressDetail addressDetail) {
                // If either the point or the address detail is missing, the call rejects. A
                // partial result is never returned.
                if (gps == null || addressDetail == null) {
                    promise.reject(new Throwable("定位失败"));
                } else {
                    // The resolved shape is {gps: {latitude, longitude}, addressDetail: {province,
                    // city, region, town, cityCode, poiList}}.
                    WritableMap result = Arguments.createMap();
                    WritableMap gpsResult = Arguments.createMap();
                    gpsResult.putDouble("latitude", gps.getLatitude());
                    gpsResult.putDouble("longitude", gps.getLongitude());

                    WritableMap addressResult = Arguments.createMap();
                    addressResult.putString("province", addressDetail.getProvince());
                    addressResult.putString("city", addressDetail.getCity());
                    addressResult.putString("region", addressDetail.getRegion());
                    addressResult.putString("town", addressDetail.getTown());
                    addressResult.putString("cityCode", addressDetail.getCityCode());
                    // The POI list is converted with Arguments.fromList into a JavaScript array,
                    // without mapping each entry into the shape the search methods produce.
                    addressResult.putArray("poiList", Arguments.fromList(addressDetail.getPoiList()));

                    result.putMap("gps", gpsResult);
                    result.putMap("addressDetail", addressResult);

                    promise.resolve(result);
                }
            }
        });
    }

    /**
     * 城市内POI搜索
     *
     * @param cityName     城市名，如广州市，用于确认搜索范围
     * @param keyword      关键字（可选）
     * @param pageCapacity 返回页面条目数量
     * @param pageNum      当前页码
     * @param promise      用于反馈结果（promise）
     */
    @ReactMethod
    public void searchCityPOI(final String cityName, String keyword, int pageCapacity, int pageNum, final Promise promise) {
        // 条件
        PoiCitySearchOption o = new PoiCitySearchOption().keyword("").city(cityName).pageCapacity(pageCapacity).pageNum(pageNum);
        // 关键字
        if (!TextUtils.isEmpty(keyword)) {
            // The option was built with an empty keyword. It is replaced only when the argument is
            // neither null nor empty. For example, null or "" keeps the empty keyword, while
            // "cafe" replaces it.
            o = o.keyword(keyword);
        }
        // Only a list search is issued, so results arrive solely in onGetPoiResult. The detail and
        // indoor callbacks stay empty.
        poiSearch.searchInCity(o, new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A null result rejects. A non-null result with no POI list resolves an empty
                // array rather than rejecting.
                if (poiResult != null) {
                    WritableArray data = Arguments.createArray();
                    if (poiResult.getAllPoi() != null) {
                        for (PoiInfo info : poiResult.getAllPoi()) {
                            WritableMap addressResult = Arguments.createMap();
                            addressResult.putString("address", info.getAddress());
                            addressResult.putString("area", info.getArea());
                            addressResult.putString("city", info.getCity());
                            // The distance is converted with String.valueOf, so JavaScript
                            // receives it as a string rather than a number.
                            addressResult.putString("distance", String.valueOf(info.getDistance()));
                            WritableMap latlng = Arguments.createMap();
                            // The location is nested as {latitude, longitude}, the same shape that
                            // searchBoundPOI reads for its corners and searchNearbyPOI reads for
                            // its centre.
                            latlng.putDouble("latitude", info.getLocation().latitude);
                            latlng.putDouble("longitude", info.getLocation().longitude);
                            addressResult.putMap("location", latlng);
                            addressResult.putString("name", info.getName());
                            addressResult.putString("phone", info.getPhoneNum());
                            addressResult.putString("province", info.getProvince());
                            data.pushMap(addressResult);
                        }
                    }
                    promise.resolve(data);
                } else {
                    promise.reject(new Throwable("查询失败"));
                }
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
    }

    /**
     * 矩形内POI搜索
     *
     * @param boundMap     搜索范围(eg:{northeast: {latitude: 40.056885, longitude: 116.308142}, southwest: {latitude: 39.915085, longitude: 116.434446}} )
     * @param pageCapacity 返回页面条目数量
     * @param pageNum      当前页码
     * @param promise      用于反馈结果（promise）
     */
    @ReactMethod
    public void searchBoundPOI(ReadableMap boundMap, int pageCapacity, int pageNum, final Promise promise) {
        // boundMap must hold northeast and southwest maps, each with latitude and longitude. The
        // same map also carries the optional keyword.
        LatLng northeast = new LatLng(boundMap.getMap("northeast").getDouble("latitude"), boundMap.getMap("northeast").getDouble("longitude"));
        LatLng southwest = new LatLng(boundMap.getMap("southwest").getDouble("latitude"), boundMap.getMap("southwest").getDouble("longitude"));

        // The rectangle comes from the LatLngBounds builder, using the two corner points as input.
        LatLngBounds latLngBounds = new LatLngBounds.Builder()
                .include(northeast)
                .include(southwest)
                .build();

        // 条件
        PoiBoundSearchOption o = (new PoiBoundSearchOption()).keyword("").pageNum(pageNum).bound(latLngBounds).pageCapacity(pageCapacity);
        // 关键字
        if (!TextUtils.isEmpty(boundMap.getString("keyword"))) {
            // Unlike searchCityPOI, the keyword comes from boundMap's "keyword" entry rather than
            // from a separate argument.
            o = o.keyword(boundMap.getString("keyword"));
        }
        // The results are converted exactly as in searchCityPOI, so all three searches give
        // JavaScript the same item shape.
        poiSearch.searchInBound(o, new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A null result rejects. A missing POI list resolves an empty array.
                if (poiResult != null) {
                    WritableArray data = Arguments.createArray();
                    if (poiResult.getAllPoi() != null) {
                        for (PoiInfo info : poiResult.getAllPoi()) {
                            WritableMap addressResult = Arguments.createMap();
                            addressResult.putString("address", info.getAddress());
                            addressResult.putString("area", info.getArea());
                            addressResult.putString("city", info.getCity());
                            addressResult.putString("distance", String.valueOf(info.getDistance()));
                            WritableMap latlng = Arguments.createMap();
                            latlng.putDouble("latitude", info.getLocation().latitude);
                            latlng.putDouble("longitude", info.getLocation().longitude);
                            addressResult.putMap("location", latlng);
                            addressResult.putString("name", info.getName());
                            addressResult.putString("phone", info.getPhoneNum());
                            addressResult.putString("province", info.getProvince());
                            data.pushMap(addressResult);
                        }
                    }
                    promise.resolve(data);
                } else {
                    promise.reject(new Throwable("查询失败"));
                }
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
    }

    /**
     * 周边POI搜索
     *
     * @param locationMap  中心位置及关键字
     * @param pageCapacity 返回页面条目数量
     * @param pageNum      当前页码
     * @param promise      用于反馈结果（promise）
     */
    @ReactMethod
    public void searchNearbyPOI(ReadableMap locationMap, int pageCapacity, int pageNum, final Promise promise) {
        // The centre and the optional keyword both come from locationMap's top-level latitude,
        // longitude and keyword entries.
        LatLng location = new LatLng(locationMap.getDouble("latitude"), locationMap.getDouble("longitude"));

        // 条件
        PoiNearbySearchOption o = (new PoiNearbySearchOption()).keyword("").location(location).pageNum(pageNum).pageCapacity(pageCapacity);
        // 关键字
        if (!TextUtils.isEmpty(locationMap.getString("keyword"))) {
            o = o.keyword(locationMap.getString("keyword"));
        }
        // The radius is fixed at 10000 (metres in the Baidu SDK), and JavaScript cannot change it.
        o.radius(10000);

        poiSearch.searchNearby(o, new OnGetPoiSearchResultListener() {
            @Override
            public void onGetPoiResult(PoiResult poiResult) {
                // A null result rejects. A missing POI list resolves an empty array.
                if (poiResult != null) {
                    WritableArray data = Arguments.createArray();
                    if (poiResult.getAllPoi() != null) {
                        for (PoiInfo info : poiResult.getAllPoi()) {
                            WritableMap addressResult = Arguments.createMap();
                            addressResult.putString("address", info.getAddress());
                            addressResult.putString("area", info.getArea());
                            addressResult.putString("city", info.getCity());
                            addressResult.putString("distance", String.valueOf(info.getDistance()));
                            WritableMap latlng = Arguments.createMap();
                            latlng.putDouble("latitude", info.getLocation().latitude);
                            latlng.putDouble("longitude", info.getLocation().longitude);
                            addressResult.putMap("location", latlng);
                            addressResult.putString("name", info.getName());
                            addressResult.putString("phone", info.getPhoneNum());
                            addressResult.putString("province", info.getProvince());
                            data.pushMap(addressResult);
                        }
                    }
                    promise.resolve(data);
                } else {
                    promise.reject(new Throwable("查询失败"));
                }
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
    }

    /**
     * 启动地图服务
     *
     * @param mapName   地图名字
     * @param longitude 经度
     * @param latitude  纬度
     */
    @ReactMethod
    public void startMapApp(String mapName, Double longitude, Double latitude) {
        MapNavigator mapNavigator = new MapNavigator();
        // JavaScript passes longitude before latitude, but the navigator takes latitude first. A
        // call with (name, 113.3, 23.1) therefore navigates to latitude 23.1, longitude 113.3.
        mapNavigator.navigate(getCurrentActivity(), mapName, latitude, longitude);
    }
}

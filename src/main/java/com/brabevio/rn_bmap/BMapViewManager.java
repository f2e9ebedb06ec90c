/*
 * Creates the "BMapView" native maps for React Native. Each new view opens at zoom 18 with the
 * my-location layer on, gets the shared status listener and gets its own background handler
 * thread. The city and latlng props move a view by posting status updates to that view's handler.
 * city first resolves the name through an asynchronous geocode. When a status change ends on
 * bounds that differ from the last ones reported, onMapBoundChanged is sent to JavaScript with
 * northeast, southwest and center. Dropping a view destroys it and stops its thread.
 */
package com.brabevio.rn_bmap;

import android.os.Handler;
import android.os.HandlerThread;
import android.text.TextUtils;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapStatus;
import com.baidu.mapapi.map.MapStatusUpdate;
import com.baidu.mapapi.map.MapStatusUpdateFactory;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.model.LatLngBounds;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.common.MapBuilder;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;
import com.brabevio.map.AddressGeocoder;
import com.brabevio.map.model.AddressDetail;
import com.brabevio.map.model.GeoPoint;
import com.brabevio.map.callback.LocationCallback;

import java.util.HashMap;
import java.util.Map;

import javax.annotation.Nullable;

/**
 * This is the view manager "BMapView". mMapView and latLngBounds refer only to the most recently
 * created view; each view keeps its own handler.
 */
public class BMapViewManager extends SimpleViewManager<MapView> {

    /**
     * Saved at view creation and used to emit onMapBoundChanged to JavaScript.
     */
    private ThemedReactContext reactContext;

    private MapView mMapView;
    /**
     * Entries are added in createViewInstance and removed in onDropViewInstance. The prop setters
     * find each view's background handler here.
     */
    private final Map<MapView, Handler> handlers = new HashMap<>();

    /**
     * The last bounds reported to JavaScript. It is null until the first status change finishes.
     */
    private LatLngBounds latLngBounds;

    /**
     * This one listener instance is set on every view, so bound changes from all views are
     * compared against the same latLngBounds.
     */
    BaiduMap.OnMapStatusChangeListener onMapStatusChangeListener = new BaiduMap.OnMapStatusChangeListener() {
        /**
         * 手势操作地图，设置地图状态等操作导致地图状态开始改变。
         * @param status 地图状态改变开始时的地图状态
         */
        public void onMapStatusChangeStart(MapStatus status){

        }
        /**
         * 地图状态改变开始
         * @param status 当前地图状态
         * @param reason 地图状态改变的原因
         */
        public void onMapStatusChangeStart(MapStatus status, int reason){

        }
        /**
         * 地图状态变化中
         * @param status 当前地图状态
         */
        public void onMapStatusChange(MapStatus status){

        }
        /**
         * 地图状态改变结束
         * @param status 地图状态改变结束后的地图状态
         */
        public void onMapStatusChangeFinish(MapStatus status) {
            // The first finished change always reports, because latLngBounds is still null. After
            // that, only bounds that isBoundChanged reports as different are sent.
            if (latLngBounds == null || isBoundChanged(latLngBounds, status.bound)) {
                latLngBounds = status.bound;
                WritableMap responseMap = Arguments.createMap();

                WritableMap northeast = Arguments.createMap();
                northeast.putDouble("latitude", latLngBounds.northeast.latitude);
                northeast.putDouble("longitude", latLngBounds.northeast.longitude);

                WritableMap southwest = Arguments.createMap();
                southwest.putDouble("latitude", latLngBounds.southwest.latitude);
                southwest.putDouble("longitude", latLngBounds.southwest.longitude);

                WritableMap center = Arguments.createMap();
                center.putDouble("latitude", latLngBounds.getCenter().latitude);
                center.putDouble("longitude", latLngBounds.getCenter().longitude);

                responseMap.putMap("northeast", northeast);
                responseMap.putMap("southwest", southwest);
                responseMap.putMap("center", center);
                // Once the latest view has been dropped, latLngBounds is still updated above but
                // no event is sent.
                if (mMapView != null) {
                    reactContext.getJSModule(RCTEventEmitter.class).receiveEvent(mMapView.getId(), "onMapBoundChanged", responseMap);
                }
            }
        }
    };

    @Override
    public String getName() {
        // The view is registered under this name, which the JavaScript side must use for the
        // component.
        return "BMapView";
    }

    @Override
    protected MapView createViewInstance(final ThemedReactContext context) {
        this.reactContext = context;
        // Each call starts a new thread, whose handler is kept for the new view.
        HandlerThread handlerThread = new HandlerThread("BMapViewManager.handleThread");
        // The thread must be started before getLooper can return a looper for the handler.
        handlerThread.start();
        Handler handler = new Handler(handlerThread.getLooper());
        mMapView = new MapView(context);
        handlers.put(mMapView, handler);
        // The view is created with no saved state.
        mMapView.onCreate(context, null);
        mMapView.getMap().setMyLocationEnabled(true);
        MapStatus.Builder builder = new MapStatus.Builder();
        builder.zoom(18.0f);
        mMapView.getMap().setMapStatus(MapStatusUpdateFactory.newMapStatus(builder.build()));
        // Without this listener, no onMapBoundChanged events would be produced.
        mMapView.getMap().setOnMapStatusChangeListener(onMapStatusChangeListener);
        return mMapView;
    }

    @Override
    public void onDropViewInstance(MapView view) {
        super.onDropViewInstance(view);
        view.onDestroy();
        if (mMapView == view) {
            mMapView = null;
        }
        Handler handler = handlers.remove(view);
        // Pending moves for this view are dropped, then its looper quits, which ends the view's
        // background thread.
        handler.removeCallbacksAndMessages(null);
        handler.getLooper().quit();
    }

    @Nullable
    @Override
    public Map getExportedCustomDirectEventTypeConstants() {
        // This maps the native event name to the JavaScript prop of the same name, so a
        // component's onMapBoundChanged receives the bounds map.
        return MapBuilder.builder().put("onMapBoundChanged",
                MapBuilder.of("registrationName", "onMapBoundChanged")).build();
    }

    @ReactProp(name = "city")
    public void setCurrentCity(final MapView mapView, String cityName) {
        // 通过城市名定位
        new AddressGeocoder().geocode(cityName, "", new LocationCallback() {
            @Override
            public void onLocationResult(final GeoPoint geoPoint, final AddressDetail addressDetail) {
                // A failed geocode (null point), or a view dropped meanwhile, leaves the map where
                // it is.
                Handler handler = handlers.get(mapView);
                if (mapView != null && handler != null && geoPoint != null) {
                    handler.post(new Runnable() {
                        @Override
                        public void run() {
                            // 移动到指定位置
                            MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(geoPoint.getLatitude(), geoPoint.getLongitude()));
                            mapView.getMap().setMapStatus(mapStatusUpdate);
                        }
                    });
                }
            }
        });
    }

    @ReactProp(name = "latlng")
    public void setCurrentLatLng(final MapView mapView, final String latLng) {
        if (mapView == null || TextUtils.isEmpty(latLng)) {
            return;
        }

        // The expected format is "latitude-longitude". For example, "23.1-113.3" passes this
        // check. A string with no dash, or one starting with a dash such as "-23.1-113.3", gives
        // index -1 or 0 and is ignored.
        int index = latLng.indexOf("-");
        if (index <= 0) {
            return;
        }

        // Parsing and moving run on this view's background handler, not on the calling thread.
        handlers.get(mapView).post(new Runnable() {
            @Override
            public void run() {
                // For example, "23.1-" splits to ["23.1"], so ll[1] throws and the catch leaves
                // the map unmoved. Extra parts, as in "23.1-113.3-9", are ignored.
                String[] ll = latLng.split("-");
                try {
                    // 移动到指定位置
                    MapStatusUpdate mapStatusUpdate = MapStatusUpdateFactory.newLatLng(new LatLng(Double.parseDouble(ll[0]), Double.parseDouble(ll[1])));
                    mapView.getMap().setMapStatus(mapStatusUpdate);
                } catch (Exception e) {

                }

            }
        });
    }

    // 任一为空，或中心、东北角、西南角任一不同时，视为范围已改变
    private boolean isBoundChanged(LatLngBounds previous, LatLngBounds current) {
        // The points are compared through their toString forms, so two bounds count as equal
        // exactly when all three strings match.
        return previous == null || current == null
                || !TextUtils.equals(previous.getCenter().toString(), current.getCenter().toString())
                || !TextUtils.equals(previous.northeast.toString(), current.northeast.toString())
                || !TextUtils.equals(previous.southwest.toString(), current.southwest.toString());
    }
}

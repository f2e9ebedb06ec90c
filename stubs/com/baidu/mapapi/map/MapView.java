// Stand-in for the Baidu map/location/search SDK (not served by Maven Central; a renderer, a device
// and a server that cannot run on the JVM). The view draws nothing; it holds
// its BaiduMap and gives the size the map's bounds are worked out from.
package com.baidu.mapapi.map;

import android.content.Context;
import android.os.Bundle;
import android.view.View;

public class MapView extends View {
    private final BaiduMap map = new BaiduMap(this);

    public MapView(Context context) {
        super(context);
    }

    /**
     * Empty here; the SDK restores the map from savedInstanceState.
     */
    public void onCreate(Context context, Bundle savedInstanceState) {
    }

    public BaiduMap getMap() {
        return map;
    }

    public void onDestroy() {
        map.destroy();
    }

    int widthPx() {
        return getWidth() > 0 ? getWidth() : getResources().getDisplayMetrics().widthPixels;
    }

    int heightPx() {
        return getHeight() > 0 ? getHeight() : getResources().getDisplayMetrics().heightPixels;
    }
}

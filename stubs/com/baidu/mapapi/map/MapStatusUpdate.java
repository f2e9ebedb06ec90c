// Stand-in for the Baidu map/location/search SDK (not served by Maven Central; a renderer, a device
// and a server that cannot run on the JVM). A change of centre and/or zoom.
package com.baidu.mapapi.map;

import com.baidu.mapapi.model.LatLng;

public class MapStatusUpdate {
    final LatLng target;
    final float zoom;

    MapStatusUpdate(LatLng target, float zoom) {
        this.target = target;
        this.zoom = zoom;
    }
}

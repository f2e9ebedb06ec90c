/*
 * Has a single method, so a lambda can answer a location or geocode request.
 */
package com.brabevio.map.callback;

import com.brabevio.map.model.AddressDetail;
import com.brabevio.map.model.GeoPoint;

/** Answer to a location or geocode request; both arguments are null when it failed. */
public interface LocationCallback {
    void onLocationResult(GeoPoint point, AddressDetail detail);
}

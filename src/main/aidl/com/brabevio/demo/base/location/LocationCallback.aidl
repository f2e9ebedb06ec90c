package com.brabevio.demo.base.location;

import com.brabevio.newretail.base.feature.location.FeatureData;

// Gets the current location each time it changes; null when there is none.
interface LocationCallback {
    void onLocation(in FeatureData location);
}

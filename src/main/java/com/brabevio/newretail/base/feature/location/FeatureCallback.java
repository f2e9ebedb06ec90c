/*
 * Registered with FeatureRegistry under a feature name; the registry calls it on each update of
 * that feature.
 */
package com.brabevio.newretail.base.feature.location;

/** Told each time a feature changes; null value and status when it has none. */
public interface FeatureCallback {
    void onFeatureChanged(FeatureData newValue, FeatureStatus status);
}

/*
 * Sent with each update: AVAILABLE with a fix, UNAVAILABLE with a null value.
 */
package com.brabevio.newretail.base.feature.location;

/** Whether a feature's source has a value to give. */
public enum FeatureStatus {
    AVAILABLE,
    UNAVAILABLE
}

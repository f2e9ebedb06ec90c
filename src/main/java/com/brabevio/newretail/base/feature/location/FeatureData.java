/*
 * Copies the fields of a platform Location into an immutable value that can be written to a
 * Parcel. writeToParcel and createFromParcel must keep the same field order.
 */
package com.brabevio.newretail.base.feature.location;

import android.location.Location;
import android.os.Parcel;
import android.os.Parcelable;

/** A location fix, as it crosses to bound clients. */
public class FeatureData implements Parcelable {
    public final double latitude;
    public final double longitude;
    public final float accuracy;
    public final long time;
    public final String provider;

    /**
     * Takes a snapshot, so later changes to the Location do not reach this object.
     */
    public FeatureData(Location location) {
        this(location.getLatitude(), location.getLongitude(), location.getAccuracy(),
                location.getTime(), location.getProvider());
    }

    private FeatureData(double latitude, double longitude, float accuracy, long time, String provider) {
        this.latitude = latitude;
        this.longitude = longitude;
        this.accuracy = accuracy;
        this.time = time;
        this.provider = provider;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order is latitude, longitude, accuracy, time, provider. The creator reads in exactly
        // this order, so changing only one side mixes up the values.
        dest.writeDouble(latitude);
        dest.writeDouble(longitude);
        dest.writeFloat(accuracy);
        dest.writeLong(time);
        dest.writeString(provider);
    }

    public static final Creator<FeatureData> CREATOR = new Creator<FeatureData>() {
        @Override
        public FeatureData createFromParcel(Parcel in) {
            // Java evaluates arguments left to right, so the reads happen in the order written.
            return new FeatureData(in.readDouble(), in.readDouble(), in.readFloat(), in.readLong(),
                    in.readString());
        }

        @Override
        public FeatureData[] newArray(int size) {
            return new FeatureData[size];
        }
    };
}

package com.brabevio.newretail.base.feature.location;

parcelable FeatureData;

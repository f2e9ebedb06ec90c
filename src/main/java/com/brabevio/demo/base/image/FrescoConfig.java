/*
 * Builds the image pipeline configuration for the given context, with downsampling on so decoded
 * images use less memory.
 */
package com.brabevio.demo.base.image;

import android.content.Context;

import com.facebook.imagepipeline.core.ImagePipelineConfig;

/** The image pipeline's settings: images are downsampled to the size they are shown at. */
public class FrescoConfig {
    public static ImagePipelineConfig create(Context context) {
        return ImagePipelineConfig.newBuilder(context).setDownsampleEnabled(true).build();
    }
}

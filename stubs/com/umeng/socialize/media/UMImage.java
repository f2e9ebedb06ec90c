// Stand-in for the UMeng share SDK's image content (not served by Maven Central): an image from a
// URL or path, a bitmap, or a drawable resource.
package com.umeng.socialize.media;

import android.content.Context;
import android.graphics.Bitmap;

public class UMImage extends BaseMediaObject {
    private final Object source;

    /**
     * All three constructors ignore the context and only keep the source, unlike UMeng's UMImage.
     */
    public UMImage(Context context, String urlOrPath) {
        super(urlOrPath);
        source = urlOrPath;
    }

    public UMImage(Context context, Bitmap bitmap) {
        super(null);
        source = bitmap;
    }

    public UMImage(Context context, int resId) {
        super(null);
        source = resId;
    }

    /** The URL or path, Bitmap or resource id the image was made from. */
    public Object getSource() {
        return source;
    }
}

// Stand-in for camera kit's gallery (photo library) permission module (obfuscated name as the app
// uses it).
package com.wix.RNCameraKit.gallery.permission;

import android.Manifest;

import com.wix.RNCameraKit.PermissionModule;

public class b_2 extends PermissionModule {
    public b_2() {
        super("GalleryPermission", Manifest.permission.READ_EXTERNAL_STORAGE, 22);
    }
}

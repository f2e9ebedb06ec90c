// Stand-in for camera kit's camera permission module (obfuscated name as the app uses it).
package com.wix.RNCameraKit.camera.b;

import android.Manifest;

import com.wix.RNCameraKit.PermissionModule;

public class b_2 extends PermissionModule {
    public b_2() {
        super("CameraPermission", Manifest.permission.CAMERA, 21);
    }
}

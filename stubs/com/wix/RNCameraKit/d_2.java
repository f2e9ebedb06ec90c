// Stand-in for the camera kit package (react-native-camera-kit; the name is the obfuscated one the
// app uses). Of the library only its camera and gallery permission modules are used by the app:
// the package gives the host those two, bound to the host's context.
package com.wix.RNCameraKit;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.uimanager.ViewManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class d_2 implements ReactPackage {
    private final PermissionModule camera;
    private final PermissionModule gallery;

    public d_2(PermissionModule camera, PermissionModule gallery) {
        this.camera = camera;
        this.gallery = gallery;
    }

    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        camera.context = reactContext;
        gallery.context = reactContext;
        return Arrays.<NativeModule>asList(camera, gallery);
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        // No view managers are given, whereas react-native-camera-kit's package also registers its
        // camera and gallery views.
        return Collections.emptyList();
    }
}

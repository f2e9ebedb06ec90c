// Stand-in for camera kit's permission modules (the two b_2 classes extend it): JS asks for the
// permission with requestAuthorization; the activity's permission result reaches the module
// through a(...) and settles the request.
package com.wix.RNCameraKit;

import android.app.Activity;
import android.content.pm.PackageManager;

import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactMethod;

public abstract class PermissionModule implements NativeModule {
    private final String name;
    private final String permission;
    private final int requestCode;
    ReactApplicationContext context;
    private Promise pending;

    protected PermissionModule(String name, String permission, int requestCode) {
        this.name = name;
        this.permission = permission;
        this.requestCode = requestCode;
    }

    @Override
    public String getName() {
        return name;
    }

    /** Resolves true when the permission is held or granted, false when refused. */
    @ReactMethod
    public void requestAuthorization(Promise promise) {
        Activity activity = context.getCurrentActivity();
        if (activity == null) {
            promise.reject(new IllegalStateException("no current activity"));
        } else if (activity.checkSelfPermission(permission) == PackageManager.PERMISSION_GRANTED) {
            promise.resolve(true);
        } else {
            pending = promise;
            activity.requestPermissions(new String[]{permission}, requestCode);
        }
    }

    /** The activity's permission result. */
    public void a(int requestCode, String[] permissions, int[] grantResults) {
        if (requestCode == this.requestCode && pending != null) {
            pending.resolve(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
            pending = null;
        }
    }
}

/*
 * Asks for fine location through a ReactActivity and settles a JS promise with the answer. If
 * checkPermission already reports granted, requestPermission resolves true at once. Otherwise it
 * keeps the promise, stores a flag in BooleanPrefs and starts the system request with code 5,
 * whose answer comes back through onRequestPermissionsResult. checkPermission combines the live
 * grant state with that flag into one of three codes.
 */
package com.brabevio.rn_bmap.permission;

import android.Manifest;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.v4.content.PermissionChecker;

import com.facebook.react.ReactActivity;
import com.facebook.react.bridge.Promise;
import com.facebook.react.modules.core.PermissionListener;
import com.brabevio.rn_bmap.BooleanPrefs;

public class LocationPermissionListener implements PermissionListener {
    private static final int LOCATION_REQUEST_CODE = 5;
    private Promise promise;

    private static final int STATUS_NOT_REQUESTED = 0;
    private static final int STATUS_GRANTED = 1;
    private static final int STATUS_DENIED = -1;

    public void requestPermission(Activity ctx, Promise promise) {
        if(isGranted(ctx)){
            promise.resolve(true);
            return;
        }
        this.promise=promise;
        // The flag is stored before asking, so it is set even if no result ever arrives.
        markPermissionRequested(ctx, Manifest.permission.ACCESS_FINE_LOCATION);
        if(ctx instanceof ReactActivity){
            ((ReactActivity) ctx).
                    requestPermissions(new String[] { Manifest.permission.ACCESS_FINE_LOCATION },
                            LOCATION_REQUEST_CODE, this);

        }
    }

    @Override
    public boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        boolean ok = false;
        // Returns true only for its own request; React Native's activity delegate then drops this
        // listener.
        if(isOwnRequest(requestCode,permissions)){
            ok = true;
            if (this.promise != null) {

                // An interrupted request delivers empty arrays and resolves false. Nulling the
                // field stops a second callback from settling the same promise again.
                this.promise.resolve(grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED);
                this.promise = null;
            }
        }
        return ok;
    }

    private boolean isOwnRequest(int requestCode, String[] permissions) {
        return requestCode == LOCATION_REQUEST_CODE
                && (permissions.length == 0 || Manifest.permission.ACCESS_FINE_LOCATION.equals(permissions[0]));
    }


    public int checkPermission(Activity ctx) {
        if (PermissionChecker.checkCallingOrSelfPermission(ctx, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) {
            return STATUS_GRANTED;
        }
        // Without a grant, this gives -1 while BooleanPrefs holds no true flag for the permission,
        // and 0 once requestPermission has stored it.
        return isNeverRequested(ctx, Manifest.permission.ACCESS_FINE_LOCATION) ?
                STATUS_DENIED : STATUS_NOT_REQUESTED;
    }

    private boolean isNeverRequested(Activity ctx, String permission) {
        // A permission that has not been requested before counts as denied
        return !BooleanPrefs.getBoolean(ctx,permission);
    }

    private void markPermissionRequested(Activity ctx,String permission) {
        BooleanPrefs.setBoolean(ctx,permission,true);
    }

    private boolean isGranted(Activity ctx) {
        return checkPermission(ctx) == STATUS_GRANTED;
    }
}

// Stand-in for React Native's PermissionListener: gets the result of a permission request made
// through ReactActivity.requestPermissions; returns true when it has handled the result.
package com.facebook.react.modules.core;

public interface PermissionListener {
    boolean onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults);
}

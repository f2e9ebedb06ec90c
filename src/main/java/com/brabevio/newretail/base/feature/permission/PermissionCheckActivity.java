/*
 * Checks a fixed set of runtime permissions, requests the missing ones and shows a dialog offering
 * the app's settings page for each one still denied. The static requestPermission handles one
 * permission for any BaseActivity and reports to a route callback. The activity, started by
 * launchForResult or from a dialog, requests the whole set, walks the denied ones through
 * showRationaleDialog and then finishes. A static status map keyed by permission is shared by both
 * paths. It is refreshed on create, on the permission result and on return from settings.
 */
package com.brabevio.newretail.base.feature.permission;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.ActivityCompat;

import com.brabevio.abc.router.RouteCallback.RouteCallbackResult;
import com.brabevio.demo.base.app.BaseActivity;
import com.brabevio.newretail.base.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class PermissionCheckActivity extends BaseActivity {

    /**
     * The two request codes tell a runtime permission result (33) apart from the return from the
     * settings page (34).
     */
    private static final int REQUEST_CODE_PERMISSIONS = 0x21;
    private static final int REQUEST_CODE_SETTINGS = 0x22;

    /**
     * Dialog label per permission; both location permissions share one label.
     */
    private static Map<String, String> PERMISSION_DESCRIPTIONS = new HashMap<String, String>() {
        {
            put(Manifest.permission.READ_PHONE_STATE, "手机状态");
            put(Manifest.permission.ACCESS_FINE_LOCATION, "定位");
            put(Manifest.permission.CAMERA, "相机");
            put(Manifest.permission.WRITE_EXTERNAL_STORAGE, "外置存储卡");
            put(Manifest.permission.ACCESS_COARSE_LOCATION, "定位");
        }
    };

    /**
     * Last known check result per permission. It is static, so it outlives each activity and also
     * holds permissions passed to requestPermission; onRequestPermissionsResult scans all of it,
     * not only what it asked for.
     */
    private static Map<String, Integer> permissionStatus = new HashMap<>();

    private List<String> requiredPermissions = new ArrayList<String>() {
        {
            add(Manifest.permission.READ_PHONE_STATE);
            add(Manifest.permission.ACCESS_FINE_LOCATION);
            add(Manifest.permission.CAMERA);
            add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    };

    /**
     * Filled by onRequestPermissionsResult and consumed front to back by showRationaleDialog,
     * which removes one entry per dialog.
     */
    private List<String> deniedPermissions = new ArrayList<>();

    /**
     * Refreshes the cached status from a fresh check and calls back true with empty strings when
     * the permission is granted. When it is denied, a BaseActivity gets a one-entry dialog whose
     * cancel button reports false; for other activities nothing is shown and the callback is not
     * called.
     */
    public static void requestPermission(Activity activity, String permission, final RouteCallbackResult callback) throws Exception {
        if (!permissionStatus.containsKey(permission)) {
            int result = ActivityCompat.checkSelfPermission(activity, permission);
            permissionStatus.put(permission, result);
        }

        int result = ActivityCompat.checkSelfPermission(activity, permission);
        permissionStatus.put(permission, result);

        if (permissionStatus.get(permission) == PackageManager.PERMISSION_GRANTED) {
            if (callback != null) {
                callback.onResult(true, "", "");
            }
        } else {
            if (activity instanceof BaseActivity) {
                final List<String> deniedPermissions = new ArrayList<>();
                deniedPermissions.add(permission);
                showRationaleDialog((BaseActivity) activity, deniedPermissions, callback);
            }
        }
    }

    public static void launchForResult(Activity activity, int requestCode) {
        Intent intent = new Intent(activity, PermissionCheckActivity.class);
        activity.startActivityForResult(intent, requestCode);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        attachToActivity(this);
        // With the goSetting extra the settings page opens directly and no permission request is
        // made; onActivityResult then refreshes the statuses and finishes.
        if (getIntent() != null && getIntent().getBooleanExtra("goSetting", false)) {
            openAppSettings(this);
            return;
        }

        // Records each required permission's current status and collects those not granted; when
        // all are granted the activity finishes at once without a request.
        List<String> needRequested = new ArrayList<>();
        for (String permission : requiredPermissions) {
            int result = ActivityCompat.checkSelfPermission(this, permission);
            permissionStatus.put(permission, result);
            if (result != PackageManager.PERMISSION_GRANTED) {
                needRequested.add(permission);
            }
        }

        if (needRequested.size() > 0) {
            ActivityCompat.requestPermissions(this,
                    needRequested.toArray(new String[0]),
                    REQUEST_CODE_PERMISSIONS);
        } else {
            finish();
        }
    }

    /**
     * Removes and describes the list's first entry, so the caller's list shrinks by one per
     * dialog. Cancel recurses on the rest, giving one dialog per denied permission in list order.
     * After the last dialog, this activity finishes, or another BaseActivity's callback gets
     * false. The settings button never calls back: here it opens settings, elsewhere it starts
     * this activity, which requests the whole set again.
     */
    private static void showRationaleDialog(final BaseActivity activity, final List<String> deniedPermissions, final RouteCallbackResult callback) {
        String message = String.format("请允许%s使用【%s权限】，以免影响您的使用。",
                activity.getResources().getString(R.string.app_name),
                PERMISSION_DESCRIPTIONS.get(deniedPermissions.remove(0)));
        activity.showDialog("友情提示",
                message,
                "去设置",
                (dialog, which) -> {
                    if (activity instanceof PermissionCheckActivity) {
                        openAppSettings(activity);
                    } else {
                        activity.startActivity(new Intent(activity, PermissionCheckActivity.class));
                    }
                },
                "取消",
                (dialog, which) -> {
                    if (deniedPermissions.size() > 0) {
                        showRationaleDialog(activity, deniedPermissions, callback);
                    } else {
                        if (activity instanceof PermissionCheckActivity) {
                            activity.finish();
                        } else {
                            if (callback != null) {
                                callback.onResult(false, "", "");
                            }
                        }
                    }
                });
    }

    private static void openAppSettings(Activity activity) {
        Intent intent = new Intent("android.settings.APPLICATION_DETAILS_SETTINGS");
        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
        activity.startActivityForResult(intent, REQUEST_CODE_SETTINGS);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == REQUEST_CODE_PERMISSIONS) {
            // A cancelled request gives empty arrays, so statuses are only overwritten when every
            // permission has a matching result.
            if (permissions.length == grantResults.length && grantResults.length > 0) {
                int i = 0;
                for (String permission : permissions) {
                    permissionStatus.put(permission, grantResults[i]);
                    i++;
                }
            }

            // HashMap order is unspecified, so the dialogs need not follow the request order; with
            // a null callback, finishing the activity is the only end of the dialog chain.
            for (Map.Entry<String, Integer> entry : permissionStatus.entrySet()) {
                if (entry.getValue() != PackageManager.PERMISSION_GRANTED) {
                    deniedPermissions.add(entry.getKey());
                }
            }

            if (deniedPermissions.size() > 0) {
                showRationaleDialog(this, deniedPermissions, null);
            } else {
                finish();
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == REQUEST_CODE_SETTINGS) {
            // Re-checks every cached permission, since the user may have changed any of them in
            // settings.
            for (Map.Entry<String, Integer> entry : permissionStatus.entrySet()) {
                int result = ActivityCompat.checkSelfPermission(this, entry.getKey());
                permissionStatus.put(entry.getKey(), result);
            }
        }

        // Finishes for any request code, so the caller gets its result as soon as a started
        // activity returns.
        finish();
    }
}

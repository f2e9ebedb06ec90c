/*
 * Shows toasts from any thread by posting them to the main looper, and reads this app's version
 * from the package manager.
 */
package com.brabevio.demo.base.utils;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.brabevio.demo.base.components.context.AppContext;

/** Short messages, and the app's version. */
public class Toaster {
    public static void show(final String message) {
        // A toast must be made on a thread with a looper. Posting to the main looper lets
        // background callbacks call show.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(AppContext.getContext(), message, Toast.LENGTH_SHORT).show();
            }
        });
    }

    public static String getVersionName(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? "" : info.versionName;
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = packageInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    private static PackageInfo packageInfo(Context context) {
        try {
            // If the app's own package is not found, callers get an empty version name or version
            // code 0.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}

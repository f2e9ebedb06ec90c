// Stand-in for the agricultural bank's app SDK (com.a.a.a), a billing SDK no registry serves.
// It does what its callers ask of it: tells whether the bank app is installed and hands that
// app the pay token with the screen it is to return to. It never pays: a payment only ends paid
// if the bank app (absent here) returns so.
package com.a.a;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;

public class a {
    /** Package of the bank app, as this stand-in names it. */
    public static final String BANK_APP = "com.abc.mobilebank";

    /** Whether the bank app is installed. */
    public static boolean a(Activity activity) {
        try {
            activity.getPackageManager().getPackageInfo(BANK_APP, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }

    /** Opens the bank app for the token; it returns to packageName/className when done. */
    public static void a(Activity activity, String packageName, String className, String method, String token) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setPackage(BANK_APP);
        intent.putExtra("callbackPackage", packageName);
        intent.putExtra("callbackClass", className);
        intent.putExtra("method", method);
        intent.putExtra("token", token);
        activity.startActivity(intent);
    }
}

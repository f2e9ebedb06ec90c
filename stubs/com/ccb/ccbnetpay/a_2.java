// Stand-in for the construction bank pay SDK (com.ccb.ccbnetpay.a_2), a billing SDK no registry
// serves. It hands the order to the bank app when that app is installed ("mbspay:" link) and
// otherwise tells its listener it failed. It never pays.
package com.ccb.ccbnetpay;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import com.ccb.ccbnetpay.b.c_2;

public class a_2 {
    private final Activity activity;
    private final c_2 listener;

    /** option: left null by the callers. */
    public a_2(Activity activity, c_2 listener, String option) {
        this.activity = activity;
        this.listener = listener;
    }

    public void a(String order) {
        Intent app = activity.getPackageManager().getLaunchIntentForPackage("com.chinamworld.main");
        if (app == null) {
            listener.a(1, "bank app not installed");
            return;
        }
        activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("mbspay:?" + order)));
    }
}

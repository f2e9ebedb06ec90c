/*
 * Gives every screen a shared dialog helper and a static pointer to the screen in front. The
 * pointer is set whenever a screen resumes and is cleared only when that same screen is destroyed.
 */
package com.brabevio.demo.base.app;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;

/** Base of the app's screens: keeps the resumed one and shows dialogs on the attached activity. */
public class BaseActivity extends Activity {
    /** The activity last resumed, while it lives. */
    public static Activity current;
    /**
     * When set, dialogs use this activity as their context instead of the screen itself.
     */
    private Activity attached;

    /** Dialogs of this screen are shown on the given activity. */
    public void attachToActivity(Activity activity) {
        attached = activity;
    }

    public AlertDialog showDialog(String title, String message,
                                  String positive, DialogInterface.OnClickListener onPositive,
                                  String negative, DialogInterface.OnClickListener onNegative) {
        // Back and outside taps do not close the dialog, so it ends only through one of its two
        // buttons.
        AlertDialog dialog = new AlertDialog.Builder(attached != null ? attached : this)
                .setTitle(title)
                .setMessage(message)
                .setPositiveButton(positive, onPositive)
                .setNegativeButton(negative, onNegative)
                .setCancelable(false)
                .create();
        dialog.show();
        return dialog;
    }

    @Override
    protected void onResume() {
        super.onResume();
        current = this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Only the screen that still holds current clears it. Otherwise destroying an older screen
        // would wipe the pointer to the newer one in front.
        if (current == this) {
            current = null;
        }
    }
}

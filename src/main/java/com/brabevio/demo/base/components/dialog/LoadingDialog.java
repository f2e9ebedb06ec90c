/*
 * A dialog whose only content is a progress spinner. Instances come from create because the
 * constructor is private.
 */
package com.brabevio.demo.base.components.dialog;

import android.app.Dialog;
import android.content.Context;
import android.widget.ProgressBar;

/** A modal spinner shown while the screen waits. */
public class LoadingDialog extends Dialog {

    private LoadingDialog(Context context) {
        super(context);
        setContentView(new ProgressBar(context));
    }

    public static LoadingDialog create(Context context) {
        return new LoadingDialog(context);
    }
}

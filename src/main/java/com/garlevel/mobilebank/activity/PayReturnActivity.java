/*
 * Records what a bank app hands back in a static field for the pay view, then closes at once.
 */
package com.garlevel.mobilebank.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

/**
 * A bank app returns here: what it hands back (the return URI, or its "result" extra) is kept
 * for the pay view's getResult, and the screen closes.
 */
public class PayReturnActivity extends Activity {
    /**
     * Static, so it outlives this screen; each return overwrites it.
     */
    public static String resultData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Intent intent = getIntent();
        // The return URI wins when there is one. Otherwise the "result" extra is used, which is
        // null when absent.
        resultData = intent.getData() != null ? intent.getDataString() : intent.getStringExtra("result");
        finish();
    }
}

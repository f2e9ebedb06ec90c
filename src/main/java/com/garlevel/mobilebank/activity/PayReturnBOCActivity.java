/*
 * Records the bank app's return URI as text in a static field for getResult, then closes at once.
 */
package com.garlevel.mobilebank.activity;

import android.app.Activity;
import android.os.Bundle;

/**
 * The bank app of BocPayService returns here with a URI; it is kept for getResult and the screen
 * closes.
 */
public class PayReturnBOCActivity extends Activity {
    /**
     * Starts as "" but becomes null after a return whose intent has no URI.
     */
    public static String resultData = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        resultData = getIntent().getDataString();
        finish();
    }
}

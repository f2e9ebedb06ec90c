/*
 * A WebView with two settings switched on at construction; every other setting keeps the platform
 * default.
 */
package com.garlevel.mobilebank.view;

import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * WebView for the bank pages: scripts and DOM storage on, as bank pay pages need them.
 */
public class PayWebView extends WebView {
    public PayWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}

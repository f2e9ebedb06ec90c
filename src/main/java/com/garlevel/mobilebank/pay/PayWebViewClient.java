/*
 * Lets the pay view, not the WebView, decide on each URL the page navigates to.
 */
package com.garlevel.mobilebank.pay;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Sends the page's navigation through the pay view, which ends the flow on its return URL.
 */
public class PayWebViewClient extends WebViewClient {
    final BaseWebPayView owner;

    public PayWebViewClient(BaseWebPayView owner) {
        this.owner = owner;
    }

    /**
     * True stops the WebView from loading the URL itself; false lets it load as usual.
     */
    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        return owner.loadPaymentUrl(url);
    }
}

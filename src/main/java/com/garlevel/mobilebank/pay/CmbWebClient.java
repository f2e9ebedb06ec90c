/*
 * Sends http and https links to the base pay view client. Any other scheme opens an app through
 * ACTION_VIEW and marks the payment as started in the owning CmbPayService.
 */
package com.garlevel.mobilebank.pay;

import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.webkit.WebView;

/**
 * Navigation of the bank's web page: web links go through the pay view; a link to the bank app
 * (any other scheme) opens the app, after which getResult reports the payment handled there.
 */
class CmbWebClient extends PayWebViewClient {
    CmbWebClient(CmbPayService owner) {
        super(owner);
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (url.startsWith("http://") || url.startsWith("https://")) {
            return super.shouldOverrideUrlLoading(view, url);
        }
        try {
            owner.context.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
            // Set only after startActivity returns. If no app can take the link, the exception is
            // logged and the flag keeps its old value.
            owner.paymentStarted = true;
        } catch (Exception e) {
            Log.d(CmbPayService.TAG, "Exception", e);
        }
        // Returns true in every app-link case, so the WebView never tries to load a non-web scheme
        // itself.
        return true;
    }
}

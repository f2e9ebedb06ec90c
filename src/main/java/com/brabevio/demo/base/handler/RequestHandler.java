/*
 * Callbacks the app installs through AppHandlers: one for a request to retry, one for new settings
 * text.
 */
package com.brabevio.demo.base.handler;

import com.brabevio.abc.request.model.RetryRequest;

/** The app's answers to request retries and settings updates. */
public interface RequestHandler {
    void onRetry(RetryRequest request);

    void onUpdate(String value);
}

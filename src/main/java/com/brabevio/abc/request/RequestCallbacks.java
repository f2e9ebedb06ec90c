/*
 * The one callback every executor reports to, so unwrapping and parsing happen once here for all
 * executors.
 */
package com.brabevio.abc.request;

import com.brabevio.abc.request.callback.RequestCallback;
import com.brabevio.abc.request.model.RequestWrapper;

/** The callback executors report to: it unwraps and parses the reply, then tells the caller. */
public class RequestCallbacks {
    private static final RequestCallback DEFAULT = new RequestCallback() {
        @Override
        public void onResult(RequestWrapper request, String rawResponse) {
            // The executor is looked up when the reply arrives, so RequestManager must still be
            // initialised then.
            RequestExecutor executor = RequestManager.getExecutor();
            // A null reply is parsed as empty and ends as an error response. The caller's callback
            // still gets the untouched raw reply, after the response is set.
            String reply = rawResponse == null ? "" : rawResponse.trim();
            executor.parseResponse(executor.unwrapJsonp(reply), request);
            if (request.getCallback() != null) {
                request.getCallback().onResult(request, rawResponse);
            }
        }
    };

    public static RequestCallback getDefault() {
        return DEFAULT;
    }
}

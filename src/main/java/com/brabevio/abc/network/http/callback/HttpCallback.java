/*
 * OkRequestHelper calls onComplete for 2xx and 401 replies, with errCode 0 on success. It calls
 * onError otherwise, with a null response when no reply came.
 */
package com.brabevio.abc.network.http.callback;

import com.brabevio.abc.network.http.HttpError;

/** Outcome of a GET or POST; taskId is the tag the request was built with. */
public interface HttpCallback {
    void onComplete(int taskId, boolean success, int errCode, String rawResponse);

    void onError(int taskId, HttpResponse response, HttpError error);
}

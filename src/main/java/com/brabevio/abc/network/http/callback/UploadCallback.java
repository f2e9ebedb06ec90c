/*
 * OkRequestHelper calls onProgress once, with current equal to total, just before onComplete;
 * onError gets no response body.
 */
package com.brabevio.abc.network.http.callback;

import com.brabevio.abc.network.http.HttpError;

/** Outcome of a file upload; taskId is the tag the request was built with. */
public interface UploadCallback {
    void onProgress(int taskId, long current, long total);

    void onComplete(int taskId, boolean success, int errCode, String rawResponse);

    void onError(int taskId, HttpError error);
}

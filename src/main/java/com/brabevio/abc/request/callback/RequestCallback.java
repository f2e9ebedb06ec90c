package com.brabevio.abc.request.callback;

import com.brabevio.abc.request.model.RequestWrapper;

/** Receives a request's raw reply; by then the request holds its parsed response. */
public interface RequestCallback {
    void onResult(RequestWrapper request, String rawResponse);
}

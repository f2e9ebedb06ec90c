/*
 * Immutable status and body; OkRequestHelper passes one to onError for non-2xx replies other than
 * 401.
 */
package com.brabevio.abc.network.http.callback;

/** A reply's status and body. */
public class HttpResponse {
    private final int status;
    private final String body;

    public HttpResponse(int status, String body) {
        this.status = status;
        this.body = body;
    }

    public int getStatus() {
        return status;
    }

    public String getBody() {
        return body;
    }
}

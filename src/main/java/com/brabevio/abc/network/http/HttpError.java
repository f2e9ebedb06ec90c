/*
 * Immutable status and message of a failed call. OkRequestHelper gives -1 with the IO error's
 * message when no reply came, else the reply's status and status text.
 */
package com.brabevio.abc.network.http;

/** A failed HTTP call: the HTTP status, or -1 when no reply came. */
public class HttpError {
    private final int code;
    private final String message;

    public HttpError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }
}

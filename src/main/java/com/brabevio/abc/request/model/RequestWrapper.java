/*
 * Pairs a request with the caller's callback while it runs. It also carries a random id, a
 * thread-safe extras map and the response set after parsing.
 */
package com.brabevio.abc.request.model;

import com.brabevio.abc.request.callback.RequestCallback;

import java.util.Map;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/** A request on its way: its id, the caller's callback, working extras and the parsed response. */
public class RequestWrapper {
    /**
     * A fresh random UUID per wrapper, so two wrappers of the same request still differ.
     */
    private final String id = UUID.randomUUID().toString();
    private final Request request;
    /**
     * May be null; RequestCallbacks checks before calling it.
     */
    private final RequestCallback callback;
    /**
     * A ConcurrentHashMap, so null keys or values throw.
     */
    private final Map<String, Object> extras = new ConcurrentHashMap<>();
    /**
     * Written on the thread that parses the reply and read by others, hence volatile.
     */
    private volatile Response response;

    public RequestWrapper(Request request, RequestCallback callback) {
        this.request = request;
        this.callback = callback;
    }

    public String getId() {
        return id;
    }

    public Request getRequest() {
        return request;
    }

    public RequestCallback getCallback() {
        return callback;
    }

    public Map<String, Object> getExtras() {
        return extras;
    }

    public Response getResponse() {
        return response;
    }

    public void setResponse(Response response) {
        this.response = response;
    }
}

/*
 * Subclasses supply execute. The reply path calls unwrapJsonp and then parseResponse, which always
 * leaves a non-null response on the request.
 */
package com.brabevio.abc.request;

import com.brabevio.abc.request.callback.RequestCallback;
import com.brabevio.abc.request.model.RequestWrapper;
import com.brabevio.abc.request.model.Response;
import com.google.gson.Gson;

/** Runs requests for {@link RequestManager} and turns their replies into responses. */
public abstract class RequestExecutor {
    public abstract void execute(RequestWrapper request, RequestCallback callback);

    /**
     * Returns the reply unchanged; a subclass can override it to strip a JSONP wrapper.
     */
    public String unwrapJsonp(String reply) {
        return reply;
    }

    /** Parses the reply as a plain {@link Response}; a reply that is not one becomes an error. */
    public void parseResponse(String json, RequestWrapper request) {
        Response response = null;
        try {
            // Gson returns null for an empty reply and throws on malformed JSON; both cases end as
            // Response.error("invalid reply"), whose result is "error".
            response = new Gson().fromJson(json, Response.class);
        } catch (Exception e) {
            // not JSON: reported as an error below
        }
        request.setResponse(response != null ? response : Response.error("invalid reply"));
    }
}

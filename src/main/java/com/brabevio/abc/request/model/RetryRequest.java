/*
 * Carries just the id of the request to rerun, fixed at construction.
 */
package com.brabevio.abc.request.model;

/** Names the running request to run again. */
public class RetryRequest {
    private final String id;

    public RetryRequest(String id) {
        this.id = id;
    }

    public String getId() {
        return id;
    }
}

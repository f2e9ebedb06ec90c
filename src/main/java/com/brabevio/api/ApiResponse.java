/*
 * Adapts whatever reply the request layer gives into one typed shape, so callers can test
 * isSuccess and read getData without first checking the reply's class.
 */
package com.brabevio.api;

import com.brabevio.abc.request.model.Response;

/** A reply of the app's server API: code "0" with its data, or an error code and message. */
public class ApiResponse<T> extends Response {
    private T data;

    /** The reply as an ApiResponse; one that is not keeps its result, code and message. */
    @SuppressWarnings("unchecked")
    public static <T> ApiResponse<T> of(Response response) {
        // Replies already typed are returned unchanged; any other reply is copied without data, so
        // getData is null for it.
        if (response instanceof ApiResponse) {
            return (ApiResponse<T>) response;
        }
        ApiResponse<T> api = new ApiResponse<>();
        if (response != null) {
            api.result = response.getResult();
            api.code = response.getCode();
            api.msg = response.getMsg();
        }
        return api;
    }

    public boolean isSuccess() {
        return "0".equals(code);
    }

    public T getData() {
        return data;
    }
}

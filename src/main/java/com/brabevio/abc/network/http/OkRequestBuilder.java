/*
 * Collects what OkRequestHelper needs through chained setters. The helper reads these
 * package-private fields directly and keeps the builder itself. Changes made after build()
 * therefore show in later runs and retries.
 */
package com.brabevio.abc.network.http;

import android.util.Pair;

import com.brabevio.abc.network.http.callback.HttpCallback;
import com.brabevio.abc.network.http.callback.UploadCallback;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/** Builds an {@link OkRequestHelper}. */
public class OkRequestBuilder {
    String url;
    List<Pair<String, String>> params = new ArrayList<>();
    List<Pair<String, String>> formParams = new ArrayList<>();
    Map<String, String> headers = new HashMap<>();
    Map<String, File> files = new HashMap<>();
    int tag;
    HttpCallback callback;
    UploadCallback uploadCallback;

    public static OkRequestBuilder newBuilder() {
        return new OkRequestBuilder();
    }

    /** A host without a scheme is reached over http. */
    public OkRequestBuilder url(String host, String path) {
        // The path is appended as is, with no separator added, so it needs its own leading slash;
        // a null path leaves just the host.
        String base = host.contains("://") ? host : "http://" + host;
        url = path == null ? base : base + path;
        return this;
    }

    public OkRequestBuilder params(List<Pair<String, String>> params) {
        this.params = params;
        return this;
    }

    public OkRequestBuilder formParams(List<Pair<String, String>> formParams) {
        this.formParams = formParams;
        return this;
    }

    /**
     * A null map keeps the empty default, so the helper can iterate it without a check.
     */
    public OkRequestBuilder headers(Map<String, String> headers) {
        if (headers != null) {
            this.headers = headers;
        }
        return this;
    }

    public OkRequestBuilder files(Map<String, File> files) {
        if (files != null) {
            this.files = files;
        }
        return this;
    }

    public OkRequestBuilder tag(int tag) {
        this.tag = tag;
        return this;
    }

    /**
     * Only the callback matching the method is used: upload reports to the UploadCallback, GET and
     * POST to the HttpCallback.
     */
    public OkRequestBuilder callback(HttpCallback callback) {
        this.callback = callback;
        return this;
    }

    public OkRequestBuilder callback(UploadCallback callback) {
        this.uploadCallback = callback;
        return this;
    }

    public OkRequestHelper build() {
        return new OkRequestHelper(this);
    }
}

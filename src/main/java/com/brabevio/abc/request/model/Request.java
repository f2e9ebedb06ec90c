/*
 * Describes one request through chained setters. params and uploadParams are ordered lists that
 * keep repeated names; headers and files are maps where a repeated name replaces the earlier
 * value. The getters return the live collections, so edits made through them change the request.
 */
package com.brabevio.abc.request.model;

import android.util.Pair;

import java.io.File;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * One request: type, host (with or without its scheme), path, params, headers, upload parts and
 * the response type its reply is parsed into.
 */
public class Request {
    public enum RequestType { REQUEST_TYPE_GET, REQUEST_TYPE_POST, REQUEST_TYPE_FILE_UPLOAD }

    /** Ordered name/value pairs. */
    public static class Params {
        private final List<Pair<String, String>> list = new ArrayList<>();

        public List<Pair<String, String>> toList() {
            return list;
        }
    }

    private final RequestType type;
    private final String host;
    private final String path;
    private final Params params = new Params();
    private final Params uploadParams = new Params();
    private final Map<String, String> headers = new HashMap<>();
    private final Map<String, File> files = new HashMap<>();
    /**
     * Left null unless setResponseType is called.
     */
    private Type responseType;

    /**
     * type, host and path are fixed here; host must not be null, since getScheme calls contains on
     * it.
     */
    public Request(RequestType type, String host, String path) {
        this.type = type;
        this.host = host;
        this.path = path;
    }

    public Request param(String name, String value) {
        params.list.add(new Pair<>(name, value));
        return this;
    }

    public Request uploadParam(String name, String value) {
        uploadParams.list.add(new Pair<>(name, value));
        return this;
    }

    public Request header(String name, String value) {
        headers.put(name, value);
        return this;
    }

    public Request file(String name, File file) {
        files.put(name, file);
        return this;
    }

    public Request setResponseType(Type responseType) {
        this.responseType = responseType;
        return this;
    }

    public RequestType getType() {
        return type;
    }

    /** "http://" when the host names no scheme of its own, else "". */
    public String getScheme() {
        return host.contains("://") ? "" : "http://";
    }

    public String getHost() {
        return host;
    }

    public String getPath() {
        return path;
    }

    public Params getParams() {
        return params;
    }

    public Params getUploadParams() {
        return uploadParams;
    }

    public Map<String, String> getHeaders() {
        return headers;
    }

    public Map<String, File> getFiles() {
        return files;
    }

    public Type getResponseType() {
        return responseType;
    }
}

/*
 * Sends one HTTP request per start through a shared OkHttp client and routes the outcome to the
 * builder's HttpCallback or UploadCallback. Each start bumps a generation counter, and the async
 * callbacks compare their own run number with it, so after a retry only the newest run reports.
 * Replies split into complete (2xx and 401) and fail (other statuses, or no reply). Callbacks run
 * on OkHttp's threads, not the main thread.
 */
package com.brabevio.abc.network.http;

import android.content.Context;
import android.util.Pair;

import com.brabevio.abc.network.http.callback.HttpResponse;
import com.brabevio.abc.network.session.SessionManager;

import java.io.File;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.TimeUnit;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.HttpUrl;
import okhttp3.MediaType;
import okhttp3.MultipartBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * Runs one GET, POST or upload on OkHttp and reports it to the builder's callback. GET and
 * upload params go in the query, POST params in the form. The session token is sent as the
 * "token" header; a 401 reply means the token is no longer valid: it completes unsuccessfully and
 * {@link #isTokenInvalid()} tells so. Other non-2xx replies and failures are errors.
 */
public class OkRequestHelper {
    /**
     * Shared by every helper. The session manager is its cookie jar, so cookies the servers set
     * are sent back on later calls.
     */
    private static volatile OkHttpClient client;
    private final OkRequestBuilder b;
    private String method;
    private Call call;
    /**
     * Incremented by start and retry under this object's lock. A callback whose run number differs
     * belongs to a replaced run and is ignored.
     */
    private int generation;
    /**
     * Set for each current reply, so a later non-401 reply clears it again.
     */
    private volatile boolean tokenInvalid;
    private volatile String analysisState = "";

    public static void init(Context context) {
        client = new OkHttpClient.Builder()
                .cookieJar(SessionManager.getInstance())
                .connectTimeout(15, TimeUnit.SECONDS)
                .readTimeout(30, TimeUnit.SECONDS)
                .build();
    }

    /**
     * Built on first use if init has not run yet.
     */
    private static OkHttpClient client() {
        if (client == null) {
            init(null);
        }
        return client;
    }

    OkRequestHelper(OkRequestBuilder builder) {
        this.b = builder;
    }

    public void get() {
        start("GET");
    }

    public void post() {
        start("POST");
    }

    public void upload() {
        start("UPLOAD");
    }

    /** Runs the request again; the reply of the run it replaces is dropped. */
    public void retry() {
        Call old;
        synchronized (this) {
            old = call;
            // The replaced run stops being current before its cancel can report a failure.
            generation++;
        }
        if (old != null) {
            old.cancel();
        }
        // Before any get, post or upload there is no method, so retry only advances the
        // generation.
        if (method != null) {
            start(method);
        }
    }

    public boolean isTokenInvalid() {
        return tokenInvalid;
    }

    /** The method, the reply status (-1 when none) and the time the last run took. */
    public String getAnalysisState() {
        return analysisState;
    }

    /**
     * Synchronized so that the method, generation and call it writes agree with what retry and
     * current read.
     */
    private synchronized void start(final String method) {
        this.method = method;
        final int run = ++generation;
        // A malformed url throws here, before anything is sent, rather than reaching a callback.
        HttpUrl.Builder url = HttpUrl.get(b.url).newBuilder();
        Request.Builder request = new Request.Builder();
        // POST sends params as a form body; GET and upload put them in the query string, each pair
        // in order, with repeated names kept.
        if ("POST".equals(method)) {
            FormBody.Builder form = new FormBody.Builder();
            for (Pair<String, String> p : b.params) {
                form.add(p.first, p.second);
            }
            request.post(form.build());
        } else {
            for (Pair<String, String> p : b.params) {
                url.addQueryParameter(p.first, p.second);
            }
        }
        // Upload posts a multipart form of formParams and files. With neither, an empty body is
        // posted instead, since a multipart body with no parts cannot be built.
        if ("UPLOAD".equals(method)) {
            MultipartBody.Builder body = new MultipartBody.Builder().setType(MultipartBody.FORM);
            for (Pair<String, String> p : b.formParams) {
                body.addFormDataPart(p.first, p.second);
            }
            for (Map.Entry<String, File> f : b.files.entrySet()) {
                body.addFormDataPart(f.getKey(), f.getValue().getName(),
                        RequestBody.create(MediaType.parse("application/octet-stream"), f.getValue()));
            }
            boolean empty = b.formParams.isEmpty() && b.files.isEmpty();
            request.post(empty ? RequestBody.create(null, new byte[0]) : body.build());
        }
        // Builder headers go first. header() replaces any earlier value, so a builder header named
        // token is overridden by the session token below.
        for (Map.Entry<String, String> h : b.headers.entrySet()) {
            request.header(h.getKey(), h.getValue());
        }
        if (SessionManager.getInstance().hasToken()) {
            request.header("token", SessionManager.getInstance().getToken());
        }
        final long begin = System.currentTimeMillis();
        call = client().newCall(request.url(url.build()).build());
        call.enqueue(new Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // Cancelled or superseded runs land here too and are dropped by the check. A
                // current failure reports status -1 with the IO message, or "null" when there is
                // none, and no response.
                if (current(run)) {
                    state(-1, begin);
                    fail(null, new HttpError(-1, String.valueOf(e.getMessage())));
                }
            }

            @Override
            public void onResponse(Call c, Response response) throws IOException {
                // The body is read and the response closed before the staleness check, so a
                // dropped run still frees its connection.
                String body = response.body() == null ? "" : response.body().string();
                response.close();
                if (!current(run)) {
                    return;
                }
                int status = response.code();
                state(status, begin);
                tokenInvalid = status == 401;
                // A 401 goes to complete with success false, so the caller gets errCode 401 and
                // the body. Other non-2xx replies go to fail with their status and body.
                if (response.isSuccessful() || tokenInvalid) {
                    complete(response.isSuccessful(), status, body);
                } else {
                    fail(new HttpResponse(status, body), new HttpError(status, response.message()));
                }
            }
        });
    }

    private synchronized boolean current(int run) {
        return run == generation;
    }

    private void state(int status, long begin) {
        // For example "GET 200 153ms", or "POST -1 15000ms" for a run that got no reply.
        analysisState = method + " " + status + " " + (System.currentTimeMillis() - begin) + "ms";
    }

    /**
     * Upload has no streaming progress. There is one onProgress with current equal to total, the
     * summed file lengths (files of 1000 and 500 bytes give 1500, 1500), then onComplete. errCode
     * is 0 on success, else the status.
     */
    private void complete(boolean success, int status, String body) {
        if ("UPLOAD".equals(method)) {
            long total = 0;
            for (File f : b.files.values()) {
                total += f.length();
            }
            b.uploadCallback.onProgress(b.tag, total, total);
            b.uploadCallback.onComplete(b.tag, success, success ? 0 : status, body);
        } else {
            b.callback.onComplete(b.tag, success, success ? 0 : status, body);
        }
    }

    /**
     * Goes to the callback matching the method; the upload callback gets no response body.
     */
    private void fail(HttpResponse response, HttpError error) {
        if ("UPLOAD".equals(method)) {
            b.uploadCallback.onError(b.tag, error);
        } else {
            b.callback.onError(b.tag, response, error);
        }
    }
}

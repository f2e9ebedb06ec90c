/*
 * Static front for requests: init stores a Config whose executor getExecutor and execute use.
 * execute wraps the request with the caller's callback. It hands the executor the shared default
 * callback, which parses the reply before the caller hears of it.
 */
package com.brabevio.abc.request;

import com.brabevio.abc.request.callback.RequestCallback;
import com.brabevio.abc.request.model.Request;
import com.brabevio.abc.request.model.RequestWrapper;

/** Sends requests through the executor it was configured with. */
public class RequestManager {
    /**
     * Volatile, so a Config stored on one thread is seen by requests made on others.
     */
    private static volatile Config config;

    public static class Config {
        private RequestExecutor executor;

        public static Config create() {
            return new Config();
        }

        public void setExecutor(RequestExecutor executor) {
            this.executor = executor;
        }
    }

    public static void init(Config config) {
        RequestManager.config = config;
    }

    public static RequestExecutor getExecutor() {
        // Called before init, or with a Config lacking an executor, this throws instead of failing
        // later.
        if (config == null || config.executor == null) {
            throw new IllegalStateException("RequestManager is not initialised");
        }
        return config.executor;
    }

    /** Runs the request; the callback gets the raw reply with the parsed response. */
    public static RequestWrapper execute(Request request, RequestCallback callback) {
        RequestWrapper wrapper = new RequestWrapper(request, callback);
        getExecutor().execute(wrapper, RequestCallbacks.getDefault());
        // The wrapper's response stays null until the default callback sets it.
        return wrapper;
    }
}

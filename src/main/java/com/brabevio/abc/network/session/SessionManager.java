/*
 * Holds the token that OkRequestHelper sends as a header. As the OkHttp client's cookie jar, it
 * also holds each host's cookies. An empty token means none, and clear drops token and cookies
 * together.
 */
package com.brabevio.abc.network.session;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

import okhttp3.Cookie;
import okhttp3.CookieJar;
import okhttp3.HttpUrl;

/** The login session: the token sent with each request and the cookies the servers set. */
public class SessionManager implements CookieJar {
    private static final SessionManager INSTANCE = new SessionManager();
    private final Map<String, List<Cookie>> cookies = new ConcurrentHashMap<>();
    private volatile String token = "";

    public static SessionManager getInstance() {
        return INSTANCE;
    }

    public String getToken() {
        return token;
    }

    public void setToken(String token) {
        // Null is stored as "", so hasToken and the header check both see no token.
        this.token = token == null ? "" : token;
    }

    public boolean hasToken() {
        return !TextUtils.isEmpty(token);
    }

    public void clear() {
        token = "";
        cookies.clear();
    }

    @Override
    public void saveFromResponse(HttpUrl url, List<Cookie> list) {
        // Copied, since loadForRequest hands out the stored list itself. A new cookie replaces
        // every stored one with the same name, whatever its path: stored [a=1, b=2] plus a=3 gives
        // [b=2, a=3].
        List<Cookie> kept = new ArrayList<>(loadForRequest(url));
        for (Cookie cookie : list) {
            for (int i = kept.size() - 1; i >= 0; i--) {
                if (kept.get(i).name().equals(cookie.name())) {
                    kept.remove(i);
                }
            }
            kept.add(cookie);
        }
        // Keyed by host alone, so different ports and paths on one host share cookies.
        cookies.put(url.host(), kept);
    }

    @Override
    public List<Cookie> loadForRequest(HttpUrl url) {
        List<Cookie> list = cookies.get(url.host());
        return list == null ? new ArrayList<Cookie>() : list;
    }
}

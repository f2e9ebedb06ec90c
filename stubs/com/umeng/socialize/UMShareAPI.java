// Stand-in for the UMeng share SDK's entry point (not served by Maven Central; a share and sign-in
// service carried out by other apps and their servers). A share or sign-in needs the platform's
// keys (PlatformConfig) and its app installed (asked of the PackageManager), then waits for the
// app's answer: WeChat's reaches the app's wxapi.WXEntryActivity (WXCallbackActivity), QQ's and
// Weibo's come through onActivityResult. No such app runs here, so unless a test's own call
// (answerNext) sets the answer, the user is taken to come back without finishing: onCancel.
package com.umeng.socialize;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.QueuedWork;

import java.util.HashMap;
import java.util.Map;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

public class UMShareAPI {
    private static final Executor WORKER = Executors.newSingleThreadExecutor();
    private static UMShareAPI instance;
    private static Map<String, String> nextUser;
    private static String nextError;
    private static boolean nextSet;

    private final Handler main = new Handler(Looper.getMainLooper());
    private UMShareConfig config = new UMShareConfig();
    private Request pending;

    static class Request {
        final SHARE_MEDIA platform;
        final UMShareListener share;
        final UMAuthListener auth;

        Request(SHARE_MEDIA platform, UMShareListener share, UMAuthListener auth) {
            this.platform = platform;
            this.share = share;
            this.auth = auth;
        }
    }

    public static synchronized UMShareAPI get(Context context) {
        if (instance == null) {
            instance = new UMShareAPI();
        }
        return instance;
    }

    /**
     * Test hook: the platform's answer to the next share or sign-in, in place of a cancel: an error
     * when error is set, else success (a sign-in gets the user's data).
     */
    public static synchronized void answerNext(Map<String, String> user, String error) {
        nextUser = user;
        nextError = error;
        nextSet = true;
    }

    public void setShareConfig(UMShareConfig config) {
        this.config = config;
    }

    /**
     * No profile is fetched: the data comes only from answerNext or the answer's extras, unlike
     * UMeng's SDK, which fetches the user's profile from the platform.
     */
    public void getPlatformInfo(Activity activity, SHARE_MEDIA platform, UMAuthListener listener) {
        start(activity, new Request(platform, null, listener));
    }

    void start(Activity activity, Request request) {
        if (request.share != null) {
            request.share.onStart(request.platform);
        } else {
            request.auth.onStart(request.platform);
        }
        String failure = null;
        if (PlatformConfig.getKeys(request.platform) == null) {
            failure = "no app key set for " + request.platform;
        } else {
            try {
                activity.getPackageManager().getPackageInfo(request.platform.getAppPackage(), 0);
            } catch (PackageManager.NameNotFoundException e) {
                failure = request.platform + " app not installed";
            }
        }
        final boolean cancel;
        final Map<String, String> user;
        final String error;
        synchronized (UMShareAPI.class) {
            cancel = failure == null && !nextSet;
            user = nextUser;
            error = failure != null ? failure : nextError;
            nextSet = nextSet && failure != null;
        }
        synchronized (this) {
            pending = request;
        }
        Runnable answer = new Runnable() {
            @Override
            public void run() {
                answer(request, cancel ? 1 : error != null ? 2 : 0, user, error);
            }
        };
        if (QueuedWork.isUseThreadPool) {
            WORKER.execute(answer);
        } else {
            main.post(answer);
        }
    }

    /** Tells the request's listener once: outcome 0 success, 1 cancel, 2 error. */
    private void answer(Request request, int outcome, Map<String, String> user, String error) {
        synchronized (this) {
            if (pending != request) {
                return;
            }
            pending = null;
        }
        SHARE_MEDIA p = request.platform;
        if (request.share != null) {
            if (outcome == 0) request.share.onResult(p);
            else if (outcome == 1) request.share.onCancel(p);
            else request.share.onError(p, new Throwable(error));
        } else {
            // The action argument is always 0 in this stub, while UMeng's SDK passes the code of
            // the action that ran.
            if (outcome == 0) request.auth.onComplete(p, 0, user != null ? user : new HashMap<String, String>());
            else if (outcome == 1) request.auth.onCancel(p, 0);
            else request.auth.onError(p, 0, new Throwable(error));
        }
    }

    /** QQ's and Weibo's answer: RESULT_OK with the user's data as extras, else a cancel. */
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Request request = pending;
        if (request == null || request.platform.getAppPackage().equals("com.tencent.mm")) {
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            answer(request, 1, null, null);
            return;
        }
        Map<String, String> user = new HashMap<>();
        Bundle extras = data != null ? data.getExtras() : null;
        if (extras != null) {
            for (String key : extras.keySet()) {
                user.put(key, String.valueOf(extras.get(key)));
            }
        }
        answer(request, 0, user, null);
    }

    /** WeChat's answer as it arrives at the entry activity: error code 0 done, -2 cancelled. */
    public void onWeChatAnswer(Intent intent) {
        Request request = pending;
        if (request == null || !request.platform.getAppPackage().equals("com.tencent.mm")) {
            return;
        }
        int code = intent.getIntExtra("_wxapi_baseresp_errcode", -2);
        Map<String, String> user = new HashMap<>();
        String token = intent.getStringExtra("_wxapi_sendauth_resp_token");
        if (token != null) {
            user.put("code", token);
        }
        answer(request, code == 0 ? 0 : code == -2 ? 1 : 2, user,
                intent.getStringExtra("_wxapi_baseresp_errstr"));
    }
}

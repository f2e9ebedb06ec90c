/*
 * One update check that answers on the main thread unless it is detached first. query or
 * queryDefault picks the source, setCallback picks the receiver, and start registers with the
 * owner. start then either converts Beta.getUpgradeInfo() at once, or runs a GET on path
 * "/update/check" of the host through RequestManager. Both paths end in finish, which removes the
 * request from its owner and calls the callback. A failed check gives an empty UpdateInfo, so the
 * callback never receives null.
 */
package com.brabevio.update;

import android.os.Handler;
import android.os.Looper;

import com.brabevio.abc.dispatch.callback.SubscriberCallback;
import com.brabevio.abc.dispatch.callback.SubscriberOwner;
import com.brabevio.abc.dispatch.subscriber.Subscriber;
import com.brabevio.abc.request.RequestManager;
import com.brabevio.abc.request.callback.RequestCallback;
import com.brabevio.abc.request.model.Request;
import com.brabevio.abc.request.model.RequestWrapper;
import com.brabevio.api.ApiResponse;
import com.google.gson.reflect.TypeToken;
import com.tencent.bugly.beta.Beta;
import com.tencent.bugly.beta.UpgradeInfo;

/**
 * One update check: {@link #query} asks the update host's API, {@link #queryDefault} takes the
 * upgrade info the crash/upgrade service fetched. Started with an owner, it answers on the main
 * thread while the owner keeps it; a failed check answers an empty {@link UpdateInfo}.
 */
public class UpdateRequest implements Subscriber {
    /**
     * When null, start takes the Beta path. query sets it and queryDefault clears it.
     */
    private Request request;
    private SubscriberCallback<UpdateInfo> callback;
    /**
     * onDetached may set this on any thread, and finish's runnable reads it on the main thread.
     * volatile makes the write visible there.
     */
    private volatile boolean detached;

    public UpdateRequest query(String host, String appType, String buildType, String versionName,
                               String versionCode) {
        // The type token names ApiResponse<UpdateInfo> as the expected response type. onResult
        // still checks both layers with instanceof.
        request = new Request(Request.RequestType.REQUEST_TYPE_GET, host, "/update/check")
                .param("appType", appType)
                .param("buildType", buildType)
                .param("versionName", versionName)
                .param("versionCode", versionCode)
                .setResponseType(new TypeToken<ApiResponse<UpdateInfo>>() {}.getType());
        return this;
    }

    public UpdateRequest queryDefault() {
        // Clearing it also undoes an earlier query on the same object.
        request = null;
        return this;
    }

    public UpdateRequest setCallback(SubscriberCallback<UpdateInfo> callback) {
        this.callback = callback;
        return this;
    }

    public void start(final SubscriberOwner owner) {
        // The request registers before either path, so the owner holds it while an answer is
        // pending; finish removes it.
        owner.addSubscriber(this);
        if (request == null) {
            // The callback never runs inside start, because finish always posts to the main
            // looper.
            finish(owner, fromUpgrade(Beta.getUpgradeInfo()));
            return;
        }
        RequestManager.execute(request, new RequestCallback() {
            @Override
            public void onResult(RequestWrapper wrapper, String rawResponse) {
                UpdateInfo info = null;
                // Only a successful ApiResponse whose data is an UpdateInfo counts. A different
                // response type, an unsuccessful response, or null or foreign data leaves info
                // null, which becomes an empty UpdateInfo.
                if (wrapper.getResponse() instanceof ApiResponse) {
                    ApiResponse<?> response = (ApiResponse<?>) wrapper.getResponse();
                    if (response.isSuccess() && response.getData() instanceof UpdateInfo) {
                        info = (UpdateInfo) response.getData();
                    }
                }
                finish(owner, info != null ? info : new UpdateInfo());
            }
        });
    }

    /**
     * A null upgrade gives an empty UpdateInfo. Otherwise the fields are copied and versionCode
     * becomes decimal text. isForce is "true" only when upgradeType is 2, so an upgradeType of 1
     * gives "false".
     */
    private static UpdateInfo fromUpgrade(UpgradeInfo upgrade) {
        UpdateInfo info = new UpdateInfo();
        if (upgrade != null) {
            info.setVersionName(upgrade.versionName);
            info.setVersionCode(String.valueOf(upgrade.versionCode));
            info.setFileUrl(upgrade.apkUrl);
            info.setDescription(upgrade.newFeature);
            info.setIsForce(String.valueOf(upgrade.upgradeType == 2));
        }
        return info;
    }

    private void finish(final SubscriberOwner owner, final UpdateInfo info) {
        // The answer is posted to the main looper, so the callback runs on the main thread
        // whichever thread RequestManager answers on.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // The flag is checked inside the runnable, so a detach that happens between post
                // and run still stops both the removal and the callback.
                if (detached) {
                    return;
                }
                // The request leaves the owner before the callback runs, so a callback that starts
                // a new check sees this one gone.
                owner.removeSubscriber(UpdateRequest.this);
                if (callback != null) {
                    callback.onResult(info);
                }
            }
        });
    }

    @Override
    public void onDetached() {
        // Only sets the flag. A pending network call still finishes, but finish drops its answer.
        detached = true;
    }
}

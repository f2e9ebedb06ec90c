/*
 * Wraps one GET to the update endpoint in a Binding. The request is built and sent inside the
 * source's start, and the reply goes back through that same binding after ApiResponse.of converts
 * it.
 */
package com.brabevio.api.update.request;

import com.brabevio.abc.lifecycle.binding.Binding;
import com.brabevio.abc.request.RequestManager;
import com.brabevio.abc.request.callback.RequestCallback;
import com.brabevio.abc.request.model.Request;
import com.brabevio.abc.request.model.RequestWrapper;
import com.brabevio.api.ApiResponse;
import com.brabevio.api.ServerConfig;
import com.brabevio.update.AppUpdateInfo;
import com.google.gson.reflect.TypeToken;

/** Asks the server's app-update API for the newest version of an app. */
public class AppUpdateRequest {
    public Binding<ApiResponse<AppUpdateInfo>> requestUpdate(final String appId, final int versionCode,
                                                             final String versionName) {
        return new Binding<>(new Binding.Source<ApiResponse<AppUpdateInfo>>() {
            @Override
            public void start(final Binding<ApiResponse<AppUpdateInfo>> binding) {
                // The host is read when start runs, not when requestUpdate is called, so a host
                // changed in the settings between the two calls is the one used.
                Request request = new Request(Request.RequestType.REQUEST_TYPE_GET,
                        ServerConfig.Environment.getHost(), "/api/app/update")
                        .param("appId", appId)
                        .param("versionCode", String.valueOf(versionCode))
                        .param("versionName", versionName)
                        .setResponseType(new TypeToken<ApiResponse<AppUpdateInfo>>() {}.getType());
                // Whatever response the wrapper holds is delivered. One that is not an ApiResponse
                // arrives with no data, so callers must test isSuccess before reading it.
                RequestManager.execute(request, new RequestCallback() {
                    @Override
                    public void onResult(RequestWrapper wrapper, String rawResponse) {
                        binding.deliver(ApiResponse.<AppUpdateInfo>of(wrapper.getResponse()));
                    }
                });
            }
        });
    }
}

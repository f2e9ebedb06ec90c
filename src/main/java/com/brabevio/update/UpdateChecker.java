/*
 * Returns a Binding that does nothing until started. Each start reads the app config and builds
 * one UpdateRequest. With a non-empty "CheckUpdateHost", the request asks that host, passing the
 * app type, build type and running version; otherwise it uses Beta's upgrade info. The request's
 * answer goes to binding.deliver. Every request is owned by the one Dispatcher created with this
 * checker.
 */
package com.brabevio.update;

import android.text.TextUtils;

import com.brabevio.abc.dispatch.Dispatcher;
import com.brabevio.abc.dispatch.callback.SubscriberCallback;
import com.brabevio.abc.lifecycle.binding.Binding;
import com.brabevio.demo.base.components.context.AppContext;
import com.brabevio.demo.base.utils.Toaster;
import com.brabevio.demo.base.utils.config.ConfigStore;
import com.brabevio.demo.base.utils.config.ConfigStoreBuilder;

/**
 * Checks for an app update the way the settings say: the "CheckUpdateHost" API when it is set,
 * else the upgrade service's info.
 */
public class UpdateChecker {
    private final Dispatcher owner = new Dispatcher();

    public Binding<UpdateInfo> check() {
        return new Binding<>(new Binding.Source<UpdateInfo>() {
            @Override
            public void start(final Binding<UpdateInfo> binding) {
                // The config is read afresh on every start, so a changed host takes effect on the
                // next check.
                ConfigStore config = new ConfigStoreBuilder().build();
                String host = config.getString("CheckUpdateHost", "");
                UpdateRequest request = new UpdateRequest();
                // A missing key falls back to "", which selects queryDefault.
                if (!TextUtils.isEmpty(host)) {
                    // The version code is sent as decimal text, for example 42 becomes "42".
                    request.query(host, config.getString("AppType", ""),
                            config.getString("BuildType", ""),
                            Toaster.getVersionName(AppContext.getContext()),
                            String.valueOf(Toaster.getVersionCode(AppContext.getContext())));
                } else {
                    request.queryDefault();
                }
                // The callback is set before start. finish reads it only when its posted runnable
                // runs on the main thread.
                request.setCallback(new SubscriberCallback<UpdateInfo>() {
                    @Override
                    public void onResult(UpdateInfo result) {
                        binding.deliver(result);
                    }
                }).start(owner);
            }
        });
    }
}

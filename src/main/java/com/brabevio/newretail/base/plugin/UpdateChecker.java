/*
 * Runs an update query whenever event 8195 reaches onEvent and reports the result to
 * AppStatusReporter. The constructor registers the given listener for 8195; CommService passes
 * itself and forwards every event here. Requests run through the given SubscriberOwner, and each
 * 8195 event starts a new one.
 */
package com.brabevio.newretail.base.plugin;

import android.text.TextUtils;

import com.tencent.bugly.beta.Beta;
import com.brabevio.abc.core.event.Event;
import com.brabevio.abc.core.event.EventBus;
import com.brabevio.abc.core.event.EventListener;
import com.brabevio.abc.dispatch.callback.SubscriberCallback;
import com.brabevio.abc.dispatch.callback.SubscriberOwner;
import com.brabevio.demo.base.components.context.AppContext;
import com.brabevio.demo.base.components.factory.ComponentFactory;
import com.brabevio.demo.base.utils.Toaster;
import com.brabevio.demo.base.utils.config.ConfigStore;
import com.brabevio.demo.base.utils.config.ConfigStoreBuilder;
import com.brabevio.newretail.base.status.AppStatusReporter;
import com.brabevio.update.UpdateInfo;
import com.brabevio.update.UpdateRequest;

public class UpdateChecker {
    private SubscriberOwner service;
    private EventListener eventListener;
    private ServiceBindingCallbacks lifecycleCallbacks;
    private ConfigStore config;

    public UpdateChecker(SubscriberOwner service, EventListener eventListener, ServiceBindingCallbacks lifecycleCallbacks) {
        this.eventListener = eventListener;
        this.service = service;
        this.lifecycleCallbacks = lifecycleCallbacks;

        // Config store built with the default component factory; checkUpdate reads
        // CheckUpdateHost, AppType and BuildType from it, each defaulting to an empty string.
        ConfigStoreBuilder builder = new ConfigStoreBuilder();
        builder.setFactory(ComponentFactory.getDefault());
        config = builder.build();

        EventBus.getInstance().register(8195, eventListener);
    }

    public void onEvent(Event event) {
        if (event.getEventId() == 8195) {
            checkUpdate();
        }
    }

    private void checkUpdate() {
        // With a CheckUpdateHost configured, queries that host with the configured app and build
        // types plus the app's version name and code, the code sent as a string.
        if (!TextUtils.isEmpty(config.getString("CheckUpdateHost", ""))) {
            new UpdateRequest()
                    .query(config.getString("CheckUpdateHost", ""),
                            config.getString("AppType", ""),
                            config.getString("BuildType", ""),
                            Toaster.getVersionName(AppContext.getContext()),
                            String.valueOf(Toaster.getVersionCode(AppContext.getContext())))
                    .setCallback(new SubscriberCallback<UpdateInfo>() {
                        @Override
                        public void onResult(UpdateInfo result) {
                            AppStatusReporter.reportUpdate(result);
                        }
                    })
                    .start(service);
        } else {
            // Without a host, any Bugly Beta download is cancelled before the default query and
            // again after its result arrives.
            Beta.cancelDownload();
            new UpdateRequest().queryDefault().setCallback(new SubscriberCallback<UpdateInfo>() {
                @Override
                public void onResult(UpdateInfo result) {
                    AppStatusReporter.reportUpdate(result);
                    Beta.cancelDownload();
                }
            }).start(service);
        }
    }
}

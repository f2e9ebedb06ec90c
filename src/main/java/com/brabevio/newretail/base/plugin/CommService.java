/*
 * Android service that activities bind to, exposing a ServiceBridge binder. Through it a remote
 * process hands over its RemoteService, triggers permission checks, registers for location updates
 * and reports login. On create the service wires the dispatcher, registers for events 8194 and
 * 8196, installs the activity lifecycle callbacks and fires an update check. onDestroy undoes
 * these registrations, including 8195, which UpdateChecker registers. Every event passes through
 * onEvent: 8194 reports app start, 8196 releases the remote service, and all events then go on to
 * UpdateChecker.
 */
package com.brabevio.newretail.base.plugin;

import android.Manifest;
import android.app.Fragment;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.RemoteException;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

import com.brabevio.abc.core.event.Event;
import com.brabevio.abc.core.event.EventBus;
import com.brabevio.abc.core.event.EventListener;
import com.brabevio.abc.dispatch.Dispatcher;
import com.brabevio.abc.dispatch.SubscriberProvider;
import com.brabevio.abc.dispatch.callback.SubscriberOwner;
import com.brabevio.abc.dispatch.subscriber.Subscriber;
import com.brabevio.debug.DebugLog;
import com.brabevio.demo.base.ServiceBridge;
import com.brabevio.demo.base.app.FragmentContainerActivity;
import com.brabevio.demo.base.location.LocationCallback;
import com.brabevio.demo.base.remote.RemoteService;
import com.brabevio.demo.devsupport.DevHelper;
import com.brabevio.demo.devsupport.IDevConfig;
import com.brabevio.newretail.base.feature.location.FeatureCallback;
import com.brabevio.newretail.base.feature.location.FeatureData;
import com.brabevio.newretail.base.feature.location.FeatureRegistry;
import com.brabevio.newretail.base.feature.location.FeatureStatus;
import com.brabevio.newretail.base.status.AppStatusReporter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class CommService extends Service implements EventListener, SubscriberOwner {

    /**
     * Static, so the last recorded permission states outlive a service instance.
     */
    private static Map<String, Integer> permissionStates = new HashMap<>();
    private RemoteService remoteService;
    private ServiceBindingCallbacks lifecycleCallbacks = new ServiceBindingCallbacks();
    private Dispatcher dispatcher = new Dispatcher();
    /**
     * Built as a field, before onCreate, so its registration for event 8195 with this service as
     * listener exists when onCreate fires the UpdateCheckEvent.
     */
    private UpdateChecker updateChecker = new UpdateChecker(this, this, lifecycleCallbacks);
    private List<String> requiredPermissions = new ArrayList<String>() {
        {
            add(Manifest.permission.READ_PHONE_STATE);
            add(Manifest.permission.ACCESS_FINE_LOCATION);
            add(Manifest.permission.CAMERA);
            add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
            add(Manifest.permission.ACCESS_COARSE_LOCATION);
        }
    };

    /**
     * Binder returned to every client by onBind; onReady and onMessage do nothing.
     */
    private final ServiceBridge.Stub binder = new ServiceBridge.Stub() {
        @Override
        public void onReady() throws RemoteException {
        }

        @Override
        public void onMessage(String message) {
        }

        @Override
        public void setRemoteService(RemoteService remoteService) throws RemoteException {
            CommService.this.remoteService = remoteService;
        }

        @Override
        public void requestPermissionCheck() throws RemoteException {
            checkPermissions();
        }

        @Override
        public void registerLocation(LocationCallback callback) throws RemoteException {
            // Each call registers a new feature callback. With a null value or status the client
            // gets null; otherwise it gets FeatureRegistry.current() rather than the passed value.
            // A RemoteException, as when the client process has gone, is only printed.
            FeatureRegistry.register(FeatureRegistry.LOCATION, new FeatureCallback() {
                @Override
                public void onFeatureChanged(FeatureData newValue, FeatureStatus status) {
                    if (newValue == null || status == null) {
                        try {
                            callback.onLocation(null);
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    } else {
                        try {
                            callback.onLocation(FeatureRegistry.current());
                        } catch (RemoteException e) {
                            e.printStackTrace();
                        }
                    }
                }
            });
        }

        @Override
        public void clearRemoteService() throws RemoteException {
            CommService.this.remoteService = null;
        }

        @Override
        public void login() throws RemoteException {
            AppStatusReporter.login();
        }
    };

    @Nullable
    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        dispatcher.addSubscriber(SubscriberProvider.getInstance());
        EventBus.getInstance().register(8194, this);
        EventBus.getInstance().register(8196, this);
        // The registered instance binds each resumed activity to this service; the same instance
        // is given to UpdateChecker.
        getApplication().registerActivityLifecycleCallbacks(lifecycleCallbacks);

        // start update checking procedure
        EventBus.getInstance().onEvent(new UpdateCheckEvent());

        // Only with debug logging enabled: the dev helper can then open fragments in
        // FragmentContainerActivity by class name and write to the debug log.
        if (DebugLog.isEnabled()) {
            DevHelper.getInstance().init(getApplication(), new IDevConfig() {
                @Override
                public void openFragment(Class<? extends Fragment> fragment) {
                    Intent intent = new Intent();
                    intent.setClassName(CommService.this.getPackageName(), FragmentContainerActivity.class.getName());
                    intent.putExtra("FragmentClass", fragment.getName());
                    // Needed because the activity is started from a service context, which has no
                    // task of its own.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    CommService.this.startActivity(intent);
                }

                @Override
                public void log(String message) {
                    DebugLog.log(message);
                }
            });
        }

        // Records the starting status of each required permission.
        checkPermissions();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unregisters 8195 as well, since UpdateChecker registered this service for it in its
        // constructor.
        dispatcher.removeSubscriber(SubscriberProvider.getInstance());
        EventBus.getInstance().unregister(8194, this);
        EventBus.getInstance().unregister(8195, this);
        EventBus.getInstance().unregister(8196, this);
        getApplication().unregisterActivityLifecycleCallbacks(lifecycleCallbacks);
    }

    private void checkPermissions() {
        for (String permission : requiredPermissions) {
            int result = ContextCompat.checkSelfPermission(this, permission);
            permissionStates.put(permission, result);
        }
    }

    @Override
    public void addSubscriber(Subscriber subscriber) {
        dispatcher.addSubscriber(subscriber);
    }

    @Override
    public void removeSubscriber(Subscriber subscriber) {
        dispatcher.removeSubscriber(subscriber);
    }

    @Override
    public void onEvent(Event event) {
        if (event.getEventId() == 8194) {
            AppStatusReporter.reportAppStart();
        } else if (event.getEventId() == 8196
                && remoteService != null) {
            try {
                remoteService.release();
                EventBus.getInstance().unregister(8196, this);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
        }

        // Every event, matched or not, goes to UpdateChecker, which only acts on 8195.
        updateChecker.onEvent(event);
    }
}

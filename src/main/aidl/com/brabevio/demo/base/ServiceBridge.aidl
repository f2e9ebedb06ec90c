package com.brabevio.demo.base;

import com.brabevio.demo.base.location.LocationCallback;
import com.brabevio.demo.base.remote.RemoteService;

// CommService's binder.
interface ServiceBridge {
    void onReady();
    void onMessage(String message);
    void setRemoteService(RemoteService remoteService);
    void requestPermissionCheck();
    void registerLocation(LocationCallback callback);
    void clearRemoteService();
    // Logs the saved account in again.
    void login();
}

package com.brabevio.newretail.base;

import com.brabevio.newretail.base.app.BaseApplication;

/** BaseApplication as the app's main process: on the JVM no /proc entry carries the package name. */
public class MainProcessApp extends BaseApplication {
    @Override
    public boolean isMainProcess() {
        return true;
    }
}

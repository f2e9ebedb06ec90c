/*
 * A single shared instance keeps the config given to init. Until init runs, openTool does nothing;
 * after that, each tool is logged through the config before it is opened.
 */
package com.brabevio.demo.devsupport;

import android.app.Application;
import android.app.Fragment;

/** The dev tools: set up with the app's {@link IDevConfig}, they open tools and log through it. */
public class DevHelper {
    private static final DevHelper INSTANCE = new DevHelper();
    private IDevConfig config;

    public static DevHelper getInstance() {
        return INSTANCE;
    }

    public void init(Application application, IDevConfig config) {
        this.config = config;
    }

    public void openTool(Class<? extends Fragment> fragment) {
        if (config != null) {
            config.log("open " + fragment.getName());
            config.openFragment(fragment);
        }
    }
}

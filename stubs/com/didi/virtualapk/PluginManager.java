// Stand-in for VirtualAPK's PluginManager (a plugin host that runs APKs inside the app; it is not
// served and needs a device's framework internals). It keeps the plugins it was asked to load: a
// file is accepted only if it is an APK (a zip with an AndroidManifest.xml) and is loaded once.
package com.didi.virtualapk;

import android.content.Context;

import com.didi.virtualapk.internal.LoadedPlugin;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;
import java.util.zip.ZipFile;

public class PluginManager {
    private static PluginManager instance;
    private final Context context;
    private final List<LoadedPlugin> plugins = new CopyOnWriteArrayList<>();
    private boolean initialized;

    private PluginManager(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized PluginManager getInstance(Context context) {
        if (instance == null) {
            instance = new PluginManager(context);
        }
        return instance;
    }

    public void init() {
        initialized = true;
    }

    public void loadPlugin(File apk) throws Exception {
        if (apk == null || !apk.isFile()) {
            throw new IllegalArgumentException("no plugin file: " + apk);
        }
        try (ZipFile zip = new ZipFile(apk)) {
            if (zip.getEntry("AndroidManifest.xml") == null) {
                throw new IllegalArgumentException("not an apk: " + apk);
            }
        }
        for (LoadedPlugin plugin : plugins) {
            if (plugin.getLocation().equals(apk.getAbsolutePath())) {
                return;
            }
        }
        // VirtualAPK's loadPlugin parses the APK and builds its class loader and resources, while
        // this stub only records the file's absolute path.
        plugins.add(new LoadedPlugin(apk.getAbsolutePath()));
    }

    public List<LoadedPlugin> getAllLoadedPlugins() {
        return new ArrayList<>(plugins);
    }
}

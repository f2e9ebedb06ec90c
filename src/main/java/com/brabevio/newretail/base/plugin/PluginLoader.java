/*
 * Sets up the plugin framework and installs plugin APKs shipped in the assets. initialize starts
 * the PluginManager and links the route registry to Router, so routes added by plugins are
 * registered with Router and lookups go through it. installPlugins runs on a worker thread. It
 * copies new APK assets into the app's files directory, keeps only the newest file per plugin name
 * and loads each one not yet loaded.
 */
package com.brabevio.newretail.base.plugin;

import android.app.Application;
import android.content.Context;
import android.content.res.AssetManager;
import android.support.annotation.WorkerThread;
import android.util.Pair;

import com.didi.virtualapk.PluginManager;
import com.didi.virtualapk.internal.LoadedPlugin;
import com.brabevio.abc.router.RouteHandler;
import com.brabevio.abc.router.RouteRegistry;
import com.brabevio.demo.base.utils.Router;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.ListIterator;
import java.util.Map;

public class PluginLoader {

    public static void initialize(Application application) {
        PluginManager.getInstance(application).init();
        RouteRegistry.getInstance().addChangeListener(new RouteRegistry.RouteChangeListener() {
            @Override
            public void onRouteAdded(String route, RouteHandler handler) {
                // A single added route is wrapped in a one-entry map, since Router.register takes
                // a map.
                Map<String, RouteHandler> routes = new HashMap<>();
                routes.put(route, handler);
                Router.register(routes);
            }

            @Override
            public void onRoutesAdded(Map<String, RouteHandler> routes) {
                Router.register(routes);
            }
        });
        RouteRegistry.getInstance().setResolver(new RouteRegistry.RouteResolver() {
            @Override
            public RouteHandler resolve(String route) {
                return Router.getHandler(route);
            }
        });
    }

    @WorkerThread
    public static void installPlugins(Context context) {
        File pluginDir = new File(context.getFilesDir(), "plugin");
        if (!pluginDir.exists()) {
            pluginDir.mkdirs();
        }

        try {
            String assetDir = "plugin";
            // An IOException here, or any later one outside the per-file handlers, ends the whole
            // install.
            String[] assets = context.getAssets().list(assetDir);
            for (String assetFile : assets) {
                // A file already present under the same name is never overwritten. An asset
                // changed without being renamed is not copied again.
                // A copy that fails is deleted, so that the next install copies it again, and the
                // other plugins are still installed.
                if (assetFile.endsWith(".apk") && !new File(pluginDir, assetFile).exists()) {
                    try (InputStream istream = context.getAssets().open(assetDir + "/" + assetFile,
                            AssetManager.ACCESS_STREAMING);
                         FileOutputStream fos = new FileOutputStream(new File(pluginDir, assetFile))) {
                        byte[] buf = new byte[1024];
                        int length;
                        while ((length = istream.read(buf)) > 0) {
                            fos.write(buf, 0, length);
                        }
                    } catch (IOException e) {
                        new File(pluginDir, assetFile).delete();
                        e.printStackTrace();
                    }
                }
            }

            // Files that lose the version comparison are deleted from disk in this call, so one
            // file per plugin name remains.
            File[] plugins = listLatestPluginFiles(pluginDir);
            for (File apk : plugins) {
                // Each plugin loads on its own, and a failure is printed while the others still
                // load; a plugin already loaded from the same absolute path is skipped.
                try {
                    if (!isInstalled(context, apk)) {
                        PluginManager.getInstance(context).loadPlugin(apk);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private static boolean isInstalled(Context context, File plugin) {
        ListIterator<LoadedPlugin> it = PluginManager.getInstance(context).getAllLoadedPlugins().listIterator();
        while (it.hasNext()) {
            if (it.next().getLocation().equals(plugin.getAbsolutePath())) {
                return true;
            }
        }

        return false;
    }

    /**
     * Groups files by the text before the first underscore and keeps the one whose next part
     * compares greatest as a string. That part ends at the next underscore and may include the
     * extension. For shop_1.2.apk and shop_1.3.apk, 1.3.apk compares greater, so shop_1.2.apk is
     * deleted. On equal parts the later file wins and the earlier one is deleted. Names without an
     * underscore are keyed by the whole name.
     */
    private static File[] listLatestPluginFiles(File directory) {
        ListIterator<File> files = Arrays.asList(directory.listFiles()).listIterator();
        Map<String, Pair<String, File>> versions = new HashMap<>();
        while (files.hasNext()) {
            File item = files.next();
            String filename = item.getName();
            if (filename.contains("_")) {
                String[] parts = filename.split("_");
                if (!versions.containsKey(parts[0])) {
                    versions.put(parts[0], new Pair<String, File>(parts[1], item));
                } else if (versions.get(parts[0]).first.compareTo(parts[1]) <= 0) {
                    versions.get(parts[0]).second.delete();
                    versions.put(parts[0], new Pair<String, File>(parts[1], item));
                } else {
                    // an older version met after the newer one goes too
                    item.delete();
                }
            } else {
                if (!versions.containsKey(filename)) {
                    versions.put(filename, new Pair<String, File>(filename, item));
                } else if (versions.get(filename).first.compareTo(filename) <= 0) {
                    versions.get(filename).second.delete();
                    versions.put(filename, new Pair<String, File>(filename, item));
                }
            }
        }

        // Order follows the HashMap, so plugins load in no fixed order.
        Iterator<Pair<String, File>> values = versions.values().iterator();
        List<File> plugins = new ArrayList<>();
        while (values.hasNext()) {
            plugins.add(values.next().second);
        }
        return plugins.toArray(new File[0]);
    }
}

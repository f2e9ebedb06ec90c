/*
 * Tests PluginLoader.installPlugins, which copies plugin APKs from the assets plugin folder into
 * files/plugin and loads them with the plugin manager. The test mounts a temp zip as the asset
 * source through a ContextWrapper and runs install twice. Afterwards the folder holds broken_1,
 * cart_3 and shop_2: shop_1 and notes.txt are not copied, and the earlier cart_10.apk is gone.
 * Only the two valid APKs are loaded.
 */
package com.brabevio.newretail.base.plugin;

import static org.junit.Assert.assertEquals;

import android.content.*;
import android.content.res.AssetManager;

import com.didi.virtualapk.PluginManager;
import com.didi.virtualapk.internal.LoadedPlugin;

import java.io.*;
import java.util.*;
import java.util.zip.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;

@RunWith(RobolectricTestRunner.class)
public class PluginLoaderTest {
    /**
     * A zip with one empty AndroidManifest.xml entry; broken_1 gets plain text instead, so it is
     * not a zip at all.
     */
    private static byte[] apk() throws IOException {
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        try (ZipOutputStream zip = new ZipOutputStream(bytes)) {
            zip.putNextEntry(new ZipEntry("AndroidManifest.xml"));
            zip.closeEntry();
        }
        return bytes.toByteArray();
    }

    @Test
    public void installKeepsTheNewestOfEachPluginAndLoadsItOnce() throws Exception {
        File assets = File.createTempFile("assets", ".zip");
        try (ZipOutputStream zip = new ZipOutputStream(new FileOutputStream(assets))) {
            for (String name : new String[] {"shop_1.apk", "shop_2.apk", "broken_1.apk", "cart_3.apk", "notes.txt"}) {
                zip.putNextEntry(new ZipEntry("assets/plugin/" + name));
                zip.write(name.startsWith("broken") ? "no apk".getBytes() : apk());
                zip.closeEntry();
            }
        }
        // The AssetManager constructor and addAssetPath are called by reflection to mount the temp
        // zip. The wrapper returns that manager from getAssets so the loader reads these assets.
        final AssetManager manager = AssetManager.class.getConstructor().newInstance();
        AssetManager.class.getMethod("addAssetPath", String.class).invoke(manager, assets.getPath());
        Context context = new ContextWrapper(RuntimeEnvironment.getApplication()) {
            @Override
            public AssetManager getAssets() {
                return manager;
            }
        };
        File dir = new File(context.getFilesDir(), "plugin");
        dir.mkdirs();
        // An empty cart_10.apk is already installed before the first run.
        new FileOutputStream(new File(dir, "cart_10.apk")).close();

        PluginLoader.installPlugins(context);
        PluginLoader.installPlugins(context);

        // dir.list order is unspecified, so names are sorted through a TreeSet before comparing.
        assertEquals("[broken_1.apk, cart_3.apk, shop_2.apk]", new TreeSet<>(Arrays.asList(dir.list())).toString());
        TreeSet<String> loaded = new TreeSet<>();
        for (LoadedPlugin plugin : PluginManager.getInstance(context).getAllLoadedPlugins()) {
            loaded.add(new File(plugin.getLocation()).getName());
        }
        assertEquals("[cart_3.apk, shop_2.apk]", loaded.toString());
    }
}

// Stand-in for VirtualAPK's LoadedPlugin (see PluginManager): a plugin the host loaded, by file.
package com.didi.virtualapk.internal;

public class LoadedPlugin {
    private final String location;

    public LoadedPlugin(String location) {
        this.location = location;
    }

    public String getLocation() {
        return location;
    }
}

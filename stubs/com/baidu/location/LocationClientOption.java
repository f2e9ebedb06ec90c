// Stand-in for the Baidu map/location/search SDK (not served by Maven Central; a renderer, a device
// and a server that cannot run on the JVM).
package com.baidu.location;

public class LocationClientOption {
    /**
     * Only one mode here; the SDK also has Battery_Saving and Device_Sensors.
     */
    public enum LocationMode { Hight_Accuracy }

    LocationMode mode;
    String coorType;
    boolean needAddress, needDeviceDirect, openGps, needPoiList;

    public void setLocationMode(LocationMode mode) { this.mode = mode; }

    public void setCoorType(String coorType) { this.coorType = coorType; }

    public void setIsNeedAddress(boolean need) { this.needAddress = need; }

    public void setNeedDeviceDirect(boolean need) { this.needDeviceDirect = need; }

    public void setOpenGps(boolean open) { this.openGps = open; }

    public void setIsNeedLocationPoiList(boolean need) { this.needPoiList = need; }
}

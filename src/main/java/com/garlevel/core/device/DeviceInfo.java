/*
 * Reads the device and app fields a request carries, each from AppContextHolder's context at call
 * time. Every string getter turns null into "". The getters wrapped in try return "" when a
 * service is missing or a permission is denied. getAppId, getAppName, getScreen, getMachineId and
 * getNetType have no try, so they throw if the holder's context is null.
 */
package com.garlevel.core.device;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.location.Location;
import android.location.LocationManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.telephony.gsm.GsmCellLocation;
import android.util.DisplayMetrics;

import com.garlevel.crypto.AppContextHolder;

/**
 * Device fields sent with each request, read from the holder's application context. A field the
 * device does not give (or the app may not read) is "".
 */
@SuppressLint({"MissingPermission", "HardwareIds"})
public class DeviceInfo {
    // The single instance keeps no state, so every getter reads live values.
    private static final DeviceInfo INSTANCE = new DeviceInfo();

    public static DeviceInfo getInstance() {
        return INSTANCE;
    }

    // Looked up on every call, so a context set after the first use is still picked up.
    private Context context() {
        return AppContextHolder.getInstance().getContext();
    }

    private TelephonyManager telephony() {
        return (TelephonyManager) context().getSystemService(Context.TELEPHONY_SERVICE);
    }

    private static String text(String value) {
        return value == null ? "" : value;
    }

    public String getImei() {
        try {
            // Reading the device id needs READ_PHONE_STATE. Without it, a SecurityException, which
            // is a RuntimeException, is caught and "" is returned.
            return text(telephony().getDeviceId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public String getImsi() {
        try {
            return text(telephony().getSubscriberId());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public String getMac() {
        try {
            WifiManager wifi = (WifiManager) context().getSystemService(Context.WIFI_SERVICE);
            // A null WifiManager or null connection info throws NullPointerException, which is
            // caught here.
            return text(wifi.getConnectionInfo().getMacAddress());
        } catch (RuntimeException e) {
            return "";
        }
    }

    public String getAppVersion() {
        try {
            // Catches Exception rather than RuntimeException because getPackageInfo declares the
            // checked NameNotFoundException.
            PackageInfo info = context().getPackageManager().getPackageInfo(context().getPackageName(), 0);
            return text(info.versionName);
        } catch (Exception e) {
            return "";
        }
    }

    private Location lastLocation() {
        try {
            LocationManager lm = (LocationManager) context().getSystemService(Context.LOCATION_SERVICE);
            // GPS is asked first, and the network provider only when GPS has no last fix. A
            // missing permission or null manager gives null.
            Location location = lm.getLastKnownLocation(LocationManager.GPS_PROVIDER);
            return location != null ? location : lm.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
        } catch (RuntimeException e) {
            return null;
        }
    }

    public String getLatitude() {
        // Latitude and longitude each call lastLocation separately, so the pair may come from two
        // different fixes.
        Location location = lastLocation();
        return location == null ? "" : String.valueOf(location.getLatitude());
    }

    public String getLongitude() {
        Location location = lastLocation();
        return location == null ? "" : String.valueOf(location.getLongitude());
    }

    /** Cell of the serving station as "lac,cid" on a GSM network. */
    public String getStationInfo() {
        try {
            // A non-GSM or null cell location gives "". For example, lac 12 and cid 345 give
            // "12,345".
            Object cell = telephony().getCellLocation();
            if (cell instanceof GsmCellLocation) {
                return ((GsmCellLocation) cell).getLac() + "," + ((GsmCellLocation) cell).getCid();
            }
        } catch (RuntimeException e) {
            // no permission
        }
        return "";
    }

    public String getAppId() {
        return context().getPackageName();
    }

    public String getAppName() {
        return text(String.valueOf(context().getApplicationInfo().loadLabel(context().getPackageManager())));
    }

    public String getScreen() {
        // Width then height in pixels, for example "1080*1920", as the display metrics report them
        // at call time.
        DisplayMetrics dm = context().getResources().getDisplayMetrics();
        return dm.widthPixels + "*" + dm.heightPixels;
    }

    public String getManufacturer() {
        return text(Build.MANUFACTURER);
    }

    public String getOsModel() {
        return text(Build.MODEL);
    }

    public int getOsSdk() {
        // The platform API level as a number, not text.
        return Build.VERSION.SDK_INT;
    }

    public String getOsRelease() {
        return text(Build.VERSION.RELEASE);
    }

    public String getNetWork() {
        try {
            return text(telephony().getNetworkOperatorName());
        } catch (RuntimeException e) {
            return "";
        }
    }

    /** Type of the active network (ConnectivityManager.TYPE_*), -1 when none. */
    public int getNetType() {
        // Nothing here is caught, so a denied ACCESS_NETWORK_STATE surfaces as an exception to the
        // caller.
        ConnectivityManager cm = (ConnectivityManager) context().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
        return info == null ? -1 : info.getType();
    }

    public String getMachineId() {
        // The Settings.Secure ANDROID_ID value, or "" when the resolver returns null.
        return text(Settings.Secure.getString(context().getContentResolver(), Settings.Secure.ANDROID_ID));
    }
}

/*
 * Hands navigation to an installed map app. navigate checks the installed packages in a fixed
 * order and builds a deep-link Intent for the first app found, or posts a toast when none is
 * installed. The Baidu link uses the given coordinates as they are, while the other two links pass
 * them through convertCoordinate first.
 */
package com.brabevio.map;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.Uri;
import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.util.List;
import java.util.Locale;

public class MapNavigator {


    /**
     * 百度地图经纬度坐标系地址
     *
     * @param latitude
     * @param longitude
     */
    public void navigateBaiduMap(Context context, String name, double latitude, double longitude) {
        // The coordinates go into the origin parameter unconverted, and the destination is given
        // only by name.
        double[] coord = new double[]{latitude, longitude};
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("baidumap://map/direction?origin="
                + coord[0] + "," + coord[1] + "&destination=" + name + "&mode=driving"));
        context.startActivity(intent);
    }

    /**
     * qq地图url
     *
     * @param latitude
     * @param longitude
     */
    public void navigateQQMap(Context context, String name, double latitude, double longitude) {

        // The route goes to the converted coordinates, with the name as the destination label and
        // an empty start.
        double[] coord = convertCoordinate(latitude, longitude);
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("qqmap://map/routeplan?type=drive&from=&fromcoord=&to=" +
                name + "&tocoord=" + coord[0] + "," + coord[1] + "&policy=0&referer=appName"));
        context.startActivity(intent);
    }

    /**
     * 高德地图url
     *
     * @param latitude
     * @param longitude
     */
    public void navigateAmap(Context context, String name, double latitude, double longitude) {
        double[] coord = convertCoordinate(latitude, longitude);
        String baseUrl = "amapuri://route/plan/?dlat=" + coord[0] + "&dlon=" + coord[1] + "&dname=" + name + "&dev=0&t=0";
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(baseUrl));
        // Restricting the Intent to this package means startActivity throws
        // ActivityNotFoundException if the app is absent; navigate checks for it first.
        intent.setPackage("com.autonavi.minimap");
        context.startActivity(intent);
    }

    /**
     * Converts through the Baidu SDK CoordinateConverter with BD09LL as the source type and
     * returns {latitude, longitude}.
     */
    private double[] convertCoordinate(double latitude, double longitude) {
        CoordinateConverter converter = new CoordinateConverter();
        converter.from(CoordinateConverter.CoordType.BD09LL);
        converter.coord(new LatLng(latitude, longitude));
        LatLng point = converter.convert();
        return new double[]{point.latitude, point.longitude};
    }

    /**
     * 查看用户是否安装了指定的应用
     *
     * @param context
     * @param packagename
     * @return
     */
    public boolean isAppInstalled(Context context, String packagename) {
        // Flag 0 lists every installed package without extra detail; navigate may call this up to
        // three times.
        List<PackageInfo> packages = context.getPackageManager().getInstalledPackages(0);
        if (packages != null) {
            for (int i = 0; i < packages.size(); i++) {
                PackageInfo packageInfo = packages.get(i);
                // Installed names are lower-cased with Locale.ENGLISH but the argument is not, so
                // packagename must be lower case to match.
                if (packageInfo.packageName.toLowerCase(Locale.ENGLISH).equals(packagename)) {
                    return true;
                }
            }
            return false;
        } else {
            return false;
        }
    }


    /**
     * 导航
     *
     * @param context   封装 Context
     * @param name         目的地名称
     * @param latitude 坐标
     * @param longitude 坐标
     */
    public void navigate(Context context, String name, double latitude, double longitude) {
        // The order sets preference: com.baidu.baidumap first, then com.autonavi.minimap, then
        // com.tencent.map.
        if (isAppInstalled(context, "com.baidu.baidumap")) {//百度地图
            navigateBaiduMap(context, name, latitude, longitude);
        } else if (isAppInstalled(context, "com.autonavi.minimap")) {//高德地图
            navigateAmap(context, name, latitude, longitude);
        } else if (isAppInstalled(context, "com.tencent.map")) {//腾讯地图
            navigateQQMap(context, name, latitude, longitude);
        } else {
            // The toast is posted to the main looper, so navigate works when called from any
            // thread.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(context, "未检测到已安装的地图应用", Toast.LENGTH_SHORT).show();
                }
            });
        }
    }


}

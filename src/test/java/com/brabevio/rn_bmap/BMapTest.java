/*
 * Drives the BMap native module and the BMapView view manager under Robolectric through a
 * JsCallDriver, the same way JS calls would reach them, then checks the promise results and events
 * that the host records. MapApp registers BMapPackage with its ReactNativeHost, so the driver, the
 * built MapActivity and the view manager all share one ReactInstanceManager and its growing list
 * of calls sent to JS. Permission tests answer or cancel the activity's pending permission dialog
 * through its shadow. The location test steers the fix through a system property that clearFix
 * removes after each test. Map view tests poll the recorded onMapBoundChanged events for the map
 * centre.
 */
package com.brabevio.rn_bmap;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Looper;

import com.baidu.mapapi.map.MapView;
import com.facebook.react.ReactActivity;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.devsupport.JsCallDriver;
import com.facebook.react.uimanager.ThemedReactContext;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** The BMap module and BMapView driven as JS would, through the host that BMapPackage is registered with. */
@RunWith(RobolectricTestRunner.class)
@Config(application = BMapTest.MapApp.class)
public class BMapTest {
    /**
     * Permissions granted through the application shadow, so that later status checks and requests
     * find them already held.
     */
    private static final String FINE = Manifest.permission.ACCESS_FINE_LOCATION;
    private static final String PHONE = Manifest.permission.READ_PHONE_STATE;

    private final ReactInstanceManager host = ((ReactApplication) RuntimeEnvironment.getApplication())
            .getReactNativeHost().getReactInstanceManager();

    /** Runs the calls as JS would and returns every promise result of the module so far. */
    private List<String> js(String... calls) {
        // The driver's own printout is discarded, because the results are read back from the
        // host's call list below.
        JsCallDriver driver = new JsCallDriver(host, new PrintStream(new ByteArrayOutputStream()));
        // The driver is given 300 ms after the calls, so promises that settle a little later are
        // already recorded when the list is read.
        driver.waitMillis = 300;
        try {
            // One call per line, in the same form as the call file in ReactHostTest.
            driver.run(new StringReader(String.join("\n", calls)));
        } catch (java.io.IOException e) {
            // A StringReader does not fail in practice; wrapping the exception keeps throws
            // clauses off the tests.
            throw new AssertionError(e);
        }
        List<String> results = new ArrayList<>();
        // A copy is iterated, so calls recorded while the loop runs cannot disturb it.
        for (String line : new ArrayList<>(host.getJSCalls())) {
            // Only BMap results are kept, and they are kept for the whole test, not only for this
            // run. In the first test, for example, the final list has nine entries, and only the
            // last two come from the run inside the assertion.
            if (line.startsWith("BMap.")) results.add(line);
        }
        return results;
    }

    @After
    public void clearFix() {
        // The property is JVM-wide and would otherwise carry a fix or an error into later tests.
        System.clearProperty("baidu.location.fix");
    }

    @Test
    public void authorizationChecksAndRequestsFollowThePermissionResults() {
        js("BMap.checkDeviceLocationAuthorizationStatus");  // no activity yet: answered on resume
        // setup() takes the activity through create, start and resume, which settles the check
        // made above; its -1 is the first entry of the final list.
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The request opens the system permission dialog as an activity started for a result,
        // which answer() picks up.
        js("BMap.requestDeviceLocationAuthorization");
        answer(activity, PackageManager.PERMISSION_DENIED);
        // After a denial the check reads 0, while before any request it read -1 and after a grant
        // it reads 1. This second request is still open until the answer two lines down.
        js("BMap.checkDeviceLocationAuthorizationStatus", "BMap.requestDeviceLocationAuthorization");
        // The grant comes before the GRANTED answer, so the next status check reads 1.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(FINE);
        answer(activity, PackageManager.PERMISSION_GRANTED);
        // The phone check reads -1 even though location is granted, because each permission is
        // tracked on its own.
        js("BMap.checkDeviceLocationAuthorizationStatus", "BMap.checkDevicePhoneStateAuthorizationStatus",
                "BMap.requestDevicePhoneStateAuthorization");
        answer(activity, PackageManager.PERMISSION_DENIED);
        // Granted without any dialog, so the final phone check reads 1 and the last request
        // resolves true.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(PHONE);
        assertEquals(Arrays.asList(
                "BMap.checkDeviceLocationAuthorizationStatus resolve -1",
                "BMap.requestDeviceLocationAuthorization resolve false",
                "BMap.checkDeviceLocationAuthorizationStatus resolve 0",
                "BMap.requestDeviceLocationAuthorization resolve true",
                "BMap.checkDeviceLocationAuthorizationStatus resolve 1",
                "BMap.checkDevicePhoneStateAuthorizationStatus resolve -1",
                "BMap.requestDevicePhoneStateAuthorization resolve false",
                "BMap.checkDevicePhoneStateAuthorizationStatus resolve 1",
                "BMap.requestDevicePhoneStateAuthorization resolve true"),
                js("BMap.checkDevicePhoneStateAuthorizationStatus", "BMap.requestDevicePhoneStateAuthorization"));
    }

    @Test
    public void parkedChecksAllSettleOnResumeAndRequestsAnswerOnce() {
        // Both checks are parked until an activity exists, and both resolve -1 once setup resumes
        // it.
        js("BMap.checkDeviceLocationAuthorizationStatus", "BMap.checkDevicePhoneStateAuthorizationStatus");
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        js("BMap.requestDeviceLocationAuthorization");
        // A cancelled dialog resolves the request false; each request is answered once, by its own
        // cancel.
        cancel(activity);
        js("BMap.requestDevicePhoneStateAuthorization");
        cancel(activity);
        // Both permissions are held from here on, so the two requests below resolve true without
        // opening a dialog.
        shadowOf((Application) RuntimeEnvironment.getApplication()).grantPermissions(FINE, PHONE);
        assertEquals(Arrays.asList(
                "BMap.checkDeviceLocationAuthorizationStatus resolve -1",
                "BMap.checkDevicePhoneStateAuthorizationStatus resolve -1",
                "BMap.requestDeviceLocationAuthorization resolve false",
                "BMap.requestDevicePhoneStateAuthorization resolve false",
                "BMap.requestDeviceLocationAuthorization resolve true",
                "BMap.requestDevicePhoneStateAuthorization resolve true"),
                js("BMap.requestDeviceLocationAuthorization", "BMap.requestDevicePhoneStateAuthorization"));
        assertNull(shadowOf(activity).getNextStartedActivityForResult());  // no dialog once granted
    }

    /** The permission request is interrupted: the system hands back no names and no results. */
    private static void cancel(Activity activity) {
        // Consumes the pending started-for-result entry, which must exist, otherwise reading
        // intent throws.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        // RESULT_CANCELED with null data, so neither names nor results reach the activity.
        shadowOf(activity).receiveResult(request, Activity.RESULT_CANCELED, null);
    }

    /** The user answers the activity's pending permission request, as the system hands it back. */
    private static void answer(Activity activity, int result) {
        // Echoes back the permission names that the request intent carried, paired with a single
        // result, so it fits requests that ask for one permission.
        Intent request = shadowOf(activity).getNextStartedActivityForResult().intent;
        String names = "android.content.pm.extra.REQUEST_PERMISSIONS_NAMES";
        shadowOf(activity).receiveResult(request, Activity.RESULT_OK, new Intent()
                .putExtra(names, request.getStringArrayExtra(names))
                .putExtra("android.content.pm.extra.REQUEST_PERMISSIONS_RESULTS", new int[]{result}));
    }

    @Test
    public void requestLocationAnswersTheDeviceFixAndRejectsOnServerError() {
        // A "latitude,longitude" fix; the first request resolves with it as gps, together with the
        // address details.
        System.setProperty("baidu.location.fix", "23.1125,113.3307");
        js("BMap.requestLocation");
        // Set before the second requestLocation, which runs inside the assertion and rejects; the
        // first result is already recorded.
        System.setProperty("baidu.location.fix", "server-error");
        assertEquals(Arrays.asList("BMap.requestLocation resolve {\"gps\":{\"latitude\":23.1125,"
                + "\"longitude\":113.3307},\"addressDetail\":{\"province\":\"广东省\",\"city\":\"广州市\",\"region\":"
                + "\"海珠区\",\"town\":\"阅江西路\",\"cityCode\":\"440105\",\"poiList\":[\"广州塔\"]}}",
                "BMap.requestLocation reject \"定位失败\""), js("BMap.requestLocation"));
    }

    @Test
    public void poiSearchesFilterByCityBoundsAndRadiusAndPage() {
        // Arguments are city, keyword, page size and page index. "广州" and "广州市" match the same
        // city, so size 1 with page 1 gives the second of the two size-10 matches. An unknown
        // keyword resolves an empty list, and a null city rejects. The nearby search with size 2
        // gives two matches on page 0 and the third on page 1.
        List<String> r = js("BMap.searchCityPOI \"广州\" \"酒家\" 10 0",
                "BMap.searchCityPOI \"广州市\" \"酒家\" 1 1",
                "BMap.searchCityPOI \"广州\" \"火锅\" 10 0",
                "BMap.searchCityPOI null \"酒家\" 10 0",
                "BMap.searchBoundPOI {\"northeast\":{\"latitude\":23.11,\"longitude\":113.34},"
                        + "\"southwest\":{\"latitude\":23.14,\"longitude\":113.32},\"keyword\":\"广场\"} 10 0",
                "BMap.searchNearbyPOI {\"latitude\":23.1226,\"longitude\":113.2496,\"keyword\":\"景点\"} 2 0",
                "BMap.searchNearbyPOI {\"latitude\":23.1226,\"longitude\":113.2496,\"keyword\":\"景点\"} 2 1");
        assertEquals("[陶陶居(第十甫路店), 广州酒家(文昌路店)]", names(r.get(0)));
        assertEquals("[广州酒家(文昌路店)]", names(r.get(1)));
        assertEquals("BMap.searchCityPOI resolve []", r.get(2));
        assertEquals("BMap.searchCityPOI reject \"查询失败\"", r.get(3));
        assertEquals("[花城广场, 正佳广场]", names(r.get(4)));
        // The first nearby match carries its distance as a string.
        assertTrue(r.get(5), r.get(5).contains("\"distance\":\"1027\""));
        assertEquals("[陈家祠, 花城广场]", names(r.get(5)));
        assertEquals("[广州塔]", names(r.get(6)));
    }

    private static String names(String result) {
        List<String> names = new ArrayList<>();
        // Collects every "name" value in order, so the assertions check the order of the matches
        // as well as which ones appear.
        for (Matcher m = Pattern.compile("\"name\":\"([^\"]+)\"").matcher(result); m.find(); ) names.add(m.group(1));
        return names.toString();
    }

    @Test
    public void startMapAppOpensTheFirstInstalledMapAppElseToasts() {
        // The activity supplies the package manager whose shadow installs the apps, and it records
        // the intents started.
        MapActivity activity = Robolectric.buildActivity(MapActivity.class).setup().get();
        // The coordinates are given longitude first, while the last URL below sends latitude
        // first.
        String call = "BMap.startMapApp \"广州塔\" 113.3307 23.1125";
        js(call);
        // With none of the three packages installed, a toast is shown and no activity is started.
        assertEquals("未检测到已安装的地图应用", ShadowToast.getTextOfLatestToast());
        List<Intent> opened = new ArrayList<>();
        // Each package is added on top of the earlier ones, and each round opens the newest one.
        // So com.baidu.BaiduMap wins over com.autonavi.minimap, which wins over com.tencent.map.
        for (String app : new String[]{"com.tencent.map", "com.autonavi.minimap", "com.baidu.BaiduMap"}) {
            PackageInfo info = new PackageInfo();
            info.packageName = app;
            shadowOf(activity.getPackageManager()).installPackage(info);
            js(call);
            opened.add(shadowOf(activity).getNextStartedActivity());
        }
        String qq = opened.get(0).getDataString();
        Intent amap = opened.get(1);
        String baidu = opened.get(2).getDataString();
        // Tencent Map and Amap get GCJ-02, converted from the BD-09 given
        assertTrue(qq, qq.matches(".*tocoord=23\\.106\\d*,113\\.324\\d*&.*"));
        assertEquals("com.autonavi.minimap", amap.getPackage());
        assertTrue(amap.getDataString(), amap.getDataString().matches(".*dlat=23\\.106\\d*&dlon=113\\.324\\d*&.*"));
        // This URL carries the coordinates unconverted, unlike the first two, which land near
        // 23.106,113.324.
        assertEquals("baidumap://map/direction?origin=23.1125,113.3307&destination=广州塔&mode=driving", baidu);
    }

    @Test
    public void mapViewMovesToCityAndLatLngAndSendsItsBounds() throws Exception {
        // Setting the city prop creates the view, with zoom 18 and my-location enabled.
        js("BMapView.city \"广州\"");
        MapView view = (MapView) host.getCurrentReactContext().getView("BMapView");
        assertEquals(18f, view.getMap().getMapStatus().zoom, 0f);
        assertTrue(view.getMap().isMyLocationEnabled());
        List<double[]> centres = waitForCentres(2);  // the first status, then the city
        // The centre of the named city, which reached JS as the second bounds event.
        assertEquals(23.135, centres.get(1)[0], 1e-4);
        assertEquals(113.271, centres.get(1)[1], 1e-4);
        // The latlng prop is "latitude-longitude" split on the hyphen, so "23.1-113.3" gives 23.1,
        // 113.3.
        js("BMapView.latlng \"23.1-113.3\"");
        centres = waitForCentres(3);
        assertEquals(23.1, centres.get(2)[0], 1e-4);
        assertEquals(113.3, centres.get(2)[1], 1e-4);
        // Malformed pairs and an unknown city move nothing: the wait for a fourth centre times out
        // after a second with three, and the target stays at 23.1.
        js("BMapView.latlng \"bad\"", "BMapView.latlng \"23.1-x\"", "BMapView.city \"nowhere\"");
        assertEquals(3, waitForCentres(4).size());
        assertEquals(23.1, view.getMap().getMapStatus().target.latitude, 0);
    }

    @Test
    public void droppingTheOlderOfTwoMapViewsLeavesTheNewerWorking() throws Exception {
        // An empty run goes through the driver once, so a current React context exists before the
        // view manager is fetched from it.
        js();
        ReactApplicationContext context = (ReactApplicationContext) host.getCurrentReactContext();
        BMapViewManager manager = (BMapViewManager) context.getViewManager("BMapView");
        MapView older = manager.createView(new ThemedReactContext(context, context));
        MapView newer = manager.createView(new ThemedReactContext(context, context));
        // Dropping one view must leave the other's map usable, which the move below checks.
        manager.onDropViewInstance(older);
        manager.setCurrentLatLng(newer, "23.1-113.3");
        // The move lands asynchronously, so the loop polls for up to a second.
        for (long end = System.currentTimeMillis() + 1000; newer.getMap().getMapStatus().target.latitude != 23.1
                && System.currentTimeMillis() < end; ) Thread.sleep(20);
        assertEquals(23.1, newer.getMap().getMapStatus().target.latitude, 0);
        // The newer view is dropped as well, so no map is left open after the test.
        manager.onDropViewInstance(newer);
    }

    /** Centres of the onMapBoundChanged events sent, waiting up to a second for the count given. */
    private List<double[]> waitForCentres(int count) throws InterruptedException {
        // Matches the bounds event sent to JS and captures the latitude and longitude of its
        // centre; the number groups allow a sign and an exponent.
        Pattern centre = Pattern.compile("onMapBoundChanged\",\\{\"northeast\":\\{.*\\},\"southwest\":\\{.*\\},"
                + "\"center\":\\{\"latitude\":([-\\d.E]+),\"longitude\":([-\\d.E]+)\\}\\}]");
        List<double[]> found = new ArrayList<>();
        // Each pass sleeps, runs the work posted to the main looper, then rescans the whole list.
        // The loop ends when at least count centres are found or after a second, whichever comes
        // first, and the list is returned either way.
        for (long end = System.currentTimeMillis() + 1000; found.size() < count && System.currentTimeMillis() < end; ) {
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
            found.clear();
            for (String line : new ArrayList<>(host.getJSCalls())) {
                Matcher m = centre.matcher(line);
                if (m.find()) found.add(new double[]{Double.parseDouble(m.group(1)), Double.parseDouble(m.group(2))});
            }
        }
        return found;
    }

    /**
     * A plain ReactActivity that serves as the current activity for permission dialogs, map-app
     * intents and toasts.
     */
    public static class MapActivity extends ReactActivity {
    }

    /**
     * Developer support is off and BMapPackage is the only added package, so the host works
     * without a dev server.
     */
    public static class MapApp extends Application implements ReactApplication {
        private final ReactNativeHost host = new ReactNativeHost(this) {
            @Override
            public boolean getUseDeveloperSupport() {
                return false;
            }

            @Override
            protected List<ReactPackage> getPackages() {
                return Collections.singletonList(new BMapPackage());
            }
        };

        @Override
        public ReactNativeHost getReactNativeHost() {
            return host;
        }
    }
}

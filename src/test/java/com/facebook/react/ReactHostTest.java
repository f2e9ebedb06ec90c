/*
 * Checks JsCallDriver and the React host classes against a small ProbePackage, which has a Probe
 * module and a ProbeView view manager. The first test runs the driver's main on a file of calls
 * and checks the lines it prints for each kind of answer: resolve, reject, device event, view
 * event, blob read, argument error and reload. The second builds a ProbeActivity under ProbeApp
 * and checks that the app is started and unmounted on its root tag. It also checks that activity
 * results, permission answers and lifecycle changes reach the module's listeners in order.
 */
package com.facebook.react;

import android.Manifest;
import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.view.ViewGroup;
import android.widget.TextView;

import com.facebook.react.bridge.ActivityEventListener;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.LifecycleEventListener;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.devsupport.JsCallDriver;
import com.facebook.react.modules.blob.BlobModule;
import com.facebook.react.modules.core.DeviceEventManagerModule;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.react.uimanager.SimpleViewManager;
import com.facebook.react.uimanager.ThemedReactContext;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;
import com.facebook.react.uimanager.events.RCTEventEmitter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/**
 * ProbeApp is only needed by the activity test; the driver test names its packages to main.
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = ReactHostTest.ProbeApp.class)
public class ReactHostTest {

    @Test
    public void driverCallsModulesAndViewPropsAndPrintsWhatReachesJs() throws Exception {
        // main reads the calls from a file, so they are written to a temporary one.
        File calls = File.createTempFile("calls", ".txt");
        // Each line names a module or view, then a method or prop, followed by JSON-style
        // arguments; reload is a driver command.
        Files.writeString(calls.toPath(), String.join("\n",
                "Probe.echo \"a\" 2 {\"x\": 1.5} [1, 2]",
                "Probe.fail",
                "Probe.emit \"hello\"",
                "ProbeView.label \"hi\"",
                "BlobModule.createFromParts [{\"type\":\"string\",\"data\":\"ab\"},{\"type\":\"string\",\"data\":\"c\"}] \"b1\"",
                "Probe.readBlob \"b1\"",
                "Probe.echo \"too few\"",
                "reload"));
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        PrintStream stdout = System.out;
        // main prints what reaches JS to System.out, so output is captured there and restored in
        // finally even if main throws.
        System.setOut(new PrintStream(bytes, true));
        try {
            JsCallDriver.main(new String[]{calls.getPath(), MainReactPackage.class.getName(), ProbePackage.class.getName()});
        } finally {
            System.setOut(stdout);
        }
        String out = bytes.toString();
        // The four arguments map in order onto echo's parameters: "a" and 2 are copied, 1.5 is
        // read from the map, and the array [1, 2] gives size 2.
        assertTrue(out, out.contains("Probe.echo resolve {\"s\":\"a\",\"n\":2,\"x\":1.5,\"size\":2}"));
        // The rejecting exception's message reaches JS as the reject value.
        assertTrue(out, out.contains("Probe.fail reject \"nope\""));
        assertTrue(out, out.contains("RCTDeviceEventEmitter.emit [\"hello\",{\"from\":\"probe\"}]"));
        // The view event has its own line and starts with the view's numeric tag.
        assertTrue(out, out.matches("(?s).*\nRCTEventEmitter.receiveEvent \\[\\d+,\"onLabel\",\\{\"text\":\"hi\"\\}\\]\n.*"));
        // The parts "ab" and "c" were stored under id "b1" and read back whole, even though
        // readBlob resolves from another thread.
        assertTrue(out, out.contains("Probe.readBlob resolve \"abc\""));
        // The call supplies one argument where echo needs four, so the driver reports an error
        // instead of a resolve or reject.
        assertTrue(out, out.contains("Probe.echo error java.lang.IllegalArgumentException: Probe.echo takes more arguments"));
        // reload: the view is dropped and the bundle loaded again into a new context
        assertTrue(out, out.endsWith("> reload\ndropped hi\nloadScript [\"assets://index.android.bundle\"]\n"));
    }

    @Test
    public void activityLoadsAppAndPassesLifecycleResultsAndPermissions() throws Exception {
        // setup() runs the activity through resume, which loads the app into its root view.
        ActivityController<ProbeActivity> controller = Robolectric.buildActivity(ProbeActivity.class).setup();
        ProbeActivity activity = controller.get();
        ReactInstanceManager host = ((ReactApplication) activity.getApplication()).getReactNativeHost().getReactInstanceManager();
        // The root view is the first child of the content frame.
        ReactRootView root = (ReactRootView) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0);
        int tag = root.getRootViewTag();
        // The app named by getMainComponentName is started on this root tag with null initial
        // props.
        assertTrue(host.getJSCalls().toString(), host.getJSCalls().contains("AppRegistry.runApplication [\"probe\",{\"rootTag\":" + tag + ",\"initialProps\":null}]"));
        ProbeModule module = host.getCurrentReactContext().getNativeModule(ProbeModule.class);

        // Forwarded to the module as "result 7 -1", because RESULT_OK is -1.
        activity.onActivityResult(7, Activity.RESULT_OK, null);
        JsCallDriver driver = new JsCallDriver(host, new PrintStream(new ByteArrayOutputStream()));
        // No wait is needed, because the permission answer below is delivered synchronously after
        // run returns.
        driver.waitMillis = 0;
        driver.run(new StringReader("Probe.askCamera"));
        // The answer is routed to the listener that askCamera passed with request code 9.
        activity.onRequestPermissionsResult(9, new String[]{Manifest.permission.CAMERA},
                new int[]{PackageManager.PERMISSION_GRANTED});
        // Only pause and destroy are recorded, because the module has no stop callback.
        controller.pause().stop().destroy();

        assertTrue(host.getJSCalls().contains("Probe.askCamera resolve true"));
        // No "intent" entry appears, because no new intent was delivered.
        assertEquals(Arrays.asList("resume", "result 7 -1", "pause", "destroy"), module.seen);
        // Destroying the activity unmounts the app from the same root tag.
        assertTrue(host.getJSCalls().contains("AppRegistry.unmountApplicationComponentAtRootTag [" + tag + "]"));
    }

    public static class ProbeApp extends Application implements ReactApplication {
        /**
         * Developer support is off and ProbePackage is the only package added here.
         */
        private final ReactNativeHost host = new ReactNativeHost(this) {
            @Override
            public boolean getUseDeveloperSupport() {
                return false;
            }

            @Override
            protected List<ReactPackage> getPackages() {
                return Collections.singletonList(new ProbePackage());
            }
        };

        @Override
        public ReactNativeHost getReactNativeHost() {
            return host;
        }
    }

    public static class ProbeActivity extends ReactActivity {
        @Override
        protected String getMainComponentName() {
            // The component name sent to AppRegistry.runApplication.
            return "probe";
        }
    }

    public static class ProbePackage implements ReactPackage {
        @Override
        public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
            return Collections.singletonList(new ProbeModule(reactContext));
        }

        @Override
        public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
            return Collections.singletonList(new ProbeViewManager());
        }
    }

    /**
     * Registers itself with the context in its constructor, so lifecycle and activity events from
     * then on are recorded in seen, in order.
     */
    static class ProbeModule extends ReactContextBaseJavaModule implements LifecycleEventListener, ActivityEventListener {
        final List<String> seen = new ArrayList<>();

        ProbeModule(ReactApplicationContext context) {
            super(context);
            context.addLifecycleEventListener(this);
            context.addActivityEventListener(this);
        }

        @Override
        public String getName() {
            return "Probe";
        }

        @ReactMethod
        public void echo(String s, int n, ReadableMap map, ReadableArray array, Promise promise) {
            WritableMap result = Arguments.createMap();
            result.putString("s", s);
            result.putInt("n", n);
            result.putDouble("x", map.getDouble("x"));
            result.putInt("size", array.size());
            promise.resolve(result);
        }

        @ReactMethod
        public void fail(Promise promise) {
            promise.reject(new Exception("nope"));
        }

        @ReactMethod
        public void emit(String name) {
            WritableMap data = Arguments.createMap();
            data.putString("from", "probe");
            // The event name is sent first, followed by the map, as the first test expects.
            getReactApplicationContext().getJSModule(DeviceEventManagerModule.RCTDeviceEventEmitter.class).emit(name, data);
        }

        @ReactMethod
        public void readBlob(String blobId, Promise promise) {
            BlobModule blobs = getReactApplicationContext().getNativeModule(BlobModule.class);
            // Offset 0 and length -1 read the whole blob; the promise is resolved from a new
            // thread.
            new Thread(() -> promise.resolve(new String(blobs.resolve(blobId, 0, -1)))).start();
        }

        @ReactMethod
        public void askCamera(Promise promise) {
            ((ReactActivity) getCurrentActivity()).requestPermissions(new String[]{Manifest.permission.CAMERA}, 9,
                    (code, permissions, results) -> {
                        promise.resolve(code == 9 && results[0] == PackageManager.PERMISSION_GRANTED);
                        return true;
                    });
        }

        /**
         * Each callback appends a fixed tag, so the test can compare the whole order of events.
         */
        @Override public void onHostResume() { seen.add("resume"); }
        @Override public void onHostPause() { seen.add("pause"); }
        @Override public void onHostDestroy() { seen.add("destroy"); }
        @Override public void onNewIntent(Intent intent) { seen.add("intent"); }

        @Override
        public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
            seen.add("result " + requestCode + " " + resultCode);
        }
    }

    static class ProbeViewManager extends SimpleViewManager<TextView> {
        @Override
        public String getName() {
            return "ProbeView";
        }

        @Override
        protected TextView createViewInstance(ThemedReactContext context) {
            return new TextView(context);
        }

        @ReactProp(name = "label")
        public void setLabel(TextView view, String label) {
            view.setText(label);
            WritableMap event = Arguments.createMap();
            event.putString("text", label);
            ((ReactContext) view.getContext()).getJSModule(RCTEventEmitter.class).receiveEvent(view.getId(), "onLabel", event);
        }

        @Override
        public void onDropViewInstance(TextView view) {
            // Printed on drop, so a reload shows which views were released.
            System.out.println("dropped " + view.getText());
        }
    }
}

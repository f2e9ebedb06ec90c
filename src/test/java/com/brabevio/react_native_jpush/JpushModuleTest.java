/*
 * Each test instance gets its own host holding only JPushPackage and a driver whose output is
 * discarded; results are read back from JPushInterface. The push test runs the module's calls in
 * three batches, checking alias, tags and stopped state after each. It ends by showing that calls
 * made after the host's activity is destroyed change nothing. The emitter test reads its event
 * from the host's recorded JS calls.
 */
package com.brabevio.react_native_jpush;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;

import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.devsupport.JsCallDriver;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.util.Collections;

@RunWith(RobolectricTestRunner.class)
public class JpushModuleTest {
    private final Context app = RuntimeEnvironment.getApplication();
    private final ReactInstanceManager host = new ReactInstanceManager(RuntimeEnvironment.getApplication(),
            Collections.singletonList(new JPushPackage()), null);
    private final JsCallDriver driver = new JsCallDriver(host, new PrintStream(new ByteArrayOutputStream()));

    private void run(String... calls) throws Exception {
        driver.run(new StringReader(String.join("\n", calls)));
    }

    @Test
    public void pushCallsSetAliasTagsAndStoppedState() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // The module needs a current activity for these calls to take effect, as the last batch
        // shows.
        host.onHostResume(activity);
        run("JpushModule.initJpush", "JpushModule.setDebugMode true", "JpushModule.setAlias \"bob\" 1",
                "JpushModule.addTags \"a\" 2", "JpushModule.addTags \"b\" 3", "JpushModule.deleteTags \"a\" 4",
                "JpushModule.stopPush");
        assertTrue(JPushInterface.isInitialized(app) && JPushInterface.isDebugMode());
        assertEquals("bob", JPushInterface.getAlias(app));
        // Adding tags a and b, then deleting a, leaves only b.
        assertEquals(Collections.singleton("b"), JPushInterface.getTags(app));
        assertTrue(JPushInterface.isPushStopped(app));

        // restartPush clears the stopped state and setTag replaces the whole tag set with c.
        run("JpushModule.restartPush", "JpushModule.setTag \"c\" 5");
        assertFalse(JPushInterface.isPushStopped(app));
        assertEquals(Collections.singleton("c"), JPushInterface.getTags(app));
        run("JpushModule.cleanTags 6", "JpushModule.deleteAlias 7");
        assertTrue(JPushInterface.getTags(app).isEmpty());
        assertNull(JPushInterface.getAlias(app));

        // Without an activity, setAlias leaves the alias null and stopPush leaves push running.
        host.onHostDestroy(activity);
        run("JpushModule.setAlias \"eve\" 8", "JpushModule.stopPush");
        assertNull(JPushInterface.getAlias(app));
        assertFalse(JPushInterface.isPushStopped(app));
    }

    @Test
    public void emitterSendsEventToJs() {
        WritableMap data = Arguments.createMap();
        data.putString("msg", "hi");
        // The emitter is built without the host, yet its event lands among the host's JS calls as
        // an RCTDeviceEventEmitter.emit of the name and map.
        new JsEventEmitter().emitEvent("jpushMessage", data);
        assertTrue(host.getJSCalls().toString(),
                host.getJSCalls().contains("RCTDeviceEventEmitter.emit [\"jpushMessage\",{\"msg\":\"hi\"}]"));
    }
}

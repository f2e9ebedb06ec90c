/*
 * Tests CommService, the service behind the application's ServiceBridge. It runs against a stub
 * BackendServer that serves files from stubs/backend/data on a free local port, set as both server
 * and update host. await idles the main looper because update checks, location callbacks, logins
 * and event handlers finish asynchronously. The cases cover the startup update check and its
 * result when the update host is blank, and location forwarding. They also cover releasing the
 * remote service on the preload-end event, login, destroy-time unregistration, dev-tool fragment
 * hosting and the update APIs.
 */
package com.brabevio.newretail.base.plugin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Fragment;
import android.content.Intent;
import android.location.*;
import android.os.Looper;

import com.brabevio.abc.core.event.*;
import com.brabevio.abc.lifecycle.binding.ListenerHost;
import com.brabevio.abc.lifecycle.listener.HostListener;
import com.brabevio.api.ApiResponse;
import com.brabevio.api.update.request.AppUpdateRequest;
import com.brabevio.config.AppConfig;
import com.brabevio.demo.base.ServiceBridge;
import com.brabevio.demo.base.app.FragmentContainerActivity;
import com.brabevio.demo.base.location.LocationCallback;
import com.brabevio.demo.base.remote.RemoteService;
import com.brabevio.demo.devsupport.DevHelper;
import com.brabevio.newretail.base.app.BaseApplication;
import com.brabevio.newretail.base.event.EventCodes;
import com.brabevio.newretail.base.feature.location.FeatureData;
import com.brabevio.newretail.base.status.AppStatusReporter;
import com.brabevio.newretail.base.status.store.AccountStore;
import com.brabevio.update.*;

import backend.BackendServer;

import java.io.File;
import java.net.InetSocketAddress;
import java.util.*;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.function.BooleanSupplier;

import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowApplication;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class CommServiceTest {
    private final BackendServer backend = new BackendServer(new File("stubs/backend/data"));
    private final List<Object> got = new ArrayList<>();
    /**
     * A no-op host: bind needs one, but these tests never drive its lifecycle.
     */
    private final ListenerHost host = new ListenerHost() {
        public void addListener(HostListener listener) { }

        public void removeListener(HostListener listener) { }
    };

    /**
     * Posted as the preload-end event; only its id reaches the bus's handlers.
     */
    private static final Event PRELOAD_END = new Event() {
        public int getEventId() {
            return 8196;
        }
    };

    @Before
    public void setUp() throws Exception {
        backend.start(new InetSocketAddress("127.0.0.1", 0));
        String url = "http://127.0.0.1:" + backend.getPort();
        AppConfig.update("ServerHost=" + url + "\nCheckUpdateHost=" + url + "\nDebug=true");
        // Clears cached update info so each test sees only the update check's own result.
        AppStatusReporter.setUpdateInfo(null);
    }

    @After
    public void tearDown() {
        backend.stop();
    }

    /**
     * Polls up to 200 rounds, idling the main looper and sleeping 50 ms each (about 10 seconds).
     * It then asserts the condition, so a timeout fails the test.
     */
    private static void await(BooleanSupplier condition) throws InterruptedException {
        for (int i = 0; i < 200 && !condition.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(50);
        }
        assertTrue(condition.getAsBoolean());
    }

    @Test
    public void boundServiceChecksUpdatesAndAnswersItsBinder() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        // The update check started by the app against the stub backend yields versionCode "3" and
        // marks an update as available.
        await(() -> AppStatusReporter.getUpdateInfo() != null);
        assertEquals("3", AppStatusReporter.getUpdateInfo().getVersionCode());
        assertTrue(AppStatusReporter.isAvailable());

        // With the update host blank, a new UpdateCheckEvent still produces an UpdateInfo, but one
        // without a version code.
        AppConfig.update("CheckUpdateHost=");
        AppStatusReporter.setUpdateInfo(null);
        EventBus.getInstance().onEvent(new UpdateCheckEvent());
        await(() -> AppStatusReporter.getUpdateInfo() != null);
        assertNull(AppStatusReporter.getUpdateInfo().getVersionCode());

        ServiceBridge bridge = BaseApplication.getInstance().getCommService();
        bridge.registerLocation(new LocationCallback.Stub() {
            public void onLocation(FeatureData location) {
                got.add(location == null ? "none" : location.latitude + "," + location.longitude);
            }
        });
        LocationManager manager = RuntimeEnvironment.getApplication().getSystemService(LocationManager.class);
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(31.2);
        fix.setLongitude(121.5);
        // One GPS fix is forwarded as "31.2,121.5"; disabling the provider then delivers a null
        // location, recorded as "none".
        shadowOf(manager).simulateLocation(fix);
        shadowOf(manager).setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("[31.2,121.5, none]", got.toString());

        final AtomicInteger released = new AtomicInteger();
        RemoteService remote = new RemoteService.Stub() {
            public void release() {
                released.incrementAndGet();
            }
        };
        // Two rounds of setting the same remote and posting preload end must release it only once
        // in total.
        bridge.setRemoteService(remote);
        EventBus.getInstance().onEvent(PRELOAD_END);
        bridge.setRemoteService(remote);
        EventBus.getInstance().onEvent(PRELOAD_END);
        assertEquals(1, released.get());

        int starts = AppStatusReporter.getStartCount();
        // bridge.login uses the stored demo credentials. Success shows as the login-success event,
        // a higher start count and a non-empty stored token.
        EventBus.getInstance().register(EventCodes.EVENT_LOGIN_SUCCESS, e -> got.add("login"));
        AppStatusReporter.getAccount().setUserName("demo");
        AppStatusReporter.getAccount().setPassword("demo-pass");
        bridge.login();
        await(() -> got.contains("login"));
        assertTrue(AppStatusReporter.getStartCount() > starts);
        assertFalse(AccountStore.load().getToken().isEmpty());
    }

    @Test
    public void aDestroyedServiceHearsNoEventsAndBindsNoScreens() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        final AtomicInteger released = new AtomicInteger();
        // A separately created service is given a remote and then destroyed. Preload end must no
        // longer release that remote, so the destroyed service no longer hears the event.
        ServiceController<CommService> service = Robolectric.buildService(CommService.class).create();
        ((ServiceBridge) service.get().onBind(null)).setRemoteService(new RemoteService.Stub() {
            public void release() {
                released.incrementAndGet();
            }
        });
        service.destroy();
        EventBus.getInstance().onEvent(PRELOAD_END);
        assertEquals(0, released.get());
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        int bound = app.getBoundServiceConnections().size();
        // Starting a plain Activity afterwards adds exactly one bound connection, not more.
        Robolectric.buildActivity(android.app.Activity.class).setup();
        assertEquals(bound + 1, app.getBoundServiceConnections().size());
    }

    public static class ToolFragment extends Fragment {
    }

    @Test
    public void devToolsOpenTheirFragmentInTheContainer() {
        shadowOf(Looper.getMainLooper()).idle();
        // openTool starts FragmentContainerActivity from the application, which is why the intent
        // must carry FLAG_ACTIVITY_NEW_TASK.
        DevHelper.getInstance().openTool(ToolFragment.class);
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(FragmentContainerActivity.class.getName(), intent.getComponent().getClassName());
        assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_NEW_TASK) != 0);
        ShadowApplication app = shadowOf(RuntimeEnvironment.getApplication());
        int bound = app.getBoundServiceConnections().size();
        ActivityController<FragmentContainerActivity> screen = Robolectric.buildActivity(FragmentContainerActivity.class, intent).setup();
        // The container holds the tool fragment under id android.R.id.content + 1. It adds one
        // bound connection while shown and unbinds it on pause.
        assertTrue(screen.get().getFragmentManager().findFragmentById(android.R.id.content + 1) instanceof ToolFragment);
        assertEquals(bound + 1, app.getBoundServiceConnections().size());
        screen.pause();
        assertEquals(bound, app.getBoundServiceConnections().size());
        assertEquals(1, app.getUnboundServiceConnections().size());
    }

    @Test
    public void updateCheckerAndAppUpdateApiAnswerTheirHost() throws Exception {
        shadowOf(Looper.getMainLooper()).idle();
        // Three asynchronous answers are expected: an UpdateInfo from UpdateChecker, a success for
        // the known app id, and a failure for the other id.
        new com.brabevio.update.UpdateChecker().check().subscribe(got::add).bind(host);
        new AppUpdateRequest().requestUpdate("newretail-android", 1, "1.0").subscribe(got::add).bind(host);
        new AppUpdateRequest().requestUpdate("other", 1, "1.0").subscribe(got::add).bind(host);
        await(() -> got.size() == 3);
        // Successes must carry the stub's apk file URL; any failure must have code "404" and null
        // data.
        for (Object answer : got) {
            if (answer instanceof UpdateInfo) {
                assertEquals("3", ((UpdateInfo) answer).getVersionCode());
            } else {
                ApiResponse<?> response = (ApiResponse<?>) answer;
                AppUpdateInfo info = (AppUpdateInfo) response.getData();
                assertTrue(response.isSuccess() ? info.getFileUrl().endsWith("/files/newretail-android-1.3.apk")
                        : "404".equals(response.getCode()) && info == null);
            }
        }
    }
}

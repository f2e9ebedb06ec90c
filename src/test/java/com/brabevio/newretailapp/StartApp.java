/*
 * Plays a full app start: start() installs the packages named in -Dinstalled, launches the
 * launcher intent, runs the call file through driver() and checks the log for the default file.
 * screens is the back stack every method shares. launch pushes a screen and pauses or stops the
 * one below. closeFinished pops finished screens and hands their results down, and pump alternates
 * looper idling with one close or one start.
 */
package com.brabevio.newretailapp;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.devsupport.JsCallDriver;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.io.OutputStream;
import java.io.PrintStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

import backend.BackendServer;

/**
 * The start command: runs the app under Robolectric as a phone does (the manifest's Application,
 * the launcher intent, then each screen the code opens, with results handed back when a screen
 * closes) beside the backend stand-in, and plays the JS side from a call file through the host's
 * driver. Prints screens, toasts, promise results and what is sent to JS.
 *
 *     mvn -q test -Dtest=StartApp -Dcalls=my-calls.txt
 */
@RunWith(RobolectricTestRunner.class)
public class StartApp {
    /**
     * Null when a server already listened on port 8090, so stopBackend leaves that one running.
     */
    private static BackendServer backend;
    private final List<Screen> screens = new ArrayList<>();
    protected final ByteArrayOutputStream log = new ByteArrayOutputStream();
    protected PrintStream out;
    /**
     * Counts the toasts already printed; if several appear in one idle, only the latest text is
     * printed.
     */
    private int toasts;

    /**
     * caller is the screen that was in front when this one launched, null for the first; intent
     * lets receiveResult route this screen's result to it.
     */
    private static class Screen {
        ActivityController<? extends Activity> controller;
        Activity caller;
        Intent intent;
    }

    @BeforeClass
    public static void startBackend() throws IOException {
        // The settings file points the app at localhost:8090: a backend already there is used.
        try (Socket ignored = new Socket("127.0.0.1", 8090)) {
            // A successful connect means a server already answers there, so none is started.
            return;
        } catch (IOException free) {
            backend = new BackendServer(new File("stubs/backend/data"));
            backend.start(new InetSocketAddress("127.0.0.1", 8090));
        }
    }

    @AfterClass
    public static void stopBackend() {
        if (backend != null) backend.stop();
    }

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        out.println("application: " + app.getClass().getName());
        // The other apps on the phone, e.g. -Dinstalled=com.tencent.mm,com.tencent.mobileqq
        for (String name : System.getProperty("installed", "").split(",")) {
            // An unset -Dinstalled splits into one empty name, which is skipped here; names are
            // trimmed.
            if (name.isEmpty()) continue;
            PackageInfo info = new PackageInfo();
            info.packageName = name.trim();
            shadowOf(app.getPackageManager()).installPackage(info);
        }
        launch(app.getPackageManager().getLaunchIntentForPackage(app.getPackageName()));
        pump();
        String calls = System.getProperty("calls", "src/test/resources/start/calls.txt");
        try (Reader reader = new FileReader(calls)) {
            driver().run(reader);
        }
        pump();
        // Only the default call file has known outcomes; a file given with -Dcalls is just
        // printed.
        if (System.getProperty("calls") == null) {
            String text = log.toString("UTF-8");
            for (String expected : new String[]{"screen: com.brabevio.boot.BootActivity",
                    "screen: com.brabevio.boot.SplashActivity", "screen: com.brabevio.rnlib.feature.RNActivity",
                    "toast: 你好", "UnionPay.callUnionPay resolve {\"code\":\"cancel\""}) {
                assertTrue(expected + " in\n" + text, text.contains(expected));
            }
        }
    }

    @Before
    public void printer() throws IOException {
        out = new PrintStream(new OutputStream() {
            @Override
            public void write(int b) {
                write(new byte[]{(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) {
                System.out.write(b, off, len);
                log.write(b, off, len);
            }
        }, true, "UTF-8");
    }

    /** The JS side, run against the app's own host between the phone's steps. */
    protected JsCallDriver driver() {
        // idleMainLooper becomes pump, so screens a JS call opens are launched and finished ones
        // closed before the driver goes on.
        return new JsCallDriver(((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost()
                .getReactInstanceManager(), out) {
            @Override
            protected void idleMainLooper() {
                pump();
            }
        };
    }

    /** Runs the main looper and the screens it starts or finishes until nothing is left to do. */
    protected void pump() {
        // Each round idles, prints a new toast and does at most one close or one start. It returns
        // after a round that did neither, and stops after 200 rounds if screens keep opening.
        for (int round = 0; round < 200; round++) {
            shadowOf(Looper.getMainLooper()).idle();
            if (ShadowToast.shownToastCount() > toasts) {
                toasts = ShadowToast.shownToastCount();
                out.println("toast: " + ShadowToast.getTextOfLatestToast());
            }
            // A successful close skips startNext for that round, so a finished screen hands back
            // its result before another is stacked.
            if (!closeFinished() && !startNext()) return;
        }
    }

    /**
     * Handles only the topmost finishing screen and returns true so the caller repeats; returns
     * false when none is finishing.
     */
    private boolean closeFinished() {
        for (int i = screens.size() - 1; i >= 0; i--) {
            Screen screen = screens.get(i);
            Activity activity = screen.controller.get();
            if (!activity.isFinishing()) continue;
            boolean top = i == screens.size() - 1;
            screens.remove(i);
            if (top) screen.controller.pause();
            if (screen.caller != null && !screen.caller.isFinishing()) {
                try {
                    // The finished screen's result code and data go to its caller, matched by the
                    // intent it was launched with.
                    shadowOf(screen.caller).receiveResult(screen.intent, shadowOf(activity).getResultCode(),
                            shadowOf(activity).getResultIntent());
                } catch (RuntimeException notForResult) {
                    // started without asking for a result
                }
            }
            // Only closing the front screen brings the one beneath back, and that one resumes
            // before the closed screen stops.
            if (top && !screens.isEmpty()) screens.get(screens.size() - 1).controller.restart().resume();
            screen.controller.stop().destroy();
            out.println("screen closed: " + activity.getClass().getName());
            return true;
        }
        return false;
    }

    private boolean startNext() {
        Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        if (next == null) return false;
        launch(next);
        return true;
    }

    protected void launch(Intent intent) {
        Application app = RuntimeEnvironment.getApplication();
        ComponentName component = intent.resolveActivity(app.getPackageManager());
        // Unresolved intents and intents for other packages are only printed.
        if (component == null || !component.getPackageName().equals(app.getPackageName())) {
            out.println("outside the app: " + intent);
            return;
        }
        Class<? extends Activity> type;
        try {
            type = Class.forName(component.getClassName()).asSubclass(Activity.class);
        } catch (ClassNotFoundException e) {
            throw new IllegalStateException(e);
        }
        // Example: with [Boot, Splash, RN], a CLEAR_TOP intent for Boot finishes all three.
        // closeFinished pops them top first, delivering no result since every caller is finishing
        // too, and a new Boot starts on an empty stack without a caller. With no screen of that
        // class on the stack, the flag changes nothing.
        if ((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0) {
            for (int i = screens.size() - 1; i >= 0; i--) {
                if (screens.get(i).controller.get().getClass() == type) {
                    // The screens above it go, and it is made again for the new intent.
                    for (int j = screens.size() - 1; j >= i; j--) screens.get(j).controller.get().finish();
                    while (closeFinished()) { }
                    break;
                }
            }
        }
        Screen screen = new Screen();
        screen.intent = intent;
        // On an empty stack there is no caller, so the first screen's result goes nowhere.
        screen.caller = screens.isEmpty() ? null : screens.get(screens.size() - 1).controller.get();
        if (screen.caller != null) screens.get(screens.size() - 1).controller.pause();
        screen.controller = Robolectric.buildActivity(type, intent);
        screens.add(screen);
        out.println("screen: " + type.getName());
        screen.controller.setup();
        // The caller is at size - 2 now. It stops only after the new screen has resumed, and not
        // at all if it finished itself meanwhile, which leaves it to closeFinished.
        if (screen.caller != null && !screen.caller.isFinishing()) screens.get(screens.size() - 2).controller.stop();
    }
}

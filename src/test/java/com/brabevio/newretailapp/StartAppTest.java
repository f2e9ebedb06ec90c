/*
 * Subclass of StartApp, so each run also plays start() and can use launch, pump, driver and log.
 * The other tests build screens directly and read what they start through started(), which idles
 * the looper and takes the next started intent, or null when nothing was started. They cover the
 * boot actions and routes, the react route and view pool, the react screen's launch options and
 * lifetime, and link calls answered from a screen's result.
 */
package com.brabevio.newretailapp;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import com.brabevio.abc.router.RouteRequest;
import com.brabevio.boot.BootActivity;
import com.brabevio.boot.SplashActivity;
import com.brabevio.demo.base.utils.Router;
import com.brabevio.newretail.base.status.AppStatusReporter;
import com.brabevio.rnlib.feature.RNActivity;
import com.brabevio.rnlib.feature.preload.ReactViewPool;
import com.brabevio.update.UpdateInfo;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactRootView;
import com.facebook.react.bridge.ReactContext;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.io.StringReader;
import java.util.ArrayList;
import java.util.List;

/** The start command on its own call file, then the jobs of the start's screens and modules. */
public class StartAppTest extends StartApp {

    /**
     * Taking the intent removes it from the queue, so a second call returns null unless something
     * new has started.
     */
    private static Intent started() {
        shadowOf(Looper.getMainLooper()).idle();
        return shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
    }

    private static ActivityController<BootActivity> boot(Intent intent) {
        ActivityController<BootActivity> controller = Robolectric.buildActivity(BootActivity.class, intent).setup();
        // Idled so whatever the boot screen posts while starting has run before the test looks.
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    @Test
    public void bootActionsAndTheBootRoute() {
        Activity app = Robolectric.buildActivity(Activity.class).setup().get();
        BootActivity.gotoMain(app);
        boot(started());
        assertEquals(RNActivity.class.getName(), started().getComponent().getClassName());
        // goLogin and logOut each start the boot screen with CLEAR_TOP; built with that intent, it
        // stays open and starts nothing further.
        for (String action : new String[]{"goLogin", "logOut"}) {
            if (action.equals("goLogin")) BootActivity.goLogin(app); else BootActivity.logOut(app);
            Intent intent = started();
            assertTrue((intent.getFlags() & Intent.FLAG_ACTIVITY_CLEAR_TOP) != 0);
            assertFalse(boot(intent).get().isFinishing());
            assertNull(started());
        }
        // The exit intent is delivered both to a boot screen already on the stack, through
        // newIntent, and to a fresh one; both finish.
        BootActivity.exitApp(app);
        Intent exit = started();
        // The key is used as spelled, the same one the finishApp route's intent carries.
        ActivityController<BootActivity> onStack = boot(new Intent(app, BootActivity.class)
                .putExtra("SpalashActivity", BootActivity.BootAction.LogOut));
        onStack.newIntent(exit);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(onStack.get().isFinishing());
        assertTrue(boot(exit).get().isFinishing());
        // Building the splash screen sends a broadcast whose duplicate extra is read with true as
        // the default, so a missing extra fails just as a true one would.
        Robolectric.buildActivity(SplashActivity.class).setup();
        assertFalse(shadowOf(app.getApplication()).getBroadcastIntents().get(0).getBooleanExtra("duplicate", true));

        Activity live = Robolectric.buildActivity(Activity.class).setup().get();
        // With a live request activity, finishApp starts the boot screen with the ExitApp action.
        Router.getHandler("boot").route("boot", "finishApp", new RouteRequest(live), -1, new Bundle());
        assertEquals(BootActivity.BootAction.ExitApp, started().getSerializableExtra("SpalashActivity"));
        // Once the request's activity is finishing, goMain starts nothing.
        live.finish();
        Router.getHandler("boot").route("boot", "goMain", new RouteRequest(live), -1, new Bundle());
        assertNull(started());
    }

    @Test
    public void reactRouteFromAContextAndPooledViewsOfTheRequestedComponent() {
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        // The request is built with null, so the route must take its context from getContext;
        // request code 7 and a null bundle are accepted.
        Router.getHandler("react_native").route("react_native", "main", new RouteRequest(null) {
            @Override
            public Context getContext() {
                return from;
            }
        }, 7, null);
        assertEquals(RNActivity.class.getName(), started().getComponent().getClassName());
        // After preloading app1, acquiring another module yields either no view or one for that
        // module, never the preloaded app1 view.
        ReactViewPool.preload(from, "app1");
        ReactRootView other = ReactViewPool.acquire(from, "other");
        assertTrue(other == null || "other".equals(other.getJSModuleName()));
    }

    @Test
    public void reactScreenLoadsThePooledViewWithItsLaunchOptionsAndKeepsIt() {
        UpdateInfo info = new UpdateInfo();
        info.setVersionCode("99");
        info.setFileUrl("http://localhost/app.apk");
        AppStatusReporter.setUpdateInfo(info);
        // The props keep the int, double and boolean extras and turn the long 42 into the string
        // "42". They keep the null string key with a null value and add host, test and disableLog.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RNActivity.class)
                .putExtra("count", 2).putExtra("ratio", 1.5).putExtra("name", "n").putExtra("on", true).putExtra("id", 42L)
                .putExtra("none", (String) null);
        ActivityController<RNActivity> screen = Robolectric.buildActivity(RNActivity.class, intent).setup();
        ReactRootView root = (ReactRootView) ((android.view.ViewGroup) screen.get().findViewById(android.R.id.content)).getChildAt(0);
        Bundle props = root.getAppProperties();
        assertEquals("http://localhost:8090", props.getString("host"));
        assertTrue(props.getBoolean("test") && props.getBoolean("disableLog") && props.getBoolean("on"));
        assertEquals(2, props.getInt("count"));
        assertEquals(1.5, props.getDouble("ratio"), 0);
        assertEquals("42", props.getString("id"));
        assertTrue(props.containsKey("none") && props.getString("none") == null);

        // An update answer still in flight from the start may have replaced the info meanwhile.
        AppStatusReporter.setUpdateInfo(info);
        // Exactly one answer, true, is expected.
        List<Boolean> answers = new ArrayList<>();
        screen.get().a(false, answers::add);
        assertEquals("[true]", answers.toString());
        screen.get().showLoadingDialog();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        screen.get().dismissLoadingDialog();
        assertFalse(dialog.isShowing());

        ReactInstanceManager host = ((ReactApplication) RuntimeEnvironment.getApplication()).getReactNativeHost().getReactInstanceManager();
        ReactContext context = host.getCurrentReactContext();
        screen.pause().stop().destroy();
        // Destroying the screen detaches its root view and marks it isPreload, and the react
        // context survives.
        assertNull(root.getParent());
        assertEquals("true", root.getAppProperties().getString("isPreload"));
        assertSame(context, host.getCurrentReactContext());
    }

    @Test
    public void linksRouteAndAnswerFromTheResultAndReloadMakesANewContext() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        // Goes through launch and pump so the linked screen joins screens and its result reaches
        // the react screen through closeFinished.
        launch(new Intent(app, RNActivity.class));
        pump();
        ReactInstanceManager host = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
        ReactContext before = host.getCurrentReactContext();
        // Three links: a route with a query, which opens a screen with extra k=v; an opaque URI;
        // and one whose host has no route. The last two reject.
        driver().run(new StringReader("LinkModule.linkTo \"brabevio://react_native/main?k=v\"\n"
                + "LinkModule.linkTo \"brabevio:opaque\"\n"
                + "LinkModule.linkTo \"brabevio://nowhere/main\"\n"));
        Activity opened = host.getCurrentReactContext().getCurrentActivity();
        assertEquals("v", opened.getIntent().getStringExtra("k"));
        // RESULT_OK appears in the answer as "result":"ok", beside the extras, the null note
        // included.
        opened.setResult(Activity.RESULT_OK, new Intent().putExtra("paid", true).putExtra("note", (String) null));
        opened.finish();
        pump();
        driver().run(new StringReader("ReloadModule.reload\n"));
        String text = log.toString("UTF-8");
        assertTrue(text, text.contains("LinkModule.linkTo resolve {\"result\":\"ok\",\"note\":null,\"paid\":true}"));
        assertTrue(text, text.contains("LinkModule.linkTo reject"));
        assertTrue(text, text.contains("LinkModule.linkTo reject \"unknown link url: no route for nowhere\""));
        assertNotSame(before, host.getCurrentReactContext());
    }
}

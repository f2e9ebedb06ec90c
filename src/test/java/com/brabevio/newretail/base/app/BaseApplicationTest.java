/*
 * Robolectric tests of the application class, run on separate paths. The main-process test checks
 * that startup wires the comm service, request handler, component provider, HTTP executor, update
 * app id and image loader. It then checks that trim-memory levels empty the Fresco bitmap cache.
 * Another test drives BaseActivity through finish and background transitions while a boot Routes
 * handler records navigation. The last fakes a non-main process name through ShadowProcessName and
 * checks what onCreate sets up there.
 */
package com.brabevio.newretail.base.app;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.ComponentCallbacks2;
import android.graphics.Bitmap;
import android.os.Looper;

import com.brabevio.abc.network.session.SessionManager;
import com.brabevio.abc.request.RequestManager;
import com.brabevio.config.AppConfig;
import com.brabevio.demo.base.app.BaseActivity;
import com.brabevio.demo.base.components.ComponentManager;
import com.brabevio.demo.base.handler.AppHandlers;
import com.brabevio.demo.base.update.UpdateConfig;
import com.brabevio.image.ImageLoader;
import com.brabevio.newretail.base.*;
import com.brabevio.newretail.base.http.HttpExecutor;
import com.brabevio.newretailapp.ShadowProcessName;
import com.facebook.cache.common.*;
import com.facebook.common.references.CloseableReference;
import com.facebook.drawee.backends.pipeline.Fresco;
import com.facebook.imagepipeline.cache.CountingMemoryCache;
import com.facebook.imagepipeline.core.ImagePipelineFactory;
import com.facebook.imagepipeline.image.*;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class BaseApplicationTest {
    /**
     * Returns the entry count of the Fresco bitmap memory cache. With addOne it first caches a 4x4
     * bitmap under key "k" and closes the returned reference at once, so the cache holds it as an
     * unreferenced entry that trimming may evict. Reusing the same key keeps the count at one at
     * most.
     */
    private static int cached(boolean addOne) {
        CountingMemoryCache<CacheKey, CloseableImage> cache =
                ImagePipelineFactory.getInstance().getBitmapCountingMemoryCache();
        if (addOne) {
            cache.cache(new SimpleCacheKey("k"), CloseableReference.<CloseableImage>of(new CloseableStaticBitmap(
                    Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888), b -> { }, ImmutableQualityInfo.FULL_QUALITY, 0))).close();
        }
        return cache.getCount();
    }

    @Test
    public void mainProcessStartsEveryPart() {
        BaseApplication app = BaseApplication.getInstance();
        AppConfig.update("CheckUpdateHost=");
        // Startup work posted to the main looper runs only when the looper is idled, so the checks
        // below come after it.
        shadowOf(Looper.getMainLooper()).idle();
        assertNotNull(app.getCommService());
        assertNotNull(AppHandlers.getRequestHandler());
        assertTrue(AppHandlers.getComponentProvider() instanceof ComponentManager);
        assertSame(HttpExecutor.getInstance(), RequestManager.getExecutor());
        assertEquals("newretail-update", UpdateConfig.getAppId());
        assertTrue(Fresco.hasBeenInitialized() && ImageLoader.isInitialized());

        // Worked levels: RUNNING_LOW keeps the unreferenced entry (count stays 1) and MODERATE
        // drops it (count 0).
        assertEquals(1, cached(true));
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_RUNNING_LOW);
        assertEquals(1, cached(false));
        app.onTrimMemory(ComponentCallbacks2.TRIM_MEMORY_MODERATE);
        assertEquals(0, cached(false));
        // Re-adds one entry without checking the count; the following onLowMemory must bring it
        // back to 0.
        cached(true);
        app.onLowMemory();
        assertEquals(0, cached(false));
    }

    @Test
    public void leavingTheLastScreenExitsAndGoingToTheBackgroundDropsTheToken() {
        // Finishing the only activity and then pausing it makes the app route boot/finishApp with
        // request code 1001. The queue is polled before stop and destroy, so the route is already
        // sent by the pause.
        Routes boot = Routes.registerBoot();
        ActivityController<BaseActivity> last = Robolectric.buildActivity(BaseActivity.class).setup();
        last.get().finish();
        last.pause();
        assertEquals("boot/finishApp/1001", boot.seen.poll());
        last.stop().destroy();

        // A second activity that is only paused and stopped, not finished, puts the app in the
        // background. The token "t" is then cleared to an empty string and no further route is
        // recorded.
        SessionManager.getInstance().setToken("t");
        Robolectric.buildActivity(BaseActivity.class).setup().pause().stop();
        assertEquals("", SessionManager.getInstance().getToken());
        assertNull(boot.seen.poll());
    }

    @Test
    @Config(application = BaseApplication.class)
    public void otherProcessesOnlySetUpTheLoggerAndTheBinding() {
        BaseApplication app = BaseApplication.getInstance();
        // Makes the package name plus ":push" the current process name. The finally block resets
        // it to null so later tests see the main process again.
        ShadowProcessName.processName = app.getPackageName() + ":push";
        try {
            assertFalse(app.isMainProcess());
            // Cleared first, so a non-null handler afterwards could only come from this second
            // onCreate.
            AppHandlers.setRequestHandler(null);
            int bound = shadowOf(app).getBoundServiceConnections().size();
            app.onCreate();
            assertNull(AppHandlers.getRequestHandler());
            assertEquals(bound + 1, shadowOf(app).getBoundServiceConnections().size());
            // Fresco is shut down before onLowMemory, which must then complete without throwing
            // even though the image pipeline is gone.
            Fresco.shutDown();
            app.onLowMemory();
        } finally {
            ShadowProcessName.processName = null;
        }
    }
}

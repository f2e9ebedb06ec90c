/*
 * Holds the app's React Native setup as a process-wide singleton rather than being the Android
 * Application itself. initialize must run first: it builds the ReactNativeHost, starts JPush,
 * configures the share and login module and initialises SoLoader, and until then
 * getReactNativeHost returns null. The host lists the native packages and loads the bundle through
 * CodePush with developer support off. The camera and gallery permission modules are shared
 * between the d_2 package given to the host and RNActivity, which forwards permission results to
 * them.
 */
package com.brabevio.rnlib.feature;

import android.app.Application;

import cn.jpush.android.api.JPushInterface;
import cn.reactnative.modules.update.UpdatePackage;

import com.burnweb.rnwebview.RNWebViewPackage;
import com.facebook.react.ReactApplication;
import com.facebook.react.ReactNativeHost;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.shell.MainReactPackage;
import com.facebook.soloader.SoLoader;
import com.microsoft.codepush.react.CodePush;
import com.oblador.vectoricons.VectorIconsPackage;
import com.reactnative.ivpusic.imagepicker.PickerPackage;
import com.swmansion.gesturehandler.react.RNGestureHandlerPackage;
import com.wix.RNCameraKit.d_2;
import com.brabevio.demo.base.components.factory.ComponentFactory;
import com.brabevio.demo.base.utils.config.ConfigStore;
import com.brabevio.demo.base.utils.config.ConfigStoreBuilder;
import com.brabevio.react_native_alipay.AlipayPackage;
import com.brabevio.react_native_jpush.JPushPackage;
import com.brabevio.react_native_share_login.ShareLoginModule;
import com.brabevio.react_native_share_login.ShareLoginPackage;
import com.brabevio.react_native_unionpay.UnionPayPackage;
import com.brabevio.react_native_wxpay.WxpayPackage;
import com.brabevio.rn_bmap.BMapPackage;
import com.brabevio.rnlib.module.NativeModulesPackage;

import java.util.Arrays;
import java.util.List;

public class RNApplication implements ReactApplication {
    private ReactNativeHost reactNativeHost;

    //camera
    public com.wix.RNCameraKit.camera.b.b_2 cameraPermissionModule = new com.wix.RNCameraKit.camera.b.b_2();

    //gallery
    public com.wix.RNCameraKit.gallery.permission.b_2 galleryPermissionModule
            = new com.wix.RNCameraKit.gallery.permission.b_2();


    /**
     * Private so the only instance is the one held by SingletonHolder.
     */
    private RNApplication() {
    }

    /**
     * The holder class is loaded, and the instance created, on the first call, and the JVM makes
     * that initialisation thread-safe.
     */
    public static RNApplication getInstance() {
        return RNApplication.SingletonHolder.INSTANCE;
    }

    @Override
    public ReactNativeHost getReactNativeHost() {
        return reactNativeHost;
    }

    private class ReactNativeHostImpl extends ReactNativeHost {
        /**
         * Built in the constructor because getPackages reads CodePushKey from it; when that key is
         * missing, CodePush gets null.
         */
        private ConfigStore configStore;

        protected ReactNativeHostImpl(Application application) {
            super(application);
            ConfigStoreBuilder builder = new ConfigStoreBuilder();
            builder.setFactory(ComponentFactory.getDefault());
            configStore = builder.build();
        }

        @Override
        public boolean getUseDeveloperSupport() {
            // With developer support off, the JS comes from getJSBundleFile rather than a
            // development server.
            return false;
        }

        @Override
        protected List<ReactPackage> getPackages() {
            return Arrays.<ReactPackage>asList(
                    new MainReactPackage(),
                    new NativeModulesPackage(),
                    new d_2(cameraPermissionModule, galleryPermissionModule),
                    new VectorIconsPackage(),
                    new RNWebViewPackage(),
                    new UpdatePackage(),
                    new PickerPackage(),
                    new RNGestureHandlerPackage(),
                    new CodePush(configStore.getString("CodePushKey", null), getApplication(), false),
                    new BMapPackage(),
                    new AlipayPackage(),
                    new WxpayPackage(),
                    new UnionPayPackage(),
                    new ShareLoginPackage(),
                    new JPushPackage()
            );
        }

        @Override
        protected String getJSBundleFile() {
            // CodePush returns the path of a downloaded update bundle when one is installed, and
            // otherwise the bundle shipped in assets.
            return CodePush.getJSBundleFile();
        }


        @Override
        protected String getJSMainModuleName() {
            // This entry module name is used when loading from a development server, which does
            // not happen while developer support is off.
            return "index";
        }
    }

    public void initialize(Application application) {
        // Only the host is constructed here; the React instance itself is created later on first
        // use, after SoLoader.init below has run.
        this.reactNativeHost = new RNApplication.ReactNativeHostImpl(application);
        JPushInterface.init(application);
        JPushInterface.setDebugMode(true);
        // The share module gets its own ReactApplicationContext wrapping the application, separate
        // from any context the host creates later.
        ShareLoginModule shareLoginModule = new ShareLoginModule(new ReactApplicationContext(application));
        shareLoginModule.init(application,
                "YOUR_UMENG_APP_KEY",
                "YOUR_WECHAT_APP_ID",
                "YOUR_WECHAT_APP_SECRET",
                "YOUR_QQ_APP_ID",
                "YOUR_QQ_APP_KEY",
                "YOUR_WEIBO_APP_KEY",
                "YOUR_WEIBO_APP_SECRET"
        );
        SoLoader.init(application, false);
    }

    private static class SingletonHolder {
        private static final RNApplication INSTANCE = new RNApplication();
    }
}

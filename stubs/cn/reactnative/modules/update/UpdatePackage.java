// Stand-in for react-native-update's package. Of the library only its update check is used by the
// app: the module "UpdateModule" lets JS ask the current activity (a d_2) for an update,
// checkUpdate(send) resolving with whether one is available.
package cn.reactnative.modules.update;

import android.app.Activity;

import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.uimanager.ViewManager;

import java.util.Collections;
import java.util.List;

public class UpdatePackage implements ReactPackage {
    @Override
    public List<NativeModule> createNativeModules(ReactApplicationContext reactContext) {
        return Collections.<NativeModule>singletonList(new UpdateModule(reactContext));
    }

    @Override
    public List<ViewManager> createViewManagers(ReactApplicationContext reactContext) {
        return Collections.emptyList();
    }

    static class UpdateModule extends ReactContextBaseJavaModule {
        UpdateModule(ReactApplicationContext reactContext) {
            super(reactContext);
        }

        @Override
        public String getName() {
            return "UpdateModule";
        }

        @ReactMethod
        public void checkUpdate(boolean send, Promise promise) {
            Activity activity = getCurrentActivity();
            if (activity instanceof d_2) {
                ((d_2) activity).a(send, available -> promise.resolve(available));
            } else {
                promise.reject(new IllegalStateException("no update host activity"));
            }
        }
    }
}

/*
 * Hosts the app1 React Native screen and reports app updates to it. The activity delegate either
 * attaches a root view taken from ReactViewPool or loads the app normally. In both cases it hands
 * the JS side launch options built from server config and the launching intent's extras. On each
 * resume, an update record already held by AppStatusReporter is pushed through ReactBridge when
 * available. Otherwise one is fetched, from AppUpdateRequest when the config holds HimanAppId and
 * from UpdateChecker when it does not, and then handed to AppStatusReporter. The d_2 method a runs
 * the same lookups on demand, with a version comparison.
 */
package com.brabevio.rnlib.feature;

import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.ViewGroup;

import cn.reactnative.modules.update.d_2;

import com.facebook.react.ReactActivity;
import com.facebook.react.ReactActivityDelegate;
import com.facebook.react.ReactRootView;
import com.umeng.socialize.UMShareAPI;
import com.brabevio.abc.lifecycle.ListenerSet;
import com.brabevio.abc.lifecycle.listener.HostListener;
import com.brabevio.abc.lifecycle.binding.ListenerHost;
import com.brabevio.abc.lifecycle.binding.ResponseCallback;
import com.brabevio.api.ApiResponse;
import com.brabevio.api.ServerConfig;
import com.brabevio.api.update.request.AppUpdateRequest;
import com.brabevio.update.AppUpdateInfo;
import com.brabevio.demo.base.update.UpdateConfig;
import com.brabevio.demo.base.app.BaseActivity;
import com.brabevio.demo.base.components.dialog.LoadingDialog;
import com.brabevio.demo.base.utils.Toaster;
import com.brabevio.demo.base.utils.config.ConfigStore;
import com.brabevio.demo.base.utils.config.ConfigStoreBuilder;
import com.brabevio.demo.base.components.factory.ComponentFactory;
import com.brabevio.update.ReactBridge;
import com.brabevio.update.UpdateChecker;
import com.brabevio.update.UpdateInfo;
import com.brabevio.newretail.base.app.BaseApplication;
import com.brabevio.newretail.base.status.AppStatusReporter;
import com.brabevio.rnlib.feature.preload.ReactViewPool;

import java.util.Comparator;

import javax.annotation.Nullable;

public class RNActivity extends ReactActivity implements d_2, ListenerHost {
    /**
     * Created on first show and nulled on dismiss, so each show after a dismiss builds a new
     * dialog.
     */
    private LoadingDialog loadingDialog;

    private ReactActivityDelegate delegate;

    /**
     * Listeners registered through ListenerHost; they are told when the activity is destroyed.
     */
    private ListenerSet listeners = new ListenerSet();

    private ReactBridge bridge;

    private ConfigStore configStore;

    @Override
    protected String getMainComponentName() {
        return "app1";
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The config store supplies HimanAppId, which decides how updates are looked up in
        // onResume and a.
        ConfigStoreBuilder builder = new ConfigStoreBuilder();
        builder.setFactory(ComponentFactory.getDefault());
        configStore = builder.build();

        bridge = new ReactBridge(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Marks this screen as the current one for code that reads BaseActivity.current.
        BaseActivity.current = this;

        // A record already held skips the network, and it is sent only while AppStatusReporter
        // says an update is available.
        if (AppStatusReporter.getUpdateInfo() != null) {
            if (AppStatusReporter.isAvailable()) {
                bridge.sendUpdate(AppStatusReporter.getUpdateInfo());
            }
        } else {
            if (!TextUtils.isEmpty(configStore.getString("HimanAppId", ""))) {
                AppUpdateRequest request = new AppUpdateRequest();
                request.requestUpdate(configStore.getString("HimanAppId", ""),
                        Toaster.getVersionCode(this), Toaster.getVersionName(this)).subscribe(new ResponseCallback<ApiResponse<AppUpdateInfo>>() {
                    @Override
                    public void onResult(ApiResponse<AppUpdateInfo> data) {
                        // A failed response still passes an empty UpdateInfo to AppStatusReporter,
                        // and isAvailable is checked before anything is sent.
                        UpdateInfo info = new UpdateInfo();
                        if (data.isSuccess() && data.getData() instanceof AppUpdateInfo) {
                            info.setDescription(data.getData().getDescription());
                            info.setFileUrl(data.getData().getFileUrl());
                            info.setIsForce(data.getData().getIsForce());
                            info.setVersionCode(data.getData().getVersionCode());
                        }
                        AppStatusReporter.setUpdateInfo(info);
                        if (AppStatusReporter.isAvailable()) {
                            bridge.sendUpdate(info);
                        }
                    }
                }).bind(this);
            } else {
                // Without HimanAppId, the UpdateChecker result is handed to AppStatusReporter as
                // returned.
                UpdateChecker updateChecker = new UpdateChecker();
                updateChecker.check().subscribe(new ResponseCallback<UpdateInfo>() {
                    @Override
                    public void onResult(UpdateInfo data) {
                        AppStatusReporter.setUpdateInfo(data);
                        if (AppStatusReporter.isAvailable()) {
                            bridge.sendUpdate(data);
                        }
                    }
                }).bind(this);
            }
        }
    }

    @Override
    protected ReactActivityDelegate createReactActivityDelegate() {
        delegate = new ReactActivityDelegate(this, getMainComponentName()) {
            // Set only when loadApp used a pooled view; onDestroy relies on it to decide whether
            // to keep that view alive.
            private ReactRootView rootView;

            @Override
            protected void loadApp(String appKey) {
                // Asks the pool for a view under this app key. Null means none was available, and
                // the normal load runs instead.
                ReactRootView preloadedRootView = ReactViewPool.acquire(RNActivity.this, appKey);
                if (preloadedRootView != null) {
                    rootView = preloadedRootView;
                    // The pooled view gets the same launch options a normal load would pass.
                    rootView.setAppProperties(getLaunchOptions());
                    RNActivity.this.setContentView(preloadedRootView);
                } else {
                    super.loadApp(appKey);
                }
            }

            @Override
            protected void onDestroy() {
                // A pooled view is not torn down. Its app properties are replaced by a bundle
                // holding only isPreload, and it is detached from its parent. super.onDestroy is
                // skipped, so the React view is not unmounted.
                if (rootView != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("isPreload", "true");
                    rootView.setAppProperties(bundle);
                    ((ViewGroup)rootView.getParent()).removeView(rootView);
                } else {
                    super.onDestroy();
                }
            }

            @Override
            public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
                // super hands the result to the PermissionListener React Native registered, such
                // as the location or phone-state listener. The camera and gallery modules then see
                // every result, whatever its request code.
                super.onRequestPermissionsResult(requestCode, permissions, grantResults);
                RNApplication.getInstance().cameraPermissionModule.a(requestCode, permissions, grantResults);
                RNApplication.getInstance().galleryPermissionModule.a(requestCode, permissions, grantResults);
            }

            @Nullable
            @Override
            protected Bundle getLaunchOptions() {
                Bundle bundle = new Bundle();
                // Fixed keys go in first, so an intent extra with the same name, such as host,
                // replaces them.
                bundle.putString("host", ServerConfig.Environment.getHost());
                bundle.putBoolean("test", ServerConfig.isTestMode());
                // updateAppId is left out entirely when the app id is empty.
                if (!TextUtils.isEmpty(UpdateConfig.getAppId()))
                    bundle.putString("updateAppId", UpdateConfig.getAppId());
                bundle.putBoolean("disableLog", true);

                if (getIntent() != null && getIntent().getExtras() != null) {
                    Bundle extras = getIntent().getExtras();
                    for (String key : extras.keySet()) {
                        Object value = extras.get(key);
                        // Int, double, String and boolean values keep their type. Anything else
                        // becomes its toString(), e.g. a Long 42 is passed as "42"; null stays null.
                        if (value instanceof Integer) {
                            bundle.putInt(key, (int) value);
                        } else if (value instanceof Double) {
                            bundle.putDouble(key, (double) value);
                        } else if (value instanceof String) {
                            bundle.putString(key, (String) value);
                        } else if (value instanceof Boolean) {
                            bundle.putBoolean(key, (boolean) value);
                        } else {
                            bundle.putString(key, value == null ? null : value.toString());
                        }
                    }
                }
                return bundle;
            }
        };
        return delegate;
    }

    /**
     * Ignored while the activity is finishing; the dialog is created on first use and reused until
     * dismissed.
     */
    public void showLoadingDialog() {
        if (!this.isFinishing()) {
            if (this.loadingDialog == null) {
                this.loadingDialog = LoadingDialog.create(this);
            }

            this.loadingDialog.show();
        }

    }

    public void showLoadingDialog(boolean canCancel) {
        if (!this.isFinishing()) {
            if (this.loadingDialog == null) {
                this.loadingDialog = LoadingDialog.create(this);
                // Cancelability is applied only when the dialog is created. After
                // showLoadingDialog() then showLoadingDialog(false) with no dismiss in between,
                // the existing dialog keeps its default setting.
                this.loadingDialog.setCancelable(canCancel);
            }

            this.loadingDialog.show();
        }

    }

    public void dismissLoadingDialog() {
        // While finishing, the dialog is neither dismissed nor released.
        if (!this.isFinishing() && this.loadingDialog != null) {
            this.loadingDialog.dismiss();
            // Dropping the reference makes the next show create a fresh dialog, which picks up a
            // new canCancel.
            this.loadingDialog = null;
        }

    }


    @Override
    public Resources getResources() {
        Resources res = super.getResources();
        // Every call resets the configuration to defaults, so settings such as the system font
        // scale are not applied to this screen's resources.
        Configuration config = new Configuration();
        config.setToDefaults();
        res.updateConfiguration(config, res.getDisplayMetrics());
        return res;
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results are also passed to the UMeng share API, which needs them to finish its share and
        // authorisation flows.
        UMShareAPI.get(this).onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void addListener(HostListener listener) {
        listeners.add(listener);
    }

    @Override
    public void removeListener(HostListener listener) {
        listeners.remove(listener);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Results still pending for this screen are dropped rather than delivered to it.
        listeners.onHostDestroy();
    }

    @Override
    public void a(boolean send, d_2.a_2 callback) {
        if (AppStatusReporter.isAvailable()) {
            // callback may be null, in which case only the send happens.
            if (callback != null)
                callback.a(true);
            if (send) {
                bridge.sendUpdate(AppStatusReporter.getUpdateInfo());
            }
        } else {
            if (!TextUtils.isEmpty(configStore.getString("HimanAppId", ""))) {
                AppUpdateRequest request = new AppUpdateRequest();
                request.requestUpdate(configStore.getString("HimanAppId", ""),
                        Toaster.getVersionCode(this), Toaster.getVersionName(this)).subscribe(new ResponseCallback<ApiResponse<AppUpdateInfo>>() {
                    @Override
                    public void onResult(ApiResponse<AppUpdateInfo> data) {
                        // Versions are compared as doubles, and if either does not parse, the
                        // result is 0 and the update counts as not newer. For example, "12"
                        // against installed code 11 gives 1, an update, while "1.2.3" fails to
                        // parse and gives 0.
                        Comparator<String> c = new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                return compareVersions(o1, o2);
                            }

                            public int compareVersions(String v1, String v2) {
                                int result = 0;
                                try {
                                    Double v1d = Double.parseDouble(v1);
                                    Double v2d = Double.parseDouble(v2);
                                    result = v1d.compareTo(v2d);
                                } catch (Exception e) {

                                }
                                return result;
                            }
                        };
                        // An unsuccessful response, or one with no data or version code, reports
                        // false.
                        if (data.isSuccess() && data.getData() != null && data.getData() instanceof AppUpdateInfo && data.getData().getVersionCode() != null) {
                            int diff = c.compare(data.getData().getVersionCode(), String.valueOf(Toaster.getVersionCode(BaseApplication.getInstance())));
                            // A newer version without a file URL is reported as no update.
                            if (diff > 0 && !TextUtils.isEmpty(data.getData().getFileUrl())) {
                                if (callback != null)
                                    callback.a(true);
                                if (send) {
                                    // The record sent to JS is copied out of the response field by
                                    // field.
                                    UpdateInfo info = new UpdateInfo();
                                    info.setVersionCode(data.getData().getVersionCode());
                                    info.setIsForce(data.getData().getIsForce());
                                    info.setFileUrl(data.getData().getFileUrl());
                                    info.setDescription(data.getData().getDescription());
                                    bridge.sendUpdate(info);
                                }
                            } else {
                                if (callback != null)
                                    callback.a(false);
                            }
                        } else {
                            if (callback != null)
                                callback.a(false);
                        }
                    }
                }).bind(this);
            } else {
                UpdateChecker updateChecker = new UpdateChecker();
                updateChecker.check().subscribe(new ResponseCallback<UpdateInfo>() {
                    @Override
                    public void onResult(UpdateInfo data) {
                        Comparator<String> c = new Comparator<String>() {
                            @Override
                            public int compare(String o1, String o2) {
                                return compareVersions(o1, o2);
                            }

                            public int compareVersions(String v1, String v2) {
                                int result = 0;
                                try {
                                    Double v1d = Double.parseDouble(v1);
                                    Double v2d = Double.parseDouble(v2);
                                    result = v1d.compareTo(v2d);
                                } catch (Exception e) {

                                }
                                return result;
                            }
                        };
                        // Follows the same rules as the HimanAppId branch, applied to the
                        // UpdateChecker record, which is sent as is.
                        if (data != null && data.getVersionCode() != null) {
                            int diff = c.compare(data.getVersionCode(), String.valueOf(Toaster.getVersionCode(BaseApplication.getInstance())));
                            if (diff > 0 && !TextUtils.isEmpty(data.getFileUrl())) {
                                if (callback != null)
                                    callback.a(true);
                                if (send) {
                                    bridge.sendUpdate(data);
                                }
                            } else {
                                if (callback != null)
                                    callback.a(false);
                            }
                        } else {
                            if (callback != null)
                                callback.a(false);
                        }
                    }
                }).bind(this);
            }
        }
    }
}

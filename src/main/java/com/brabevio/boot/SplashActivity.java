/*
 * Shows the splash screen while the React Native side loads. onCreate asks the router to preload
 * react_native, requests a launcher shortcut and registers for event 8196. When that event
 * arrives, the activity unregisters and calls BootActivity.splashEnd on the main thread, which
 * routes to the main screen. The listener is also removed in onDestroy.
 */
package com.brabevio.boot;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.annotation.Nullable;

import com.brabevio.abc.router.RouteRequest;
import com.brabevio.abc.core.event.Event;
import com.brabevio.abc.core.event.EventBus;
import com.brabevio.abc.core.event.EventListener;
import com.brabevio.demo.base.app.BaseActivity;
import com.brabevio.demo.base.utils.Router;

public class SplashActivity extends BaseActivity  implements EventListener {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        Router.getHandler("react_native").route("react_native", "preload",
                new RouteRequest(SplashActivity.this), -1, new Bundle());
        createShortcut();

        EventBus.getInstance().register(8196, this);

    }

    /**
     * 创建快捷方式
     */
    private void createShortcut() {
        //创建快捷方式的Intent
        Intent addShortcutIntent = new Intent("com.android.launcher.action.INSTALL_SHORTCUT");
        // duplicate=false asks the launcher to skip a shortcut that already has the same name.
        addShortcutIntent.putExtra("duplicate", false);
        // 名字
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME, getString(R.string.app_name));
        //快捷方式的动作
        Intent shortcutIntent = new Intent(Intent.ACTION_MAIN);
        shortcutIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        // The shortcut opens BootActivity without its action extra, so BootActivity.run treats it
        // as a plain launch and shows this splash.
        shortcutIntent.setComponent(new ComponentName(getPackageName(),BootActivity.class.getName()));
        addShortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, shortcutIntent);
        //快捷方式的图标
        addShortcutIntent.putExtra("android.intent.extra.shortcut.ICON_RESOURCE", Intent.ShortcutIconResource.fromContext(this, R.drawable.app_ic_launcher));
        //发送广播添加快链

        sendBroadcast(addShortcutIntent);
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getInstance().unregister(8196, this);
    }


    /**
     * Back presses are swallowed, so the splash cannot be left before the event arrives.
     */
    @Override
    public void onBackPressed() {

    }

    @Override
    public void onEvent(Event event) {
        if (event.getEventId() == 8196) {
            // Unregistering first means later copies of the event are not received, so splashEnd
            // is requested once.
            EventBus.getInstance().unregister(8196, this);
            // The post moves the call onto the main thread, whatever thread the EventBus delivers
            // on.
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    BootActivity.splashEnd(SplashActivity.this);
                }
            });

        }
    }
}

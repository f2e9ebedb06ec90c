/*
 * Wraps the share SDK to share web pages, images and mini programs and to fetch a user's platform
 * info. Each outcome is reported as an event on EventBus rather than returned. initSdk must run
 * first with the app keys. setActivity must set the static activity before any share or authorize
 * call, because every ShareAction and UMImage is built with it. shareWeb, shareImage and authorize
 * post their work to the main thread, while shareMiniProgram runs on the calling thread. The host
 * activity must forward onActivityResult so the SDK can deliver its callbacks.
 */
package com.brabevio.share_login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;

import com.umeng.commonsdk.UMConfigure;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMAuthListener;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.UMShareConfig;
import com.umeng.socialize.UMShareListener;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.common.QueuedWork;
import com.umeng.socialize.common.ResContainer;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;
import com.brabevio.abc.core.event.EventBus;

import java.io.File;
import java.util.Map;

public class ShareManager {

    /**
     * Static, so it is shared by every instance, and the last setActivity call wins.
     */
    private static Activity activity;
    private static Handler handler = new Handler(Looper.getMainLooper());

    private final int sdkCode = 200;
    /**
     * Success events in both event types use okCode. Errors and cancels set the literals 1 and 2
     * directly.
     */
    private final int okCode = 0;
    private final int failCode = -1;

    public void initSdk(Context application, String umengKey, String wx_id, String wx_key, String qq_id, String qq_key, String sina_id, String sina_key) {
        Log.e("ReactNativeJS", "init");
        // Registers under the fixed channel "DemoChannel" as a phone device.
        UMConfigure.init(application, umengKey, "DemoChannel", UMConfigure.DEVICE_TYPE_PHONE, "");
        UMShareAPI.get(application);
        UMConfigure.setLogEnabled(true);
        QueuedWork.isUseThreadPool = false;
        UMShareConfig config = new UMShareConfig();
        config.isNeedAuthOnGetUserInfo(true);
        UMShareAPI.get(application).setShareConfig(config);
        PlatformConfig.setWeixin(wx_id, wx_key);
        PlatformConfig.setQQZone(qq_id, qq_key);
        PlatformConfig.setSinaWeibo(sina_id, sina_key, "http://sns.whalecloud.com");
    }

    public void setActivity(Activity activity) {
        Log.e("ReactNativeJS", "initSocialSDK");
        ShareManager.activity = activity;
    }

    public void shareWeb(final int platform, final String thumb, final String url, final String title, final String description) {
        Log.e("ReactNativeJS", "share");
        postToMain(new Runnable() {
            @Override
            public void run() {
                ShareAction shareAction = new ShareAction(activity);
                shareAction.setPlatform(toPlatform(platform));
                UMWeb web = new UMWeb(url);
                web.setTitle(title);
                // buildImage returns null for an empty thumb, and that null is passed on as the
                // thumb.
                web.setThumb(buildImage(thumb));
                web.setDescription(description);
                shareAction.withMedia(web).setCallback(createShareListener()).share();
            }
        });
    }

    public void shareImage(final int platform, final String thumb, final String url, final String title, final String description) {
        postToMain(new Runnable() {
            @Override
            public void run() {
                ShareAction shareAction = new ShareAction(activity);
                shareAction.setPlatform(toPlatform(platform));
                // Here the thumb argument is the picture being shared, and the title is also sent
                // as the share text.
                UMImage image = buildImage(thumb);
                image.setTitle(title);
                image.setDescription(description);
                shareAction.withText(title).withMedia(image).setCallback(createShareListener()).share();
            }
        });
    }

    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        UMShareAPI.get(activity).onActivityResult(requestCode, resultCode, data);
    }

    /**
     * Maps the JS platform codes 0 to 3. Any other value falls back to QQ; for example, 7 gives
     * SHARE_MEDIA.QQ.
     */
    private SHARE_MEDIA toPlatform(final int platform) {
        switch (platform) {
            case 0:
                // qq
                return SHARE_MEDIA.QQ;
            case 1:
                // sina
                return SHARE_MEDIA.SINA;
            case 2:
                // wx
                return SHARE_MEDIA.WEIXIN;
            case 3:
                // wxPyq
                return SHARE_MEDIA.WEIXIN_CIRCLE;
            default:
                return SHARE_MEDIA.QQ;
        }
    }

    /**
     * Unlike the other share calls, this builds and shares on the calling thread, with no
     * main-thread post.
     */
    public void shareMiniProgram(String media_url, String thumb, String title, String description, String path, String userName, final int platform) {
        Log.e("ReactNativeJS", "shareMini");
        UMMin min = new UMMin(media_url);
        min.setThumb(buildImage(thumb));
        min.setTitle(title);
        min.setDescription(description);
        min.setPath(path);
        min.setUserName(userName);
        new ShareAction(activity).withMedia(min).setPlatform(toPlatform(platform)).setCallback(createShareListener()).share();
    }

    /**
     * Checks prefixes in this order. Empty gives null, and "http" (which also covers https) gives
     * a URL image. A path starting with "/" is decoded to a bitmap when the file exists, otherwise
     * it is passed as a string. "res" is looked up as a drawable after removing "res/", so
     * "res/logo" becomes drawable "logo". Anything else is passed as a string.
     */
    private UMImage buildImage(String thumb) {
        if (TextUtils.isEmpty(thumb)) return null;
        if (thumb.startsWith("http")) {
            return new UMImage(activity, thumb);
        } else if (thumb.startsWith("/")) {
            File f = new File(thumb);
            if (f.exists()) {
                return new UMImage(activity, BitmapFactory.decodeFile(thumb));
            } else {
                return new UMImage(activity, thumb);
            }
        } else if (thumb.startsWith("res")) {
            int resID = ResContainer.getResourceId(activity, "drawable", thumb.replace("res/", ""));
            return new UMImage(activity, resID);
        } else {
            return new UMImage(activity, thumb);
        }
    }

    public void authorize(final int platform) {
        Log.e("ReactNativeJS", "auth:sharemedia" + platform);
        postToMain(new Runnable() {
            @Override
            public void run() {
                // The result comes back only through ShareAuthEvent on the EventBus, never as a
                // return value.
                UMShareAPI.get(activity).getPlatformInfo(activity, toPlatform(platform), new UMAuthListener() {
                    @Override
                    public void onStart(SHARE_MEDIA share_media) {
                        Log.e("ReactNativeJS", "auth:" + "onStart");
                    }

                    @Override
                    public void onComplete(SHARE_MEDIA share_media, int i, Map<String, String> map) {
                        ShareAuthEvent event = new ShareAuthEvent();
                        event.setData(map);
                        event.setCode(okCode);
                        event.setMessage("");
                        EventBus.getInstance().onEvent(event);
                        // Only the "openId" entry of the returned map is logged.
                        Log.e("ReactNativeJS", "auth:" + "发送消息onComplete:" + map.get("openId"));
                    }

                    @Override
                    public void onError(SHARE_MEDIA share_media, int i, Throwable throwable) {
                        ShareAuthEvent event = new ShareAuthEvent();
                        event.setCode(1);
                        event.setData(null);
                        event.setMessage(throwable.getMessage());
                        EventBus.getInstance().onEvent(event);
                        Log.e("ReactNativeJS", "auth:" + "发送消息onError:" + throwable.getMessage());
                    }

                    @Override
                    public void onCancel(SHARE_MEDIA share_media, int i) {
                        ShareAuthEvent event = new ShareAuthEvent();
                        event.setCode(2);
                        event.setMessage("cancel");
                        event.setData(null);
                        EventBus.getInstance().onEvent(event);
                        Log.e("ReactNativeJS", "auth:" + "发送消息onCancel:");
                    }
                });
            }
        });
    }

    private static void postToMain(Runnable runnable) {
        // A zero delay still queues the task behind pending main-thread messages, so it never runs
        // inline, even when called on the main thread.
        handler.postDelayed(runnable, 0);
    }

    private UMShareListener createShareListener() {
        return new UMShareListener() {
            @Override
            public void onStart(SHARE_MEDIA share_media) {

            }

            @Override
            public void onResult(SHARE_MEDIA share_media) {
                ShareResultEvent event = new ShareResultEvent();
                event.setCode(okCode);
                event.setMessage("");
                EventBus.getInstance().onEvent(event);
            }

            @Override
            public void onError(SHARE_MEDIA share_media, Throwable throwable) {
                ShareResultEvent event = new ShareResultEvent();
                event.setCode(1);
                event.setMessage(throwable.getMessage());
                EventBus.getInstance().onEvent(event);
            }

            @Override
            public void onCancel(SHARE_MEDIA share_media) {
                ShareResultEvent event = new ShareResultEvent();
                event.setCode(2);
                event.setMessage("cancel");
                EventBus.getInstance().onEvent(event);
            }
        };
    }
}

/*
 * Gives JavaScript social sharing, social login and cache tools. Share and login methods first
 * check that the target app is installed, then keep the promise, subscribe on the shared EventBus
 * and hand the request to ShareManager. onEvent answers the promise when the matching result event
 * arrives. Cache methods measure or delete the activity's internal and external cache directories,
 * and createImageFileFromBlob writes a React Native blob to a cache file on a background thread.
 * init and onActivityResult are plain Java methods for native host code, not for JavaScript.
 */
package com.brabevio.react_native_share_login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;
import android.widget.Toast;

import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.WritableMap;
import com.facebook.react.modules.blob.BlobModule;
import com.brabevio.abc.core.event.Event;
import com.brabevio.abc.core.event.EventBus;
import com.brabevio.abc.core.event.EventListener;
import com.brabevio.share_login.ShareAuthEvent;
import com.brabevio.share_login.ShareManager;
import com.brabevio.share_login.ShareResultEvent;

import java.io.File;
import java.io.FileOutputStream;
import java.math.BigDecimal;
import java.util.List;
import java.util.Map;

/**
 * 微信分享与和登录
 */

public class ShareLoginModule extends ReactContextBaseJavaModule implements EventListener {

    /**
     * Shared by share, shareImage, shareMini and getCurrentCache. The latest call replaces any
     * share still pending.
     */
    private Promise promise;

    /** The pending auth, kept apart so that a share and a login do not answer each other. */
    private Promise authPromise;

    public ShareLoginModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    /**
     * Not annotated with ReactMethod, so only native code can call it; the ShareManager built here
     * is discarded after initSdk.
     */
    public void init(Context context, String umengAppKey, String weChatAppId,
                             String weChatAppSecret, String qqAppId,
                             String qqAppKey, String weiboAppKey, String weiboAppSecret) {
        ShareManager shareManager = new ShareManager();

        shareManager.initSdk(context,
                umengAppKey,
                weChatAppId,
                weChatAppSecret,
                qqAppId,
                qqAppKey,
                weiboAppKey,
                weiboAppSecret
                );
    }


    /**
     * 初始化分享登录sdk
     */
    @ReactMethod
    public void initSocialSDK(){
        // Hands the current activity to ShareManager; getCurrentActivity may return null if no
        // activity is in front.
        ShareManager shareManager = new ShareManager();
        shareManager.setActivity(getCurrentActivity());
    }

    /**
     * 分享网页
     * @param platform
     * @param title
     * @param webUrl
     * @param description
     * @param thumImageUrl
     * @param promise
     */
    @ReactMethod
    public void share(int platform, String title,
                      String webUrl, String description,
                      String thumImageUrl, Promise promise){
        // When the target app is missing, isAppInstall shows a toast and the promise resolves
        // as a failed share.
        if (isAppInstall(getCurrentActivity(), platform)){
            this.promise = promise;
            // The subscription is made before shareWeb, so the listener exists whenever
            // ShareResultEvent is posted; the event id comes from a throwaway event instance.
            EventBus.getInstance().register(new ShareResultEvent().getEventId(), this);
            new ShareManager().shareWeb(platform, thumImageUrl, webUrl, title, description);
        } else {
            // The missing app is reported by resolving, not rejecting, so JavaScript reads status
            // 1 from the result.
            resolveNotInstalled(promise, false);
        }
    }

    /**
     * 分享图片
     * @param platform
     * @param title
     * @param webUrl
     * @param description
     * @param thumImageUrl
     * @param promise
     */
    @ReactMethod
    public void shareImage(int platform, String title,
                           String webUrl, String description,
                           String thumImageUrl, Promise promise){
        if (isAppInstall(getCurrentActivity(), platform)){
            this.promise = promise;
            EventBus.getInstance().register(new ShareResultEvent().getEventId(), this);
            // Identical flow to share; only the ShareManager call differs.
            new ShareManager().shareImage(platform, thumImageUrl, webUrl, title, description);
        } else {
            resolveNotInstalled(promise, false);
        }
    }

    @ReactMethod
    public void clearAllCache(Promise promise){
        Log.e("ReactNativeJS", "clearAllCache");
        if (getCurrentActivity() != null){
            // deleteDir removes the cache directory itself along with its contents; its result is
            // only logged, and the promise still resolves true.
            boolean isSuccess = deleteDir(getCurrentActivity().getCacheDir());
            Log.e("ReactNativeJS", "清除是否成功:"+isSuccess);
            //手机装有SD卡
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                // A failure to delete the external cache is ignored as well.
                deleteDir(getCurrentActivity().getExternalCacheDir());
            }
            promise.resolve(true);
        }else {
            // False means only that no activity was current; nothing was deleted.
            promise.resolve(false);
        }

    }

    /**
     * Deletes depth first, children before their directory, and stops at the first failed delete,
     * returning false and leaving unvisited entries in place. A null directory counts as success,
     * and a plain file is deleted directly. Example: for a dir holding sub/b.txt, b.txt is
     * deleted, then sub, then dir.
     */
    private boolean deleteDir(File dir) {
        if (dir != null && dir.isDirectory()) {
            // list returns null for an unreadable directory, which then falls through to deleting
            // the directory itself.
            String[] children = dir.list();
            //递归删除目录中的子目录下
            if (children != null) {
                for (int i = 0; i < children.length; i++) {
                    boolean success = deleteDir(new File(dir, children[i]));
                    if (!success) {
                        return false;
                    }
                }
            }
        }
        if (dir == null) {
            return true;
        } else {
            return dir.delete();
        }
    }

    /**
     * 获取文件大小
     * @param f
     * @return
     * @throws Exception
     */
    public static long getFolderSize(File f) throws Exception {
        // Sums file lengths recursively; a path that cannot be listed contributes 0. Any exception
        // stops the scan and the total reached so far is returned, so the declared exception is
        // not thrown by this body.
        long size = 0;
        try {
            File[] fileList = f.listFiles();
            if (fileList != null) {
                for (int i = 0; i < fileList.length; i++) {
                    if (fileList[i].isDirectory()) {
                        size = size + getFolderSize(fileList[i]);
                    } else {
                        size = size + fileList[i].length();
                    }
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return size;
    }

    /**
     * 获取当前缓存
     * @param promise
     */
    @ReactMethod
    public void getCurrentCache(Promise promise){
        this.promise = promise;
        // Without a current activity the first getCacheDir call throws, and the catch answers
        // "0K".
        try {
            // 先获取内存缓存
            long cacheSize = getFolderSize(getCurrentActivity().getCacheDir());
            // 如果手机装有SD卡
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                cacheSize += getFolderSize(getCurrentActivity().getExternalCacheDir());
            }
            // Example: 1,572,864 bytes across both caches formats as "1.50MB".
            promise.resolve(getFormatSize(cacheSize));
        } catch (Exception e) {
            e.printStackTrace();
            promise.resolve("0K");
        }
    }


    /**
     * 格式化大小
     *
     * @param size size
     * @return 最终大小（其中有小数）
     */
    public static String getFormatSize(double size) {
        // Divides by 1024 per step and stops at the first unit whose next step would fall below 1,
        // rounding half up to two decimals. Sizes under 1024 bytes give "0K". 1536 bytes gives 1.5
        // KB, shown as "1.50KB". 5,000,000 bytes gives about 4.77 MB, shown as "4.77MB".
        double kiloByte = size / 1024;
        if (kiloByte < 1) {
            return "0K";
        }

        double megaByte = kiloByte / 1024;
        if (megaByte < 1) {
            // Double.toString gives BigDecimal the short decimal text of the double, so rounding
            // works on that text rather than the full binary expansion.
            BigDecimal result1 = new BigDecimal(Double.toString(kiloByte));
            return result1.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "KB";
        }

        double gigaByte = megaByte / 1024;
        if (gigaByte < 1) {
            BigDecimal result2 = new BigDecimal(Double.toString(megaByte));
            return result2.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "MB";
        }

        double teraBytes = gigaByte / 1024;
        if (teraBytes < 1) {
            BigDecimal result3 = new BigDecimal(Double.toString(gigaByte));
            return result3.setScale(2, BigDecimal.ROUND_HALF_UP)
                    .toPlainString() + "GB";
        }
        // Sizes of 1024 GB or more reach this branch and are shown in TB.
        BigDecimal result4 = new BigDecimal(teraBytes);
        return result4.setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
                + "TB";
    }



    /**
     * 分享小程序
     * @param title
     * @param description
     * @param webpageUrl
     * @param thumbImage
     * @param miniProgramPath
     * @param userName
     * @param miniprogramType
     * @param promise
     */
    @ReactMethod
    public void shareMini(String title, String description,
                          String webpageUrl, String thumbImage,
                          String miniProgramPath, String userName,
                          int miniprogramType, Promise promise){
        // Mini-program sharing is always checked and sent as platform 2, which isAppInstall maps
        // to WeChat.
        if (isAppInstall(getCurrentActivity(), 2)){
            this.promise = promise;
            EventBus.getInstance().register(new ShareResultEvent().getEventId(), this);
            new ShareManager().shareMiniProgram(webpageUrl, thumbImage,
                    title, description, miniProgramPath,
                    userName, 2);
        } else {
            resolveNotInstalled(promise, false);
        }
    }



    /**
     * 社会化登录
     *
     * @param platform
     * @param promise
     */
    @ReactMethod
    public void auth(int platform, Promise promise) {
        if (isAppInstall(getCurrentActivity(), platform)) {
            this.authPromise = promise;
            // Subscribes to ShareAuthEvent before authorize starts, mirroring the share flow.
            EventBus.getInstance().register(new ShareAuthEvent().getEventId(), this);
            new ShareManager().authorize(platform);
        } else {
            resolveNotInstalled(promise, true);
        }
    }

    /**
     * A missing platform app answers as a failed share or login (status 1), the shape onEvent
     * gives an error.
     */
    private static void resolveNotInstalled(Promise promise, boolean auth) {
        WritableMap map = Arguments.createMap();
        // Only logins get the result key, matching onEvent, which always puts a result map for
        // ShareAuthEvent.
        if (auth) map.putMap("result", Arguments.createMap());
        map.putInt("status", 1);
        map.putString("errorMessage", "未安装");
        promise.resolve(map);
    }


    /**
     * Native host code must forward activity results here; a null activity is ignored.
     */
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        if (null != activity) {
            new ShareManager().onActivityResult(activity, requestCode, resultCode, data);
        }
    }


    /**
     * Maps platform 0 to QQ, 1 to Weibo, and 2 or any other value to WeChat, then searches the
     * installed package list for that package name. A miss shows a short toast naming the app
     * before returning false. The context must be non-null, because its PackageManager is read.
     */
    public static boolean isAppInstall(Context context, int platform) {
        String packageName;
        String appName = "";
        switch (platform) {
            case 1:
                packageName = "com.sina.weibo";
                appName = "微博";
                break;
            case 2:
                packageName = "com.tencent.mm";
                appName = "微信";
                break;
            case 0:
                packageName = "com.tencent.mobileqq";
                appName = "QQ";
                break;
            default:
                packageName = "com.tencent.mm";
                appName = "微信";
                break;
        }
        PackageManager manager = context.getPackageManager();
        // Flag 0 asks only for basic package info, which is enough to compare package names.
        List<PackageInfo> pinfo = manager.getInstalledPackages(0);//获取所有已安装程序的包信息
        if (null != pinfo) {
            for (int i = 0; i < pinfo.size(); i++) {
                //遍历所以应用的包名，若包含目标包名则说明已安装
                if (pinfo.get(i).packageName.equals(packageName))
                    return true;
            }
        }

        Toast.makeText(context, "未安装" + appName, Toast.LENGTH_SHORT).show();
        return false;
    }


    @Override
    public String getName() {
        // JavaScript finds this module under this name, not the class name.
        return "LoginShareModule";
    }

    @Override
    public void onEvent(Event event) {
        // Share and auth each resolve their own pending promise with the first matching result
        // event. Clearing it afterwards makes late duplicates do nothing.
        if (event instanceof ShareResultEvent && promise != null) {
            // After unsubscribing, this module receives share results again only once the next
            // share registers.
            EventBus.getInstance().unregister(new ShareResultEvent().getEventId(), this);
            WritableMap map = Arguments.createMap();
            map.putInt("status", ((ShareResultEvent) event).getCode());
            Log.e("ReactNativeJS", "ShareResultEvent:接受消息errorMessage:"+((ShareResultEvent) event).getMessage()+"status:"+((ShareResultEvent) event).getCode());
            map.putString("errorMessage", ((ShareResultEvent) event).getMessage());
            promise.resolve(map);
            promise = null;
        }else if (event instanceof ShareAuthEvent && authPromise != null){
            EventBus.getInstance().unregister(new ShareAuthEvent().getEventId(), this);
            WritableMap map = Arguments.createMap();
            Map<String, String> data = ((ShareAuthEvent)event).getData();
            int status = ((ShareAuthEvent) event).getCode();
            String errorMessage = ((ShareAuthEvent) event).getMessage();
            WritableMap result = Arguments.createMap();
            if (null != data){
                Log.e("ReactNativeJS", "接受消息errorMessage:"+errorMessage+",结果:"+data.toString());
            }else {
                Log.e("ReactNativeJS", "接受消息errorMessage:"+errorMessage+",结果为空");
            }
            // Every data entry is copied into result as a string; null data leaves result empty
            // but still present.
            if (null != data) {
                for (String key: data.keySet()) {
                    result.putString(key, data.get(key));
                }
            }
            map.putMap("result", result);
            map.putInt("status", status);
            map.putString("errorMessage", errorMessage);
            authPromise.resolve(map);
            authPromise = null;
        }
    }


    /**
     * 将Blob转换为图片,blobId是blob对应的id
     * @param blobId
     * @param promise
     */
    @ReactMethod
    public void createImageFileFromBlob(final String blobId, final Promise promise){


        // The blob read and file write run on a new thread rather than the one that invoked the
        // method, and the promise is resolved from that thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                BlobModule blob = getReactApplicationContext().getNativeModule(BlobModule.class);

                // Offset 0 with size -1 asks BlobModule for the whole blob; an unknown id makes
                // data null, so the write throws and the failure branch answers with success
                // false.
                byte[] data = blob.resolve(blobId, 0, -1);

                // The millisecond timestamp keeps names distinct across calls; createNewFile's
                // boolean is ignored, and FileOutputStream truncates any file already there.
                String filename = "mini_" + System.currentTimeMillis() + ".jpg";
                final File file = new File(getReactApplicationContext().getCacheDir(), filename);

                try {
                    file.createNewFile();

                    // try-with-resources closes the stream even if write fails, before the outer
                    // catch runs.
                    try (FileOutputStream fos = new FileOutputStream(file)) {
                        fos.write(data);
                        fos.flush();
                    }

                    WritableMap resultData = Arguments.createMap();
                    resultData.putBoolean("success",true);
                    resultData.putString("data",file.getAbsolutePath());

                    promise.resolve(resultData);
                    // The blob is released after resolving on both the success and the failure
                    // path, so the blob store stops holding the bytes.
                    blob.release(blobId);
                } catch (Exception e) {
                    e.printStackTrace();
                    WritableMap resultData = Arguments.createMap();
                    resultData.putBoolean("success",false);
                    // The failure map carries no data key, so JavaScript must check success first.
                    promise.resolve(resultData);
                    blob.release(blobId);
                }
            }
        }).start();

    }
}

/*
 * setUp builds a host from MainReactPackage and ShareLoginPackage, resumes it on a plain activity,
 * initialises the module with app keys and runs initSocialSDK. Most tests play calls through run,
 * which returns only that batch's driver output. UMShareAPI.answerNext sets how the next share or
 * sign-in answers, and ShareAction.getLast shows what was shared. Other tests call the module
 * directly with a Promise that collects results, then drive the looper or the WeChat entry screen
 * that answers.
 */
package com.brabevio.react_native_share_login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;

import com.brabevio.newretailapp.wxapi.WXEntryActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.bridge.Promise;
import com.facebook.react.devsupport.JsCallDriver;
import com.facebook.react.shell.MainReactPackage;
import com.umeng.socialize.ShareAction;
import com.umeng.socialize.UMShareAPI;
import com.umeng.socialize.bean.SHARE_MEDIA;
import com.umeng.socialize.media.UMImage;
import com.umeng.socialize.media.UMMin;
import com.umeng.socialize.media.UMWeb;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.io.StringReader;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

@RunWith(RobolectricTestRunner.class)
public class ShareLoginModuleTest {
    private final ByteArrayOutputStream out = new ByteArrayOutputStream();
    private ReactInstanceManager host;
    private JsCallDriver driver;
    private ShareLoginModule module;
    private Activity activity;

    @Before
    public void setUp() {
        host = new ReactInstanceManager(RuntimeEnvironment.getApplication(),
                Arrays.asList(new MainReactPackage(), new ShareLoginPackage()), null);
        // Auto-flush, so out holds the driver's output as soon as it is written.
        driver = new JsCallDriver(host, new PrintStream(out, true));
        driver.waitMillis = 300;
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host.onHostResume(activity);
        // The same module instance the driver calls, so direct calls and played calls share its
        // state.
        module = host.getCurrentReactContext().getNativeModule(ShareLoginModule.class);
        // as RNApplication does
        module.init(RuntimeEnvironment.getApplication(), "um", "wx", "wxKey", "qq", "qqKey", "wb", "wbKey");
        run("LoginShareModule.initSocialSDK");
    }

    /**
     * out is reset first, so only this batch's output is returned; checked failures become
     * AssertionError.
     */
    private String run(String... calls) {
        out.reset();
        try {
            driver.run(new StringReader(String.join("\n", calls)));
        } catch (Exception e) {
            throw new AssertionError(e);
        }
        return out.toString();
    }

    private static void install(String packageName) {
        PackageInfo info = new PackageInfo();
        info.packageName = packageName;
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(info);
    }

    @Test
    public void sharesWebImageAndMiniProgramAndResolvesFromTheResult() {
        install("com.tencent.mm");
        // With no answer set, share type 2 goes to WEIXIN and resolves status 2, cancel. The
        // title, url, description and thumbnail arguments land on the UMWeb in that order.
        String web = run("LoginShareModule.share 2 \"Title\" \"https://h/page\" \"Desc\" \"https://h/t.png\"");
        assertTrue(web, web.contains("LoginShareModule.share resolve {\"status\":2,\"errorMessage\":\"cancel\"}"));
        UMWeb page = (UMWeb) ShareAction.getLast().getMedia();
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.getLast().getPlatform());
        assertEquals(Arrays.asList("https://h/page", "Title", "Desc", "https://h/t.png"), Arrays.asList(
                page.toUrl(), page.getTitle(), page.getDescription(), page.getThumbImage().getSource()));

        // A null answer with no error resolves status 0; shareImage type 3 goes to WEIXIN_CIRCLE
        // with the image url as its source.
        UMShareAPI.answerNext(null, null);
        String image = run("LoginShareModule.shareImage 3 \"Title\" \"https://h/page\" \"Desc\" \"https://h/i.png\"");
        assertTrue(image, image.contains("LoginShareModule.shareImage resolve {\"status\":0,\"errorMessage\":\"\"}"));
        assertEquals(SHARE_MEDIA.WEIXIN_CIRCLE, ShareAction.getLast().getPlatform());
        assertEquals("https://h/i.png", ((UMImage) ShareAction.getLast().getMedia()).getSource());

        // An error message resolves status 1 with that message.
        UMShareAPI.answerNext(null, "denied");
        // The arguments are title, description, url, an empty string, path, user name and 0; the
        // mini program goes to WEIXIN.
        String mini = run("LoginShareModule.shareMini \"Title\" \"Desc\" \"https://h/m\" \"\" \"/pages/i\" \"gh_1\" 0");
        assertTrue(mini, mini.contains("LoginShareModule.shareMini resolve {\"status\":1,\"errorMessage\":\"denied\"}"));
        UMMin min = (UMMin) ShareAction.getLast().getMedia();
        assertEquals(SHARE_MEDIA.WEIXIN, ShareAction.getLast().getPlatform());
        assertEquals(Arrays.asList("https://h/m", "Title", "/pages/i", "gh_1"),
                Arrays.asList(min.toUrl(), min.getTitle(), min.getPath(), min.getUserName()));
    }

    @Test
    public void authResolvesWithTheUserAndAMissingAppToastsAndFails() {
        install("com.sina.weibo");
        // Weibo is installed and the answer carries a user map, so auth 1 resolves with that map
        // as its result.
        UMShareAPI.answerNext(Collections.singletonMap("uid", "42"), null);
        String weibo = run("LoginShareModule.auth 1");
        assertTrue(weibo, weibo.contains("LoginShareModule.auth resolve {\"result\":{\"uid\":\"42\"},\"status\":0,\"errorMessage\":\"\"}"));

        // QQ is not installed here, so auth 0 shows a toast and resolves status 1 with an empty
        // result.
        String qq = run("LoginShareModule.auth 0");
        assertEquals("未安装QQ", ShadowToast.getTextOfLatestToast());
        assertTrue(qq, qq.contains("LoginShareModule.auth resolve {\"result\":{},\"status\":1,\"errorMessage\":"));
    }

    @Test
    public void activityResultAnswersPendingQqSignIn() {
        install("com.tencent.mobileqq");
        List<Object> results = new ArrayList<>();
        module.auth(0, promise(results));
        // Runs one posted task so the sign-in is pending before the activity result arrives.
        shadowOf(Looper.getMainLooper()).runOneTask();
        // The activity result's extras become the sign-in result, resolved exactly once.
        module.onActivityResult(activity, 11101, Activity.RESULT_OK, new Intent().putExtra("openid", "q1"));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, results.size());
        // toJson renders the resolved value as the JSON the driver would print.
        assertEquals("{\"result\":{\"openid\":\"q1\"},\"status\":0,\"errorMessage\":\"\"}", JsCallDriver.toJson(results.get(0)));
    }

    @Test
    public void weChatAnswerAtEntryActivityResolvesShare() {
        install("com.tencent.mm");
        List<Object> results = new ArrayList<>();
        module.shareMini("T", "D", "https://h/m", "", "/p", "gh_1", 0, promise(results));
        // The entry screen is built with WeChat's error code 0 extra; it finishes and resolves the
        // pending share with status 0.
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class,
                new Intent().putExtra("_wxapi_baseresp_errcode", 0)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(entry.isFinishing());
        assertEquals(1, results.size());
        assertEquals("{\"status\":0,\"errorMessage\":\"\"}", JsCallDriver.toJson(results.get(0)));
    }

    @Test
    public void cacheSizeAndClearing() throws Exception {
        // 12636 bytes / 1024 = 12.339..., shown with two decimals as 12.34KB.
        Files.write(new File(activity.getCacheDir(), "a.bin").toPath(), new byte[12636]);
        String size = run("LoginShareModule.getCurrentCache", "LoginShareModule.clearAllCache");
        assertTrue(size, size.contains("LoginShareModule.getCurrentCache resolve \"12.34KB\""));
        assertTrue(size, size.contains("LoginShareModule.clearAllCache resolve true"));
        assertFalse(new File(activity.getCacheDir(), "a.bin").exists());

        // With no activity, clearAllCache resolves false.
        host.onHostDestroy(activity);
        String none = run("LoginShareModule.clearAllCache");
        assertTrue(none, none.contains("LoginShareModule.clearAllCache resolve false"));
    }

    @Test
    public void formatSizeUnits() {
        // 1023 bytes is under 1 KB and shows 0K. Larger sizes use two decimals and the largest
        // unit that fits, so 1.5 × 2^20 gives 1.50MB.
        assertEquals(Arrays.asList("0K", "12.34KB", "1.50MB", "3.00GB", "2.00TB"), Arrays.asList(
                ShareLoginModule.getFormatSize(1023), ShareLoginModule.getFormatSize(12636),
                ShareLoginModule.getFormatSize(1.5 * (1 << 20)), ShareLoginModule.getFormatSize(3.0 * (1 << 30)),
                ShareLoginModule.getFormatSize(2.0 * (1L << 40))));
    }

    @Test
    public void blobBecomesImageFile() throws Exception {
        // A blob b1 holding the text jpeg is made and then written to a file whose path is the
        // resolved data; the file holds exactly the blob's bytes.
        String result = run("BlobModule.createFromParts [{\"type\":\"string\",\"data\":\"jpeg\"}] \"b1\"",
                "LoginShareModule.createImageFileFromBlob \"b1\"");
        Matcher m = Pattern.compile("createImageFileFromBlob resolve \\{\"success\":true,\"data\":\"([^\"]+)\"}").matcher(result);
        assertTrue(result, m.find());
        assertEquals("jpeg", new String(Files.readAllBytes(new File(m.group(1)).toPath())));

        // The same id, once its file has been made, resolves success false.
        String unknown = run("LoginShareModule.createImageFileFromBlob \"b1\"");
        assertTrue(unknown, unknown.contains("createImageFileFromBlob resolve {\"success\":false}"));
        // With no activity, a new blob still becomes a file.
        host.onHostDestroy(activity);
        String noScreen = run("BlobModule.createFromParts [{\"type\":\"string\",\"data\":\"png\"}] \"b2\"",
                "LoginShareModule.createImageFileFromBlob \"b2\"");
        assertTrue(noScreen, noScreen.contains("createImageFileFromBlob resolve {\"success\":true"));
    }

    /**
     * Resolve and reject both append, so a test can count answers of either kind.
     */
    private static Promise promise(List<Object> results) {
        return new Promise() {
            @Override
            public void resolve(Object value) {
                results.add(value);
            }

            @Override
            public void reject(Throwable throwable) {
                results.add(throwable);
            }
        };
    }
}

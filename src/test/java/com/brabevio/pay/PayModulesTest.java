/*
 * Each test gets a host built from the Alipay, WeChat Pay and UnionPay packages and resumed on a
 * plain activity, so the modules have a current activity to start screens from. js() plays call
 * lines through a JsCallDriver and returns every JS call the host has recorded, answers included.
 * The screens the modules open are then driven by hand. WeChat's answer travels through its SDK's
 * message path to WXPayEntryActivity, and a UnionPay payment's hand-off and SDK screens are built
 * in turn with the result passed back.
 */
package com.brabevio.pay;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.Signature;
import android.os.Bundle;

import com.alipay.sdk.app.EnvUtils;
import com.brabevio.newretailapp.wxapi.WXPayEntryActivity;
import com.brabevio.react_native_alipay.AlipayPackage;
import com.brabevio.react_native_unionpay.UnionPayPackage;
import com.brabevio.react_native_wxpay.WxpayPackage;
import com.brabevio.unionpay.UnionPayActivity;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.devsupport.JsCallDriver;
import com.tencent.mm.opensdk.channel.MMessageActV2;
import com.tencent.mm.opensdk.modelpay.PayResp;
import com.unionpay.PayActivity;
import com.unionpay.UPPayAssistEx;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;
import java.io.StringReader;
import java.lang.reflect.Field;
import java.util.Arrays;
import java.util.List;

/** The pay modules as their packages register them, called through the host's JS driver. */
@RunWith(RobolectricTestRunner.class)
public class PayModulesTest {
    /**
     * A pay order as JSON; the test checks that its prepayId reaches the intent sent to WeChat.
     */
    private static final String ORDER = "{\"appId\":\"wx1\",\"partnerId\":\"p1\",\"prepayId\":\"pp1\","
            + "\"nonceStr\":\"n1\",\"timeStamp\":\"100\",\"sign\":\"s1\"}";
    private Application app;
    private Activity activity;
    private ReactInstanceManager host;

    @Before
    public void setUp() {
        app = RuntimeEnvironment.getApplication();
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        host = new ReactInstanceManager(app, Arrays.<ReactPackage>asList(
                new AlipayPackage(), new WxpayPackage(), new UnionPayPackage()), null);
        // Resumed here, so UnionPay's start shows up on this activity's shadow.
        host.onHostResume(activity);
    }

    @After
    public void tearDown() {
        // Puts the UnionPay answer back to cancel, which the cancel case expects without setting
        // it.
        UPPayAssistEx.setAnswer("cancel");
    }

    private List<String> js(long waitMillis, String... lines) throws Exception {
        // The driver's own output is discarded; results are read from the host's recorded calls.
        JsCallDriver driver = new JsCallDriver(host, new PrintStream(new ByteArrayOutputStream()));
        driver.waitMillis = waitMillis;
        driver.run(new StringReader(String.join("\n", lines)));
        // The list grows across js calls on the same host, so tests search it whole or take its
        // last entry.
        return host.getJSCalls();
    }

    @Test
    public void alipayResolvesWithTheSdkAnswer() throws Exception {
        // No Alipay app on the device and no network: the SDK itself answers unpaid.
        List<String> calls = js(20000, "Alipay.setSandBox true", "Alipay.callAlipay \"app_id=1&sign=x\"");
        assertTrue(EnvUtils.isSandBox());
        // The last recorded call is the callAlipay answer. Its message varies, so only its start
        // and its echoed orderInfo are checked.
        String result = calls.get(calls.size() - 1);
        assertTrue(result, result.startsWith("Alipay.callAlipay resolve {\"success\":false,\"message\":\""));
        assertTrue(result, result.endsWith(",\"orderInfo\":\"app_id=1&sign=x\"}"));
    }

    @Test
    public void wxPaySendsTheOrderAndResolvesWithWeChatsAnswer() throws Exception {
        installWeChat();
        // quote turns ORDER into one JSON string literal, so the driver hands it over as a single
        // string argument.
        js(0, "WxPay.registerApp \"wx1\"", "WxPay.callWxPay " + org.json.JSONObject.quote(ORDER));
        assertEquals("com.tencent.mm.plugin.openapi.Intent.ACTION_HANDLE_APP_REGISTER",
                shadowOf(app).getBroadcastIntents().get(0).getAction());
        Intent toWeChat = shadowOf(app).getNextStartedActivity();
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        assertEquals("pp1", toWeChat.getStringExtra("_wxapi_payreq_prepayid"));

        // An errCode 0 answer finishes the entry screen and resolves with success true and code 0.
        assertTrue(answerFromWeChat(0, "").isFinishing());
        assertTrue(host.getJSCalls().contains("WxPay.callWxPay resolve {\"success\":true,\"message\":\"\",\"code\":0}"));
    }

    @Test
    public void wxPayBrokenJsonSendsNothingAndCancelResolvesOnce() throws Exception {
        installWeChat();
        js(0, "WxPay.callWxPay \"{appId: wx1,\"");
        assertNull(shadowOf(app).getNextStartedActivity());
        // A cancel answer, code -2, resolves false with its message; the second answer must not
        // settle the promise again.
        answerFromWeChat(-2, "cancelled");
        answerFromWeChat(0, "");
        String all = String.join("\n", host.getJSCalls());
        assertTrue(all, all.contains("WxPay.callWxPay resolve {\"success\":false,\"message\":\"cancelled\",\"code\":-2}"));
        assertFalse(all, all.contains("settled again"));
    }

    @Test
    public void unionPayAnswersCancelUnlessPaid() throws Exception {
        // Flag 1 sends mode "01" to the SDK screen and flag 0 sends "00", as runUnionPayScreens
        // checks.
        js(0, "UnionPay.callUnionPay \"T100\" 1");
        runUnionPayScreens("01");
        // The second payment gets the success answer; the first got the default cancel.
        UPPayAssistEx.setAnswer("success");
        js(0, "UnionPay.callUnionPay \"T101\" 0");
        runUnionPayScreens("00");
        String all = String.join("\n", host.getJSCalls());
        assertTrue(all, all.contains("UnionPay.callUnionPay resolve {\"code\":\"cancel\",\"statusInfo\":\"用户取消了支付\"}"));
        assertTrue(all, all.contains("UnionPay.callUnionPay resolve {\"code\":\"success\",\"statusInfo\":\"支付成功\"}"));
    }

    /** Runs the screens a UnionPay payment opens, as the phone would: the hand-off and the SDK's. */
    private void runUnionPayScreens(String mode) {
        // The module started the hand-off from the resumed activity, so its intent is queued
        // there.
        Intent start = shadowOf(activity).getNextStartedActivity();
        UnionPayActivity handOff = Robolectric.buildActivity(UnionPayActivity.class, start).setup().get();
        // The hand-off starts the SDK screen for a result, carrying the mode.
        ShadowActivity.IntentForResult toSdk = shadowOf(handOff).getNextStartedActivityForResult();
        assertEquals(mode, toSdk.intent.getStringExtra("mode"));
        PayActivity sdk = Robolectric.buildActivity(PayActivity.class, toSdk.intent).setup().get();
        // The SDK screen sets its result and finishes during setup. The result is then fed back to
        // the hand-off, which finishes too.
        assertTrue(sdk.isFinishing());
        shadowOf(handOff).receiveResult(toSdk.intent, shadowOf(sdk).getResultCode(), shadowOf(sdk).getResultIntent());
        assertTrue(handOff.isFinishing());
    }

    /** The device has WeChat: its package, signed as the SDK expects, naming its pay screen. */
    private void installWeChat() throws Exception {
        // The SDK's expected signature is read from its class by reflection, so the installed
        // package passes the SDK's signature check.
        Field cert = Class.forName("com.tencent.mm.opensdk.openapi.WXApiImplComm").getDeclaredField("WX_APP_SIGNATURE");
        cert.setAccessible(true);
        PackageInfo info = new PackageInfo();
        info.packageName = "com.tencent.mm";
        info.signatures = new Signature[]{new Signature((String) cert.get(null))};
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        info.applicationInfo.metaData = new Bundle();
        // The pay entry class is named in the package's metadata; the test checks only the package
        // the pay intent goes to.
        info.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    /** WeChat's pay answer, sent to the app's wxapi entry as WeChat sends it. */
    private Activity answerFromWeChat(int errCode, String errStr) {
        PayResp resp = new PayResp();
        resp.errCode = errCode;
        resp.errStr = errStr;
        MMessageActV2.Args args = new MMessageActV2.Args();
        args.targetPkgName = app.getPackageName();
        args.targetClassName = WXPayEntryActivity.class.getName();
        args.bundle = new Bundle();
        resp.toBundle(args.bundle);
        // The sending context reports WeChat's package name, so the message appears to come from
        // WeChat.
        Context weChat = new ContextWrapper(app) {
            @Override
            public String getPackageName() {
                return "com.tencent.mm";
            }
        };
        // send must report success and leave a started intent for the entry activity.
        assertTrue(MMessageActV2.send(weChat, args));
        Intent intent = shadowOf(app).getNextStartedActivity();
        assertNotNull(intent);
        intent.putExtra("wx_token_key", "com.tencent.mm.openapi.token");
        return Robolectric.buildActivity(WXPayEntryActivity.class, intent).setup().get();
    }
}

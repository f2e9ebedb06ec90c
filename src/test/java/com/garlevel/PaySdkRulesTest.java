/*
 * Drives the payment SDK end to end under Robolectric against a local PayGateway that serves
 * orders from a JSON file, plus throwaway HTTP and HTTPS servers for the failure cases. setUp
 * builds a plain caller activity, grants phone-state permission, hands the application context to
 * AppContextHolder and routes every DeviceEnv result into the shared results list. lastCode and
 * nextScreen then wait, through await from PaySdkExampleTest, for the next result or started
 * activity. Each test starts payments or requests and asserts the ret_code mapping, the fields the
 * gateway received and the screens launched, and tearDown stops the gateway.
 */
package com.garlevel;

import static com.garlevel.PaySdkExampleTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.os.Bundle;

import com.garlevel.core.BaseTask;
import com.garlevel.core.DeviceEnv;
import com.garlevel.core.RequestMode;
import com.garlevel.crypto.AppContextHolder;
import com.garlevel.crypto.PayCrypto;
import com.garlevel.mobilebank.PayStarter;
import com.garlevel.mobilebank.activity.MobileBankActivity;
import com.garlevel.mobilebank.activity.PayReturnActivity;
import com.garlevel.mobilebank.pay.BankWebPayView;
import com.garlevel.mobilebank.pay.BocPayService;
import com.garlevel.mobilebank.pay.CmbPayService;
import com.garlevel.network.ApiClient;
import com.garlevel.network.HttpConnector;
import com.garlevel.securepay.token.TokenLauncher;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import gateway.PayGateway;

import java.net.InetSocketAddress;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Base64;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PaySdkRulesTest {
    final Context app = RuntimeEnvironment.getApplication();
    /**
     * Results arrive asynchronously, so tests read them only through lastCode after awaiting, or
     * inspect them directly right after a synchronous call.
     */
    final List<JSONObject> results = new ArrayList<JSONObject>();
    PayGateway gateway;
    Activity caller;

    @Before
    public void setUp() throws Exception {
        // Built fresh for each test and stopped in tearDown, so gateway state such as setPaid and
        // the recorded requests never carries from one test to the next.
        gateway = new PayGateway(0, "stubs/gateway/orders.json");
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        AppContextHolder.getInstance().setContext(app);
        DeviceEnv.setCallback(results::add);
        // The flag is static, so it is reset for each test to start with no payment marked in
        // progress.
        TokenLauncher.payInProgress = false;
    }

    @After
    public void tearDown() {
        gateway.stop();
    }

    /**
     * Waits until at least one result has arrived, then removes and returns the newest one's
     * ret_code, or an empty string if it has none (optString). Removing it makes the next call
     * wait for a fresh result, while older entries stay in the list.
     */
    String lastCode() throws Exception {
        await(() -> !results.isEmpty());
        return results.remove(results.size() - 1).optString("ret_code");
    }

    /**
     * Waits for the caller activity to start something, then pops that intent, so consecutive
     * calls see consecutive launches.
     */
    Intent nextScreen() throws Exception {
        await(() -> shadowOf(caller).peekNextStartedActivity() != null);
        return shadowOf(caller).getNextStartedActivity();
    }

    @Test
    public void payCryptoPacketsOpenOnlyWholeUnderTheMatchingKey() throws Exception {
        // getEncoded gives X.509 for the public key and PKCS#8 for the private key, and both are
        // Base64-encoded because that is the form the PayCrypto calls take.
        KeyPairGenerator gen = KeyPairGenerator.getInstance("RSA");
        gen.initialize(2048);
        KeyPair keys = gen.generateKeyPair();
        String pub = Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
        String priv = Base64.getEncoder().encodeToString(keys.getPrivate().getEncoded());
        // Besides the RSA public key, the packet takes an HMAC key, a 16-character AES key and an
        // 8-character IV. The non-ASCII text checks the charset round trip.
        String packet = PayCrypto.buildEncryptedPacket("{\"a\":\"订单\"}", pub, "hmackey123456789", "aeskey1234567890", "iv345678");
        assertEquals("{\"a\":\"订单\"}", PayCrypto.decryptPacket(packet, priv));
        // Keeps everything up to and including the last '$' and drops the final field. Both a
        // forged final field (AAAA) and an empty one must make decryptPacket return null rather
        // than the plaintext.
        String unsigned = packet.substring(0, packet.lastIndexOf('$') + 1);
        assertNull(PayCrypto.decryptPacket(unsigned + "AAAA", priv));
        assertNull(PayCrypto.decryptPacket(unsigned, priv));
        // 16 key bytes give AES-128, and the same 8-byte nonce is used in both directions, so
        // encrypting and then decrypting the UTF-8 bytes must return the original string.
        byte[] key = "0123456789abcdef".getBytes();
        assertEquals("金额 1.00", PayCrypto.aesCtrDecrypt(PayCrypto.aesCtrEncrypt("金额 1.00".getBytes("UTF-8"), key, "12345678".getBytes()), key, "12345678".getBytes()));
    }

    @Test
    public void apiClientTakesTheGatewayKeyAndRetriesAtMostThreeTimes() throws Exception {
        // Clears the store so the ver_pub_key checked below can only have been written by this
        // request.
        app.getSharedPreferences("store", 0).edit().clear().commit();
        RequestMode.initFromUrl(gateway.payUrl("PAY-QUICK"));
        JSONObject reply = ApiClient.request(new JSONObject().put("token", "PAY-QUICK"), "paytokenquery.htm", RequestMode.DEFAULT, false);
        assertEquals("0000", reply.getString("ret_code"));
        // The gateway's reply carries key version 1.0.1, and ApiClient persists it under
        // ver_pub_key.
        assertEquals("1.0.1", app.getSharedPreferences("store", 0).getString("ver_pub_key", ""));

        AtomicInteger hits = new AtomicInteger();
        String pub = Base64.getEncoder().encodeToString(KeyPairGenerator.getInstance("RSA").generateKeyPair().getPublic().getEncoded());
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            // /key always answers 444444 with the public key generated above and version 9, while
            // every other path gets a body that is not JSON. The single quotes still parse because
            // org.json accepts them.
            byte[] body = (path.startsWith("/key") ? "{'ret_code':'444444','pub_key':'" + pub + "','ver_pub_key':'9'}" : "not json").getBytes();
            hits.incrementAndGet();
            // /down is the only path answered with HTTP 500.
            ex.sendResponseHeaders(path.startsWith("/down") ? 500 : 200, body.length);
            ex.getResponseBody().write(body);
            ex.close();
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();
        try {
            // Each pair is a path and the ret_code it should yield. 444444 comes back unchanged
            // once the retries are spent, while a 500 status and an unparsable 200 body both map
            // to 1007.
            for (String[] c : new String[][] {{"/key", "444444"}, {"/down", "1007"}, {"/text", "1007"}}) {
                RequestMode.initFromUrl(base + c[0] + "?token=T");
                assertEquals(c[1], ApiClient.request(new JSONObject(), "x.htm", RequestMode.DEFAULT, false).getString("ret_code"));
            }
            // Four hits on /key (the first request plus three repeats after 444444 replies) and
            // one each on /down and /text, so neither of the other failures is retried.
            assertEquals(4 + 1 + 1, hits.get());
        } finally {
            server.stop(0);
        }
    }

    /**
     * Minimal BaseTask that never runs in the background. route feeds a reply straight into the
     * protected dispatchResult, and the two overrides append to seen so the order of the callbacks
     * can be asserted.
     */
    static class Routes extends BaseTask {
        String seen = "";

        Routes(Context context) {
            super(context);
        }

        void route(String reply) throws Exception {
            dispatchResult(new JSONObject(reply));
        }

        @Override
        protected Object doInBackground(Object[] params) {
            return null;
        }

        @Override
        public void onSuccess(JSONObject result) {
            seen += "success ";
        }

        @Override
        public void onSpecialResult(JSONObject result) {
            seen += "special ";
        }
    }

    @Test
    public void baseTaskRoutesRepliesByRetCode() throws Exception {
        Routes task = new Routes(caller);
        task.route("{'ret_code':'0000'}");
        task.route("{'ret_code':'8888'}");
        assertEquals("success special ", task.seen);
        // 1144 with error_show_mode 1 must not reach the callback.
        task.route("{'ret_code':'1144','error_show_mode':'1'}");
        assertTrue(results.isEmpty());
        // For 2001 the newest result is the object parsed from pay_notify (ret_code P1), not the
        // reply itself or sign_notify.
        task.route("{'ret_code':'2001','error_show_mode':'1','pay_notify':\"{'ret_code':'P1'}\",'sign_notify':\"{'ret_code':'S1'}\"}");
        assertEquals("P1", lastCode());
        // When sign_notify is not JSON, the reply itself is delivered as 2002 with error_show_mode
        // removed. results.get(0) is checked before lastCode consumes it.
        task.route("{'ret_code':'2002','error_show_mode':'1','sign_notify':'not json'}");
        assertFalse(results.get(0).has("error_show_mode"));
        assertEquals("2002", lastCode());
        // Without error_show_mode, 2003 only shows ret_msg as a toast and calls nothing back.
        task.route("{'ret_code':'2003','ret_msg':'余额不足'}");
        assertTrue(results.isEmpty());
        assertEquals("余额不足", ShadowToast.getTextOfLatestToast());

        // fillBasicSettings adds flag_chnl and a basicSettingDomain field that holds the device
        // data as a JSON string, hence the second parse.
        JSONObject param = new JSONObject();
        task.fillBasicSettings(param);
        JSONObject device = new JSONObject(param.getString("basicSettingDomain"));
        assertEquals("0", param.getString("flag_chnl"));
        assertEquals(app.getPackageName(), device.getString("app_id"));
        assertEquals("35", device.getString("os_sdk"));
        assertTrue(device.has("net_type") && device.has("machine_id") && device.has("screen"));
    }

    @Test
    public void httpsGoesThroughThePinnedFactoryWhichRefusesAnUnknownIssuer() throws Exception {
        // The server side uses a self-signed key pair from a PKCS12 test resource. The client
        // trusts no issuer for it.
        KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(getClass().getResourceAsStream("/icbc/selfsigned.p12"), "changeit".toCharArray());
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(store, "changeit".toCharArray());
        SSLContext tls = SSLContext.getInstance("TLS");
        tls.init(kmf.getKeyManagers(), null, null);
        HttpsServer server = HttpsServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(tls));
        server.createContext("/", ex -> ex.sendResponseHeaders(200, -1));
        server.start();
        try {
            String url = "https://127.0.0.1:" + server.getAddress().getPort() + "/v1?token=T";
            HttpsURLConnection connection = (HttpsURLConnection) HttpConnector.open(url);
            // HttpConnector puts PinnedSSLSocketFactory on https connections, and this checks it
            // by simple class name only.
            assertEquals("PinnedSSLSocketFactory", connection.getSSLSocketFactory().getClass().getSimpleName());
            RequestMode.initFromUrl(url);
            // The pinned factory does not know the issuer, so the handshake fails, and ApiClient
            // reports that as 1007, the same code as an HTTP failure.
            assertEquals("1007", ApiClient.request(new JSONObject(), "x.htm", RequestMode.DEFAULT, false).getString("ret_code"));
        } finally {
            server.stop(0);
        }
    }

    @Test
    public void paySubmitSendsTheFieldsOfItsJoinModeAndIsUnpaidUnlessSet() throws Exception {
        // PAY-QUICK starts unpaid, so after payprocess.htm is posted the payment ends with 1006.
        TokenLauncher.startPay(caller, gateway.payUrl("PAY-QUICK"), 0, results::add, false);
        assertEquals("1006", lastCode());
        // lastRequest gives the JSON body the gateway last received on that path, which shows what
        // the SDK sent.
        JSONObject sent = gateway.lastRequest("payprocess.htm");
        assertEquals("1", sent.getString("mod_passwd"));
        assertEquals("AG0003", sent.getString("no_agree"));
        assertTrue(new JSONObject(sent.getString("basicSettingDomain")).has("os_sdk"));
        // Marking the order paid on the gateway turns the same flow into 0000.
        gateway.setPaid("PAY-QUICK");
        TokenLauncher.startPay(caller, gateway.payUrl("PAY-QUICK"), 0, results::add, false);
        assertEquals("0000", lastCode());

        // join_mode 4 with mod_passwd "A": card and holder fields, no mod_passwd; signed -> card list
        TokenLauncher.startPay(caller, gateway.payUrl("PAY-FOUR"), 0, results::add, false);
        assertTrue(nextScreen().getComponent().getClassName().endsWith("PayBankListActivity"));
        sent = gateway.lastRequest("payprocess.htm");
        assertEquals("6228480000001234", sent.getString("card_no"));
        assertEquals("110101199001011234", sent.getString("id_no"));
        assertFalse(sent.has("mod_passwd") || sent.has("no_agree"));
        // A card-list screen comes up instead of a result, so no callback has fired yet.
        assertTrue(results.isEmpty());
    }

    /**
     * Installs appPackage in the shadow package manager so the SDK sees that app as present. It
     * then starts the payment, builds MobileBankActivity from the intent launched on the caller,
     * and waits until that activity starts its own next screen. The returned controller lets tests
     * drive pause and resume.
     */
    ActivityController<MobileBankActivity> openBank(String token, String appPackage) throws Exception {
        PackageInfo info = new PackageInfo();
        info.packageName = appPackage;
        shadowOf(app.getPackageManager()).installPackage(info);
        PayStarter.start(caller, gateway.payUrl(token), 0, results::add);
        ActivityController<MobileBankActivity> controller = Robolectric.buildActivity(MobileBankActivity.class, nextScreen()).setup();
        await(() -> shadowOf(controller.get()).peekNextStartedActivity() != null);
        return controller;
    }

    @Test
    public void bankAppReturnIsMappedOnResume() throws Exception {
        ActivityController<MobileBankActivity> controller = openBank("BANK-ABC-APP", com.a.a.a.BANK_APP);
        Intent bankApp = shadowOf(controller.get()).getNextStartedActivity();
        assertEquals(com.a.a.a.BANK_APP, bankApp.getPackage());
        assertEquals("ABC20240004", bankApp.getStringExtra("token"));
        // Pairs of return JSON and the expected code: STT 0000 maps to LE0000, 9999 and a missing
        // result map to LE1006, and any other STT maps to LE1001.
        String[][] cases = {{"{'STT':'0000'}", "LE0000"}, {"{'STT':'9999'}", "LE1006"}, {"{'STT':'1234'}", "LE1001"}, {null, "LE1006"}};
        for (String[] c : cases) {
            PayReturnActivity.resultData = "x";
            Robolectric.buildActivity(PayReturnActivity.class, new Intent().putExtra("result", c[0])).setup();
            // The return is only read when the activity resumes, hence the pause and resume after
            // each return screen.
            controller.pause().resume();
            assertEquals(c[1], lastCode());
        }

        Intent bocApp = shadowOf(openBank("BANK-BOC-APP", "com.chinamworld.bocmbci").get()).getNextStartedActivity();
        // For BOC the order string travels as the param query parameter of the intent's data URI.
        assertEquals("orderNo=MB20240005&amount=18.80&sign=BOC5", bocApp.getData().getQueryParameter("param"));

        // No return screen is built here, and resuming after the launch alone gives LE0003.
        openBank("BANK-ICBC-APP", "com.icbc").pause().resume();
        assertEquals("LE0003", lastCode());
    }

    @Test
    public void bankViewsKeepTheWholeTokenAndBearReturnScreensWithoutMetaData() throws Exception {
        PackageInfo bankApp = new PackageInfo();
        bankApp.packageName = com.a.a.a.BANK_APP;
        shadowOf(app.getPackageManager()).installPackage(bankApp);
        BankWebPayView abc = new BankWebPayView(caller, "01030000");
        // The TOKEN query parameter is taken whole, keeping its == padding, and passed on as the
        // token extra of the launched screen.
        abc.onPayResponse(new JSONObject(), "http://127.0.0.1/pay?a=1&TOKEN=QUJDRA==", new JSONObject(), "3");
        assertEquals("QUJDRA==", nextScreen().getStringExtra("token"));
        // An empty TOKEN value still launches, with an empty token extra.
        abc.onPayResponse(new JSONObject(), "http://127.0.0.1/pay?TOKEN=", new JSONObject(), "3");
        assertEquals("", nextScreen().getStringExtra("token"));

        // Registers both return activities for this package, CMB with an empty meta-data bundle
        // and BOC with none. In both cases getAppInformation must give null.
        for (String name : new String[] {"PayReturnCMBActivity", "PayReturnBOCActivity"}) {
            ActivityInfo info = new ActivityInfo();
            info.packageName = app.getPackageName();
            info.name = "com.yintong.secure.activity." + name;
            info.metaData = name.contains("CMB") ? new Bundle() : null;
            shadowOf(app.getPackageManager()).addOrUpdateActivity(info);
        }
        assertNull(new CmbPayService(caller, "03080000").getAppInformation());
        assertNull(new BocPayService(caller, "01040000").getAppInformation());
    }
}

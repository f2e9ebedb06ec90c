/*
 * Each entry is started with a URL built from an order token, and the test checks either the
 * screen it opens or the JSON result its callback receives. The callback only appends to results;
 * outcome polls the main looper until a started activity or a result appears, prints it, then
 * consumes it. Screens are not launched by Robolectric, so the tests build them from the returned
 * intent and drive them directly. TokenLauncher's static in-progress flags survive between calls
 * and are reset in setUp and by hand inside the tests.
 */
package com.garlevel;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.garlevel.mobilebank.PayStarter;
import com.garlevel.mobilebank.R;
import com.garlevel.mobilebank.activity.MobileBankActivity;
import com.garlevel.securepay.token.TokenLauncher;
import com.garlevel.securepay.token.activity.PayBankListActivity;
import com.garlevel.securepay.token.activity.SignCardFourPreActivity;

import gateway.PayGateway;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

/**
 * The library example (README): calls the pay SDK's entries PayStarter.start and
 * TokenLauncher.startPay / startSign against the gateway stand-in and prints each result and
 * screen. -Dgateway=http://127.0.0.1:PORT/v1 uses a running stand-in, else one is started here.
 */
@RunWith(RobolectricTestRunner.class)
public class PaySdkExampleTest {
    /**
     * Null when no gateway property is set; a local gateway is then started for each test.
     */
    static final String BASE = System.getProperty("gateway");
    PayGateway gateway;
    Activity caller;
    final List<JSONObject> results = new ArrayList<JSONObject>();

    @Before
    public void setUp() throws Exception {
        // The local gateway serves the orders in the given file; tearDown stops only a gateway
        // that was started here.
        gateway = BASE == null ? new PayGateway(0, "stubs/gateway/orders.json") : null;
        caller = Robolectric.buildActivity(Activity.class).setup().get();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        // Static flags that block a second flow of the same kind until a result arrives, so they
        // are cleared before every test.
        TokenLauncher.payInProgress = TokenLauncher.signInProgress = false;
    }

    @After
    public void tearDown() {
        if (gateway != null) {
            gateway.stop();
        }
    }

    String url(String token) {
        // A local gateway builds its own pay URL; otherwise the token is appended to the
        // property's base as a query parameter.
        return gateway != null ? gateway.payUrl(token) : BASE + "?token=" + token;
    }

    static void await(BooleanSupplier done) throws InterruptedException {
        // Polls for up to 20 seconds, running main-looper work on each pass, because flows answer
        // after network calls and posted callbacks. It returns silently on timeout, leaving the
        // failure to the caller.
        for (long end = System.currentTimeMillis() + 20000; !done.getAsBoolean() && System.currentTimeMillis() < end; ) {
            ShadowLooper.idleMainLooper();
            Thread.sleep(10);
        }
    }

    /** The flow's outcome: the screen it opened, else its result. */
    Object outcome(String what) throws Exception {
        await(() -> !results.isEmpty() || shadowOf(caller).peekNextStartedActivity() != null);
        // A started screen takes priority, and any result stays queued for the next outcome call.
        Intent screen = shadowOf(caller).getNextStartedActivity();
        Object outcome = screen != null ? screen : results.remove(0);
        System.out.println(what + " -> " + (screen != null ? "screen " + screen.getComponent().getShortClassName() : "result " + outcome));
        return outcome;
    }

    static String code(Object result) {
        // optString gives an empty string when the result has no ret_code.
        return ((JSONObject) result).optString("ret_code");
    }

    @Test
    public void bankOrderWithWebFlagShowsTheBankPageAndTheBackKeyGivesLE0002() throws Exception {
        PayStarter.start(caller, url("BANK-CCB-WEB"), 0, results::add);
        Intent intent = (Intent) outcome("PayStarter, CCB order, mobileFlag 0");
        // The started intent is turned into a real activity here, because Robolectric does not
        // launch it.
        MobileBankActivity screen = Robolectric.buildActivity(MobileBankActivity.class, intent).setup().get();
        View page = ((ViewGroup) screen.findViewById(android.R.id.content)).getChildAt(0);
        // The bank page becomes visible only after it loads asynchronously.
        await(() -> page.getVisibility() == View.VISIBLE);
        String title = ((TextView) screen.findViewById(R.id.mb_tv_title_text)).getText().toString();
        System.out.println("  MobileBankActivity shows the bank page of " + title);
        assertEquals("中国建设银行", title);
        // No result is reported while the bank page is showing.
        assertTrue(results.isEmpty());

        // Back on the bank page ends the flow with LE0002 and finishes the screen.
        screen.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        System.out.println("  back key -> result " + results);
        assertEquals("LE0002", code(results.remove(0)));
        assertTrue(screen.isFinishing());
    }

    @Test
    public void bankOrderWithFlag1IsAnUnsupportedChannel() throws Exception {
        PayStarter.start(caller, url("BANK-ABC-OFF"), 0, results::add);
        // The screen opens for this order too, then reports LE1022 instead of showing a page.
        Robolectric.buildActivity(MobileBankActivity.class, (Intent) outcome("PayStarter, ABC order, mobileFlag 1")).setup();
        assertEquals("LE1022", code(outcome("  MobileBankActivity")));
    }

    @Test
    public void payStarterChecksItsInput() throws Exception {
        // An empty URL and a URL without a token both fail with 1004 before any order is looked
        // up; an unknown token gives 1001.
        PayStarter.start(caller, "", 0, results::add);
        assertEquals("1004", code(outcome("PayStarter, empty url")));
        PayStarter.start(caller, "http://127.0.0.1/v1", 0, results::add);
        assertEquals("1004", code(outcome("PayStarter, url without token")));
        PayStarter.start(caller, url("NO-SUCH-ORDER"), 0, results::add);
        assertEquals("1001", code(outcome("PayStarter, unknown token")));
        // With phone-state permission denied, a valid order fails with 2102, and the message names
        // the missing permission.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_PHONE_STATE);
        PayStarter.start(caller, url("BANK-CCB-WEB"), 0, results::add);
        JSONObject noPermission = (JSONObject) outcome("PayStarter, no phone permission");
        assertEquals("2102", code(noPermission));
        assertTrue(noPermission.getString("ret_msg").endsWith("(READ_PHONE_STATE)"));
    }

    @Test
    public void payTokenFlowsDispatchByJoinMode() throws Exception {
        TokenLauncher.startPay(caller, url("PAY-CARDS"), 0, results::add, false);
        Intent list = (Intent) outcome("startPay, join_mode 0 with saved cards");
        assertEquals(PayBankListActivity.class.getName(), list.getComponent().getClassName());
        // The bank list screen shows one line per entry, three for this order.
        ViewGroup lines = (ViewGroup) ((ViewGroup) Robolectric.buildActivity(PayBankListActivity.class, list).setup().get()
                .findViewById(android.R.id.content)).getChildAt(0);
        for (int i = 0; i < lines.getChildCount(); i++) {
            System.out.println("  " + ((TextView) lines.getChildAt(i)).getText());
        }
        assertEquals(3, lines.getChildCount());
        // one pay flow at a time: this call is dropped while the first has no result
        TokenLauncher.startPay(caller, "", 0, results::add, false);
        ShadowLooper.idleMainLooper();
        assertTrue(results.isEmpty());
        // The first flow never reports a result, so the flag is cleared by hand.
        TokenLauncher.payInProgress = false;

        TokenLauncher.startPay(caller, url("PAY-QUICK"), 0, results::add, false);
        // This flow reports a result, which clears the flag by itself.
        assertEquals("1006", code(outcome("startPay, join_mode 1, mod_passwd 1 (unpaid)")));
        assertTrue(!TokenLauncher.payInProgress);
        TokenLauncher.startPay(caller, url("PAY-ODD"), 0, results::add, false);
        // A join mode the launcher does not handle gives 9999, and empty parameters give 1004.
        assertEquals("9999", code(outcome("startPay, unknown join_mode")));
        TokenLauncher.startPay(caller, "", 0, results::add, false);
        assertEquals("1004", code(outcome("startPay, empty params")));
    }

    @Test
    public void signTokenFlowOpensTheSigningScreenOfItsJoinMode() throws Exception {
        TokenLauncher.startSign(caller, url("SIGN-FOUR"), 0, results::add, false);
        Intent screen = (Intent) outcome("startSign, join_mode 4");
        assertEquals(SignCardFourPreActivity.class.getName(), screen.getComponent().getClassName());
        // Cleared by hand, as the opened signing screen reports no result here.
        TokenLauncher.signInProgress = false;
        TokenLauncher.startSign(caller, url("SIGN-CARD"), 0, results::add, false);
        assertTrue(((Intent) outcome("startSign, join_mode 2")).getComponent().getClassName().endsWith("SignCardActivity"));
    }
}

/*
 * Exercises HttpExecutor through RequestManager against a local JDK HttpServer. The server starts
 * on a free port per test and is set as ServerHost. Its single handler picks a reply by path: an
 * echo of method, query and body; a JSONP-wrapped update payload; a -99 code; a token-checked
 * endpoint; a login that mints a new token; a 500; and a first /slow call that stalls three
 * seconds. Raw reply strings reach the replies queue through send, so each test polls reply() in
 * the order it expects answers.
 */
package com.brabevio.newretail.base.http;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brabevio.abc.core.event.*;
import com.brabevio.abc.network.session.SessionManager;
import com.brabevio.abc.request.RequestManager;
import com.brabevio.abc.request.model.*;
import com.brabevio.api.ApiResponse;
import com.brabevio.config.AppConfig;
import com.brabevio.demo.base.app.BaseActivity;
import com.brabevio.newretail.base.*;
import com.brabevio.newretail.base.app.BaseApplication;
import com.brabevio.newretail.base.event.EventCodes;
import com.brabevio.newretail.base.status.AppStatusReporter;
import com.brabevio.newretail.base.status.store.AccountStore;
import com.brabevio.update.UpdateInfo;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.*;
import java.net.*;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.*;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.*;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = BaseApplication.class)
public class HttpExecutorTest {
    private static final Request.RequestType GET = Request.RequestType.REQUEST_TYPE_GET;
    private static final Request.RequestType POST = Request.RequestType.REQUEST_TYPE_POST;
    private static final Request.RequestType UPLOAD = Request.RequestType.REQUEST_TYPE_FILE_UPLOAD;
    private HttpServer server;
    private String host;
    private final AtomicInteger logins = new AtomicInteger();
    private final AtomicInteger slowHits = new AtomicInteger();
    /**
     * The only token /secure accepts, which starts as "none". Each login replaces it with T1, T2
     * and so on, and any other token gets 401.
     */
    private volatile String validToken = "none";
    private final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            // Status defaults to 200; /broken forces 500 while still sending the default body.
            int status = path.equals("/broken") ? 500 : 200;
            String text = "{\"code\":\"0\"}";
            if (path.equals("/echo")) {
                JsonObject echo = new JsonObject();
                echo.addProperty("msg", ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + body);
                text = echo.toString();
            } else if (path.equals("/jsonp")) {
                text = "jsonp({\"code\":\"0\",\"data\":{\"versionCode\":\"7\"}})";
            } else if (path.equals("/lost")) {
                text = "{\"code\":\"-99\"}";
            } else if (path.equals("/secure")) {
                status = validToken.equals(ex.getRequestHeaders().getFirst("token")) ? 200 : 401;
            } else if (path.equals("/api/login")) {
                validToken = "T" + logins.incrementAndGet();
                text = "{\"code\":\"0\",\"data\":{\"token\":\"" + validToken + "\"}}";
            } else if (path.equals("/slow") && slowHits.incrementAndGet() == 1) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ignored) {
                }
            }
            byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        // Points the server host here and blanks the update host. The idle lets queued startup
        // work run, and a live BaseActivity is stored in BaseActivity.current, which the logout
        // test later clears.
        AppConfig.update("ServerHost=" + host + "\nCheckUpdateHost=");
        shadowOf(Looper.getMainLooper()).idle();
        BaseActivity.current = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private RequestWrapper send(Request.RequestType type, String path) {
        return send(new Request(type, host, path));
    }

    private RequestWrapper send(Request request) {
        // Every reply from this helper goes to the shared queue; the returned wrapper lets tests
        // read the parsed response or its id.
        return RequestManager.execute(request, (wrapper, raw) -> replies.add(raw));
    }

    private String reply() throws InterruptedException {
        // Waits up to 10 seconds and returns null on timeout, so a missing reply fails the
        // following assertion instead of hanging.
        return replies.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void requestsRunAndTheirRepliesAreParsed() throws Exception {
        // GET puts params in the query with an empty body, so the echo reads "GET a=1 ". POST
        // sends them in the body with no query, hence "POST null b=2".
        send(new Request(GET, host, "/echo").param("a", "1"));
        assertTrue(reply().contains("GET a=1 "));
        send(new Request(POST, host, "/echo").param("b", "2"));
        assertTrue(reply().contains("POST null b=2"));
        File file = File.createTempFile("doc", ".txt");
        Files.write(file.toPath(), "hello-file".getBytes(StandardCharsets.UTF_8));
        // An upload is a multipart POST. Plain params stay in the query (c=3), while the upload
        // param and the file appear as form parts in the body.
        send(new Request(UPLOAD, host, "/echo").param("c", "3").uploadParam("note", "memo").file("doc", file));
        String upload = new JSONObject(reply()).getString("msg");
        assertTrue(upload, upload.startsWith("POST c=3 ") && upload.contains("name=\"note\"")
                && upload.contains("filename=\"" + file.getName() + "\"") && upload.contains("hello-file"));
        // The raw reply keeps the jsonp( wrapper, but parsing into ApiResponse<UpdateInfo> still
        // yields versionCode "7".
        RequestWrapper jsonp = send(new Request(GET, host, "/jsonp")
                .setResponseType(new TypeToken<ApiResponse<UpdateInfo>>() {}.getType()));
        assertTrue(reply().startsWith("jsonp("));
        assertEquals("7", ((UpdateInfo) ((ApiResponse<?>) jsonp.getResponse()).getData()).getVersionCode());
    }

    @Test
    public void failuresComeAsErrorReplies() throws Exception {
        // Error replies are JSON: a 500 gives result "error", code 500 and httpStatus 500.
        send(POST, "/broken");
        JSONObject error = new JSONObject(reply());
        assertEquals("error 500 500", error.get("result") + " " + error.get("code") + " " + error.get("httpStatus"));
        int closed;
        // Binds and then closes a socket to get a port nothing listens on, so connections there
        // are refused.
        try (ServerSocket socket = new ServerSocket(0, 1, InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        host = "http://127.0.0.1:" + closed;
        send(GET, "/x");
        // A refused GET reports httpStatus -1; the refused upload reports code -1 and carries no
        // httpStatus field.
        assertEquals(-1, new JSONObject(reply()).getInt("httpStatus"));
        send(UPLOAD, "/x");
        error = new JSONObject(reply());
        assertEquals(-1, error.getInt("code"));
        assertFalse(error.has("httpStatus"));
    }

    @Test
    public void invalidTokenLogsInAgainAndReplays() throws Exception {
        // With stored credentials, a 401 from /secure triggers exactly one login. The new token T1
        // goes to both the session and the account store, and the original request is replayed and
        // returns the normal reply.
        AppStatusReporter.getAccount().setUserName("demo");
        AppStatusReporter.getAccount().setPassword("demo-pass");
        SessionManager.getInstance().setToken("stale");
        send(GET, "/secure");
        assertEquals("{\"code\":\"0\"}", reply());
        assertEquals(1, logins.get());
        assertEquals("T1", SessionManager.getInstance().getToken());
        assertEquals("T1", AccountStore.load().getToken());
        // A later login-success event must not replay anything, so the queue stays empty for a
        // second.
        EventBus.getInstance().onEvent(new Event() {
            public int getEventId() {
                return EventCodes.EVENT_LOGIN_SUCCESS;
            }
        });
        assertNull(replies.poll(1, TimeUnit.SECONDS));
    }

    @Test
    public void eachRequestAnswersItsOwnCallback() throws Exception {
        LinkedBlockingQueue<String> first = new LinkedBlockingQueue<>();
        // The slow request goes straight to the executor with its own callback. The echo sent
        // after it must answer first and reach only the shared queue, so replies are not crossed
        // between concurrent requests.
        HttpExecutor.getInstance().execute(new RequestWrapper(new Request(GET, host, "/slow"), null), (w, raw) -> first.add(raw));
        send(GET, "/echo");
        assertTrue(reply().contains("GET"));
        assertEquals("{\"code\":\"0\"}", first.poll(10, TimeUnit.SECONDS));
    }

    @Test
    public void lostLoginAndInvalidTokenWithoutAutoLoginLogOut() throws Exception {
        // No password means no automatic login, so both the -99 code and a 401 end in a logout
        // route.
        AppStatusReporter.getAccount().setPassword(null);
        Routes boot = Routes.registerBoot();
        RequestWrapper lost = send(GET, "/lost");
        reply();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-99", lost.getResponse().getCode());
        // The -99 reply still arrives parsed, and the fixed toast text shows once the main looper
        // idles.
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        send(GET, "/secure");
        send(UPLOAD, "/secure");
        // Three logout routes: one from /lost and one each from the GET and the upload to /secure.
        for (int i = 0; i < 3; i++) {
            assertEquals("boot/logOut/-1", boot.seen.poll(10, TimeUnit.SECONDS));
        }
        // Counting restarts here, so the idle shows the two toasts still pending from the /secure
        // calls. Neither 401 reaches the reply queue.
        ShadowToast.reset();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, ShadowToast.shownToastCount());
        assertNull(replies.poll());
        // Even with no current activity, the logout route is still sent.
        BaseActivity.current = null;
        send(GET, "/secure");
        assertEquals("boot/logOut/-1", boot.seen.poll(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void retryRunsARunningRequestAgain() throws Exception {
        // The first /slow call stalls. Retrying it by id makes a second hit that answers within 2
        // seconds, and the stalled original's reply is then never delivered within the next 3.
        RequestWrapper slow = send(GET, "/slow");
        Thread.sleep(300);
        HttpExecutor.getInstance().retryRequest(new RetryRequest(slow.getId()));
        assertEquals("{\"code\":\"0\"}", replies.poll(2, TimeUnit.SECONDS));
        assertEquals(2, slowHits.get());
        assertNull(replies.poll(3, TimeUnit.SECONDS));
    }
}

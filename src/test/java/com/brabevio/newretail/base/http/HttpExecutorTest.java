package com.brabevio.newretail.base.http;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.brabevio.abc.network.session.SessionManager;
import com.brabevio.abc.request.RequestManager;
import com.brabevio.abc.request.model.Request;
import com.brabevio.abc.request.model.RequestWrapper;
import com.brabevio.abc.request.model.RetryRequest;
import com.brabevio.api.ApiResponse;
import com.brabevio.config.AppConfig;
import com.brabevio.demo.base.app.BaseActivity;
import com.brabevio.newretail.base.MainProcessApp;
import com.brabevio.newretail.base.Routes;
import com.brabevio.newretail.base.status.AppStatusReporter;
import com.brabevio.newretail.base.status.store.Account;
import com.brabevio.newretail.base.status.store.AccountStore;
import com.brabevio.update.UpdateInfo;
import com.google.gson.JsonObject;
import com.google.gson.reflect.TypeToken;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.concurrent.Executors;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
@Config(application = MainProcessApp.class)
public class HttpExecutorTest {
    private HttpServer server;
    private String host;
    private final AtomicInteger logins = new AtomicInteger();
    private final AtomicInteger slowHits = new AtomicInteger();
    private volatile String validToken = "none";
    private final LinkedBlockingQueue<String> replies = new LinkedBlockingQueue<>();

    @Before
    public void setUp() throws Exception {
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.setExecutor(Executors.newCachedThreadPool());
        server.createContext("/", ex -> {
            String path = ex.getRequestURI().getPath();
            String body = new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8);
            JsonObject reply = new JsonObject();
            reply.addProperty("code", "0");
            int status = 200;
            String text = null;
            if (path.equals("/echo")) {
                reply.addProperty("msg", ex.getRequestMethod() + " " + ex.getRequestURI().getRawQuery() + " " + body);
            } else if (path.equals("/jsonp")) {
                text = "jsonp({\"code\":\"0\",\"msg\":\"inside\"})";
            } else if (path.equals("/typed")) {
                text = "{\"code\":\"0\",\"data\":{\"versionCode\":\"7\"}}";
            } else if (path.equals("/lost")) {
                reply.addProperty("code", "-99");
            } else if (path.equals("/secure")) {
                status = validToken.equals(ex.getRequestHeaders().getFirst("token")) ? 200 : 401;
                reply.addProperty("msg", "secret");
            } else if (path.equals("/api/login")) {
                validToken = "T" + logins.incrementAndGet();
                text = "{\"code\":\"0\",\"data\":{\"token\":\"" + validToken + "\"}}";
            } else if (path.equals("/slow") && slowHits.incrementAndGet() == 1) {
                try {
                    Thread.sleep(3000);
                } catch (InterruptedException ignored) {
                }
            } else if (path.equals("/broken")) {
                status = 500;
            }
            byte[] bytes = (text != null ? text : reply.toString()).getBytes(StandardCharsets.UTF_8);
            ex.sendResponseHeaders(status, bytes.length);
            try (OutputStream out = ex.getResponseBody()) {
                out.write(bytes);
            }
        });
        server.start();
        host = "http://127.0.0.1:" + server.getAddress().getPort();
        AppConfig.update("ServerHost=" + host + "\nCheckUpdateHost=");
        shadowOf(Looper.getMainLooper()).idle();
        BaseActivity.current = Robolectric.buildActivity(BaseActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        server.stop(0);
    }

    private RequestWrapper send(Request request) {
        return RequestManager.execute(request, (wrapper, raw) -> replies.add(raw));
    }

    private String reply() throws InterruptedException {
        return replies.poll(10, TimeUnit.SECONDS);
    }

    @Test
    public void getPostAndUploadReachTheServer() throws Exception {
        send(new Request(Request.RequestType.REQUEST_TYPE_GET, host, "/echo").param("a", "1"));
        assertTrue(reply().contains("GET a=1 "));
        send(new Request(Request.RequestType.REQUEST_TYPE_POST, host, "/echo").param("b", "2"));
        assertTrue(reply().contains("POST null b=2"));
        File file = File.createTempFile("doc", ".txt");
        Files.write(file.toPath(), "hello-file".getBytes(StandardCharsets.UTF_8));
        send(new Request(Request.RequestType.REQUEST_TYPE_FILE_UPLOAD, host, "/echo")
                .param("c", "3").uploadParam("note", "memo").file("doc", file));
        String upload = new JSONObject(reply()).getString("msg");
        assertTrue(upload, upload.startsWith("POST c=3 ") && upload.contains("name=\"note\"")
                && upload.contains("memo") && upload.contains("filename=\"" + file.getName() + "\"")
                && upload.contains("hello-file"));
    }

    @Test
    public void jsonpIsUnwrappedAndResponseTypesAreParsed() throws Exception {
        RequestWrapper jsonp = send(new Request(Request.RequestType.REQUEST_TYPE_GET, host, "/jsonp"));
        assertTrue(reply().startsWith("jsonp("));
        assertEquals("inside", jsonp.getResponse().getMsg());
        RequestWrapper typed = send(new Request(Request.RequestType.REQUEST_TYPE_GET, host, "/typed")
                .setResponseType(new TypeToken<ApiResponse<UpdateInfo>>() {}.getType()));
        reply();
        assertEquals("7", ((UpdateInfo) ((ApiResponse<?>) typed.getResponse()).getData()).getVersionCode());
    }

    @Test
    public void failuresComeAsErrorReplies() throws Exception {
        send(new Request(Request.RequestType.REQUEST_TYPE_POST, host, "/broken"));
        JSONObject error = new JSONObject(reply());
        assertEquals("error", error.getString("result"));
        assertEquals(500, error.getInt("code"));
        assertEquals(500, error.getInt("httpStatus"));
        int closed;
        try (ServerSocket socket = new ServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            closed = socket.getLocalPort();
        }
        String nowhere = "http://127.0.0.1:" + closed;
        send(new Request(Request.RequestType.REQUEST_TYPE_GET, nowhere, "/x"));
        assertEquals(-1, new JSONObject(reply()).getInt("httpStatus"));
        send(new Request(Request.RequestType.REQUEST_TYPE_FILE_UPLOAD, nowhere, "/x"));
        error = new JSONObject(reply());
        assertEquals(-1, error.getInt("code"));
        assertFalse(error.has("httpStatus"));
    }

    @Test
    public void lostLoginShowsAToastAndLogsOut() throws Exception {
        Routes boot = Routes.registerBoot();
        RequestWrapper lost = send(new Request(Request.RequestType.REQUEST_TYPE_GET, host, "/lost"));
        reply();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("-99", lost.getResponse().getCode());
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertEquals("boot/logOut/-1", boot.seen.poll(5, TimeUnit.SECONDS));
    }

    @Test
    public void invalidTokenLogsInAgainAndReplays() throws Exception {
        Account account = AppStatusReporter.getAccount();
        account.setUserName("demo");
        account.setPassword("demo-pass");
        SessionManager.getInstance().setToken("stale");
        send(new Request(Request.RequestType.REQUEST_TYPE_GET, host, "/secure"));
        String raw = reply();
        assertTrue(raw, raw.contains("secret"));
        assertEquals(1, logins.get());
        assertEquals("T1", SessionManager.getInstance().getToken());
        assertEquals("T1", AccountStore.load().getToken());
    }

    @Test
    public void invalidTokenWithoutAutoLoginLogsOut() throws Exception {
        AppStatusReporter.getAccount().setPassword(null);
        Routes boot = Routes.registerBoot();
        send(new Request(Request.RequestType.REQUEST_TYPE_GET, host, "/secure"));
        assertEquals("boot/logOut/-1", boot.seen.poll(10, TimeUnit.SECONDS));
        send(new Request(Request.RequestType.REQUEST_TYPE_FILE_UPLOAD, host, "/secure"));
        assertEquals("boot/logOut/-1", boot.seen.poll(10, TimeUnit.SECONDS));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("请登录", ShadowToast.getTextOfLatestToast());
        assertNull(replies.poll());
    }

    @Test
    public void retryRunsARunningRequestAgain() throws Exception {
        RequestWrapper slow = send(new Request(Request.RequestType.REQUEST_TYPE_GET, host, "/slow"));
        Thread.sleep(300);
        HttpExecutor.getInstance().retryRequest(new RetryRequest(slow.getId()));
        long start = System.currentTimeMillis();
        assertTrue(reply().contains("\"code\":\"0\""));
        assertTrue(System.currentTimeMillis() - start < 2500);
        assertEquals(2, slowHits.get());
        assertNull(replies.poll(3, TimeUnit.SECONDS));
    }
}

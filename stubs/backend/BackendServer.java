// Stand-in for the app's backend server (it cannot be had): a small HTTP server that answers the
// update check, the app-update API and the login API from the data files in stubs/backend/data.
// Start: mvn -B -q compile exec:java -Dexec.mainClass=backend.BackendServer -Dexec.arguments=8090,stubs/backend/data
package backend;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

public class BackendServer {
    private final File data;
    private HttpServer server;

    public BackendServer(File data) {
        this.data = data;
    }

    public static void main(String[] args) throws IOException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 8090;
        File data = new File(args.length > 1 ? args[1] : "stubs/backend/data");
        BackendServer backend = new BackendServer(data);
        backend.start(new InetSocketAddress("localhost", port));
        System.out.println("backend stand-in on http://localhost:" + backend.getPort());
    }

    public void start(InetSocketAddress address) throws IOException {
        server = HttpServer.create(address, 0);
        server.createContext("/update/check", ex -> {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            reply(ex, ok(newest(file("update.json").getAsJsonArray(), q, ex)));
        });
        server.createContext("/api/app/update", ex -> {
            Map<String, String> q = query(ex.getRequestURI().getRawQuery());
            JsonElement releases = file("app_update.json").getAsJsonObject().get(String.valueOf(q.get("appId")));
            reply(ex, releases == null ? error("404", "unknown app")
                    : ok(newest(releases.getAsJsonArray(), q, ex)));
        });
        server.createContext("/api/login", ex -> {
            Map<String, String> form = query(new String(ex.getRequestBody().readAllBytes(), StandardCharsets.UTF_8));
            for (JsonElement account : file("accounts.json").getAsJsonArray()) {
                JsonObject a = account.getAsJsonObject();
                if (a.get("userName").getAsString().equals(form.get("userName"))
                        && a.get("password").getAsString().equals(form.get("password"))) {
                    JsonObject result = new JsonObject();
                    result.addProperty("token", UUID.randomUUID().toString());
                    reply(ex, ok(result));
                    return;
                }
            }
            reply(ex, error("401", "wrong user name or password"));
        });
        server.start();
    }

    public int getPort() {
        return server.getAddress().getPort();
    }

    public void stop() {
        server.stop(0);
    }

    /** The release of the asked app type and build type with the highest version above the asker's. */
    private static JsonObject newest(JsonArray releases, Map<String, String> q, HttpExchange ex) {
        JsonObject best = null;
        double have = number(q.get("versionCode"));
        for (JsonElement e : releases) {
            JsonObject r = e.getAsJsonObject();
            if (!matches(r, q, "appType") || !matches(r, q, "buildType")) {
                continue;
            }
            double code = number(r.get("versionCode").getAsString());
            if (code > have && (best == null || code > number(best.get("versionCode").getAsString()))) {
                best = r.deepCopy();
            }
        }
        if (best != null && best.has("file")) {
            best.addProperty("fileUrl", "http://" + ex.getRequestHeaders().getFirst("Host")
                    + "/files/" + best.remove("file").getAsString());
        }
        return best;
    }

    private static boolean matches(JsonObject release, Map<String, String> q, String key) {
        return !release.has(key) || release.get(key).getAsString().equals(q.get(key));
    }

    private static double number(String value) {
        try {
            return Double.parseDouble(value);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    private JsonElement file(String name) throws IOException {
        try (Reader in = Files.newBufferedReader(new File(data, name).toPath(), StandardCharsets.UTF_8)) {
            return JsonParser.parseReader(in);
        }
    }

    private static Map<String, String> query(String raw) {
        Map<String, String> map = new HashMap<>();
        if (raw != null && !raw.isEmpty()) {
            for (String pair : raw.split("&")) {
                int eq = pair.indexOf('=');
                String key = eq < 0 ? pair : pair.substring(0, eq);
                String value = eq < 0 ? "" : pair.substring(eq + 1);
                map.put(URLDecoder.decode(key, StandardCharsets.UTF_8), URLDecoder.decode(value, StandardCharsets.UTF_8));
            }
        }
        return map;
    }

    private static JsonObject ok(JsonElement data) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "ok");
        o.addProperty("code", "0");
        o.addProperty("msg", "");
        o.add("data", data);
        return o;
    }

    private static JsonObject error(String code, String msg) {
        JsonObject o = new JsonObject();
        o.addProperty("result", "error");
        o.addProperty("code", code);
        o.addProperty("msg", msg);
        return o;
    }

    private static void reply(HttpExchange ex, JsonObject body) throws IOException {
        byte[] bytes = new Gson().toJson(body).getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, bytes.length);
        try (OutputStream out = ex.getResponseBody()) {
            out.write(bytes);
        }
    }
}

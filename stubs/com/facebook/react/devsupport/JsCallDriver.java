// Stand-in for the JS side of React Native, which cannot run on the JVM: a text file of calls
// plays it, one per line:
//   Module.method arg...    calls the @ReactMethod `method` of the native module named Module;
//                           the args are JSON values (objects become ReadableMap, arrays
//                           ReadableArray), separated by spaces or commas; a Promise parameter is
//                           given by the driver
//   Manager.prop value      sets the @ReactProp `prop` on the view of the view manager Manager
//   reload                  the host recreates its context
// Blank lines and lines starting with # are skipped. It prints each line ("> line"), then every
// line sent to JS since: promise results ("Module.method resolve <json>" / "reject <message>"),
// events ("RCTDeviceEventEmitter.emit [...]", "RCTEventEmitter.receiveEvent [...]") and app runs.
// It waits up to waitMillis for a call's promise, running the main looper's tasks meanwhile
// (Robolectric's, when it runs on the main thread there).
package com.facebook.react.devsupport;

import android.app.ActivityThread;
import android.app.Application;
import android.os.Looper;

import com.facebook.react.ReactApplication;
import com.facebook.react.ReactInstanceManager;
import com.facebook.react.ReactPackage;
import com.facebook.react.bridge.Arguments;
import com.facebook.react.bridge.NativeModule;
import com.facebook.react.bridge.Promise;
import com.facebook.react.bridge.ReactContext;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;
import com.facebook.react.uimanager.ViewManager;
import com.facebook.react.uimanager.annotations.ReactProp;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.json.JSONTokener;

import java.io.BufferedReader;
import java.io.FileReader;
import java.io.IOException;
import java.io.PrintStream;
import java.io.Reader;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class JsCallDriver {
    private final ReactInstanceManager host;
    private final PrintStream out;
    private final List<CallPromise> promises = new ArrayList<>();
    private int printed;
    public long waitMillis = 2000;

    public JsCallDriver(ReactInstanceManager host, PrintStream out) {
        this.host = host;
        this.out = out;
        host.createReactContextInBackground();
    }

    /**
     * args: the call file, then ReactPackage class names to build the host from; with none, the
     * host of the running application (a ReactApplication).
     */
    public static void main(String[] args) throws Exception {
        Application app = ActivityThread.currentApplication();
        ReactInstanceManager host;
        if (args.length == 1) {
            host = ((ReactApplication) app).getReactNativeHost().getReactInstanceManager();
        } else {
            List<ReactPackage> packages = new ArrayList<>();
            for (String name : Arrays.asList(args).subList(1, args.length)) {
                packages.add((ReactPackage) Class.forName(name).getDeclaredConstructor().newInstance());
            }
            host = new ReactInstanceManager(app, packages, null);
        }
        try (Reader calls = new FileReader(args[0])) {
            new JsCallDriver(host, System.out).run(calls);
        }
    }

    public void run(Reader calls) throws IOException {
        BufferedReader reader = new BufferedReader(calls);
        for (String line; (line = reader.readLine()) != null; ) {
            line = line.trim();
            if (line.isEmpty() || line.startsWith("#")) continue;
            flush();
            out.println("> " + line);
            CallPromise promise = call(line);
            long end = System.currentTimeMillis() + waitMillis;
            do {
                idleMainLooper();
                flush();
            } while (promise != null && !promise.settled && pause(end));
        }
        for (CallPromise p : promises) {
            if (!p.settled) out.println(p.call + " pending");
        }
    }

    private CallPromise call(String line) {
        String[] parts = line.split("\\s+", 2);
        ReactContext context = host.getCurrentReactContext();
        CallPromise promise = null;
        try {
            if (parts[0].equals("reload")) {
                host.recreateReactContextInBackground();
                return null;
            }
            String name = parts[0].substring(0, parts[0].lastIndexOf('.'));
            String member = parts[0].substring(name.length() + 1);
            List<Object> args = parseArgs(parts.length > 1 ? parts[1] : "");
            NativeModule module = context.getNativeModule(name);
            ViewManager manager = context.getViewManager(name);
            Method method = find(module != null ? module : manager, member, module != null);
            Class<?>[] types = method.getParameterTypes();
            Object[] values = new Object[types.length];
            int next = 0;
            for (int i = 0; i < types.length; i++) {
                if (module == null && i == 0) {
                    values[i] = context.getView(name);
                } else if (types[i] == Promise.class) {
                    values[i] = promise = new CallPromise(context, parts[0]);
                    promises.add(promise);
                } else if (next < args.size()) {
                    values[i] = convert(args.get(next++), types[i]);
                } else {
                    throw new IllegalArgumentException(parts[0] + " takes more arguments");
                }
            }
            if (next < args.size()) throw new IllegalArgumentException(parts[0] + " takes fewer arguments");
            method.invoke(module != null ? module : manager, values);
        } catch (InvocationTargetException e) {
            context.recordJSCall(parts[0] + " error " + e.getCause());
        } catch (Exception e) {
            context.recordJSCall(parts[0] + " error " + e);
        }
        return promise;
    }

    private static Method find(Object target, String member, boolean isModule) {
        if (target == null) throw new IllegalArgumentException("no native module or view manager");
        // Overloads are not refused: the first match in getMethods order wins, where React Native
        // rejects a module with two @ReactMethods of one name.
        for (Method m : target.getClass().getMethods()) {
            ReactProp prop = m.getAnnotation(ReactProp.class);
            if (isModule ? m.isAnnotationPresent(ReactMethod.class) && m.getName().equals(member)
                    : prop != null && prop.name().equals(member)) {
                m.setAccessible(true);
                return m;
            }
        }
        throw new IllegalArgumentException("no " + (isModule ? "@ReactMethod " : "@ReactProp ") + member);
    }

    private static List<Object> parseArgs(String text) throws JSONException {
        List<Object> args = new ArrayList<>();
        JSONTokener tokener = new JSONTokener(text);
        for (char c; (c = tokener.nextClean()) != 0; ) {
            if (c == ',') continue;
            tokener.back();
            args.add(fromJson(tokener.nextValue()));
        }
        return args;
    }

    private static Object fromJson(Object json) throws JSONException {
        if (json == JSONObject.NULL) return null;
        if (json instanceof JSONObject) {
            Map<String, Object> map = new LinkedHashMap<>();
            for (Iterator<String> keys = ((JSONObject) json).keys(); keys.hasNext(); ) {
                String key = keys.next();
                map.put(key, fromJson(((JSONObject) json).get(key)));
            }
            return map;
        }
        if (json instanceof JSONArray) {
            List<Object> list = new ArrayList<>();
            for (int i = 0; i < ((JSONArray) json).length(); i++) list.add(fromJson(((JSONArray) json).get(i)));
            return list;
        }
        return json;
    }

    @SuppressWarnings("unchecked")
    private static Object convert(Object value, Class<?> type) {
        if (value == null) return null;
        if (type == int.class || type == Integer.class) return ((Number) value).intValue();
        if (type == double.class || type == Double.class) return ((Number) value).doubleValue();
        if (type == float.class || type == Float.class) return ((Number) value).floatValue();
        if (type == boolean.class || type == Boolean.class) return (Boolean) value;
        if (type == ReadableMap.class) return Arguments.makeNativeMap((Map<String, Object>) value);
        if (type == ReadableArray.class) return Arguments.fromList((List<Object>) value);
        return type.cast(value);
    }

    /** A Java value (maps, lists, arrays, ReadableMap/Array, strings, numbers) as JSON text. */
    public static String toJson(Object value) {
        List<Object> list = new ArrayList<>();
        for (Object v : value instanceof Object[] ? (Object[]) value : new Object[]{value}) list.add(Arguments.toJava(v));
        String array = new JSONArray(list).toString().replace("\\/", "/");
        return value instanceof Object[] ? array : array.substring(1, array.length() - 1);
    }

    private void flush() {
        List<String> calls = host.getJSCalls();
        synchronized (calls) {
            for (; printed < calls.size(); printed++) out.println(calls.get(printed));
        }
    }

    private static boolean pause(long end) {
        try {
            Thread.sleep(10);
        } catch (InterruptedException e) {
            return false;
        }
        return System.currentTimeMillis() < end;
    }

    /** Runs what was posted to the main looper, when on Robolectric's main thread. */
    protected void idleMainLooper() {
        if (Looper.myLooper() != Looper.getMainLooper()) return;
        try {
            Class.forName("org.robolectric.shadows.ShadowLooper").getMethod("idleMainLooper").invoke(null);
        } catch (ReflectiveOperationException e) {
            // not on Robolectric: the main looper runs by itself
        }
    }

    private static class CallPromise implements Promise {
        private final ReactContext context;
        private final String call;
        private volatile boolean settled;

        CallPromise(ReactContext context, String call) {
            this.context = context;
            this.call = call;
        }

        @Override
        public void resolve(Object value) {
            settle("resolve " + toJson(value));
        }

        @Override
        public void reject(Throwable throwable) {
            settle("reject " + toJson(throwable.getMessage()));
        }

        private synchronized void settle(String result) {
            // A second resolve or reject is recorded as "settled again", where React Native's own
            // promise ignores every call after the first.
            context.recordJSCall(call + (settled ? " settled again: " : " ") + result);
            settled = true;
        }
    }
}

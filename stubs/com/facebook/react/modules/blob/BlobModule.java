// Stand-in for React Native's BlobModule: keeps the blobs JS makes (createFromParts) by id, for
// native code to read (resolve) and let go (release).
package com.facebook.react.modules.blob;

import com.facebook.react.bridge.ReactApplicationContext;
import com.facebook.react.bridge.ReactContextBaseJavaModule;
import com.facebook.react.bridge.ReactMethod;
import com.facebook.react.bridge.ReadableArray;
import com.facebook.react.bridge.ReadableMap;

import java.io.ByteArrayOutputStream;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

public class BlobModule extends ReactContextBaseJavaModule {
    private final Map<String, byte[]> blobs = new ConcurrentHashMap<>();

    public BlobModule(ReactApplicationContext reactContext) {
        super(reactContext);
    }

    @Override
    public String getName() {
        return "BlobModule";
    }

    /** The bytes of a blob from offset on, size of them (-1: to its end); null for an unknown id. */
    public byte[] resolve(String blobId, int offset, int size) {
        byte[] data = blobs.get(blobId);
        if (data == null) return null;
        int end = size == -1 ? data.length : offset + size;
        // Always copies, where React Native's returns the stored array when the whole blob is
        // asked for.
        return Arrays.copyOfRange(data, offset, end);
    }

    public void release(String blobId) {
        blobs.remove(blobId);
    }

    /**
     * JS's new Blob(parts): each part is {type: "string", data: text} or
     * {type: "blob", data: {blobId, offset, size}}.
     */
    @ReactMethod
    public void createFromParts(ReadableArray parts, String blobId) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        for (int i = 0; i < parts.size(); i++) {
            ReadableMap part = parts.getMap(i);
            // Any type but "blob" is read as text, where React Native's throws for an unknown
            // type.
            if ("blob".equals(part.getString("type"))) {
                ReadableMap blob = part.getMap("data");
                out.writeBytes(resolve(blob.getString("blobId"), (int) blob.getDouble("offset"), (int) blob.getDouble("size")));
            } else {
                out.writeBytes(part.getString("data").getBytes(StandardCharsets.UTF_8));
            }
        }
        blobs.put(blobId, out.toByteArray());
    }
}

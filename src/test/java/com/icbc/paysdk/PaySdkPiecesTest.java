/*
 * Checks three small SDK pieces on their own under Robolectric. FileStorage should replace, append
 * and read app-private files, HttpsClient should refuse a server whose certificate it does not
 * trust, and ServerConfig should build its URLs under its static base URLs.
 */
package com.icbc.paysdk;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import android.content.Context;

import com.icbc.paysdk.config.ServerConfig;
import com.icbc.paysdk.net.HttpsClient;
import com.icbc.paysdk.storage.FileStorage;

import java.io.FileNotFoundException;
import java.io.InputStream;
import java.security.KeyStore;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PaySdkPiecesTest {

    @Test
    public void fileStorageWritesReplacesAppendsAndReads() throws Exception {
        Context context = RuntimeEnvironment.getApplication();
        FileStorage storage = new FileStorage();
        // After two MODE_PRIVATE writes the second has replaced the first, and MODE_APPEND then
        // extends the file.
        storage.writeFile(context, "pay.txt", "first", Context.MODE_PRIVATE);
        storage.writeFile(context, "pay.txt", "second", Context.MODE_PRIVATE);
        assertEquals("second", storage.readFile(context, "pay.txt"));
        storage.writeFile(context, "pay.txt", "+more", Context.MODE_APPEND);
        assertEquals("second+more", storage.readFile(context, "pay.txt"));
        try {
            // A name never written has no file, so readFile must throw FileNotFoundException
            // instead of returning an empty string.
            storage.readFile(context, "missing.txt");
            fail("a missing file must throw");
        } catch (FileNotFoundException expected) {
        }
    }

    @Test
    public void httpsClientRefusesAnUntrustedServer() throws Exception {
        KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // The server's key and self-signed certificate come from a PKCS12 test resource protected
        // by the password below.
        try (InputStream in = getClass().getResourceAsStream("/icbc/selfsigned.p12")) {
            keyStore.load(in, "changeit".toCharArray());
        }
        KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(keyStore, "changeit".toCharArray());
        SSLContext serverContext = SSLContext.getInstance("TLS");
        serverContext.init(kmf.getKeyManagers(), null, null);
        // Port 0 takes any free port, with a backlog of 1, bound to loopback only.
        try (SSLServerSocket server = (SSLServerSocket) serverContext.getServerSocketFactory()
                .createServerSocket(0, 1, java.net.InetAddress.getByName("127.0.0.1"))) {
            // Accepts the single connection and starts the handshake so the client has a peer. The
            // exception raised when the client aborts is expected and swallowed.
            Thread acceptor = new Thread(() -> {
                try (SSLSocket s = (SSLSocket) server.accept()) {
                    s.startHandshake();
                } catch (Exception ignored) {
                }
            });
            acceptor.start();
            try {
                // The certificate chains to no trusted issuer, so the request must fail with an
                // SSLException during the handshake.
                new HttpsClient().get("https://127.0.0.1:" + server.getLocalPort() + "/");
                fail("a self-signed server certificate must be refused");
            } catch (SSLException expected) {
            }
            // The wait is bounded so a stuck acceptor cannot hang the test, and the socket closes
            // when the try block ends.
            acceptor.join(10000);
        }
    }

    @Test
    public void serverConfigBuildsItsUrlsOnTheBaseUrls() {
        ServerConfig config = new ServerConfig();
        // Only the prefixes are checked, each being the base URL followed by a slash.
        assertTrue(config.appListUrl.startsWith(ServerConfig.baseUrl + "/"));
        assertTrue(config.bizUrl.startsWith(ServerConfig.wapBaseUrl + "/"));
    }
}

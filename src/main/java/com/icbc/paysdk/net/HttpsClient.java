/*
 * Fetches an https resource with a hand-written HTTP/1.0 request. The socket is first connected as
 * plain TCP and then layered with TLS by the factory. Under HTTP/1.0 the server ends the reply by
 * closing the connection, and that close is what ends the read loop.
 */
package com.icbc.paysdk.net;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.URL;
import java.security.GeneralSecurityException;
import java.security.KeyStore;

/** The SDK's https client: every connection is layered through a {@link TlsSocketFactory} made for it. */
public class HttpsClient {
    private final TlsSocketFactory socketFactory;

    public HttpsClient() throws GeneralSecurityException, IOException {
        KeyStore trustStore = KeyStore.getInstance(KeyStore.getDefaultType());
        // load(null, null) initialises an empty store, and that empty store is what the factory
        // receives.
        trustStore.load(null, null);
        socketFactory = new TlsSocketFactory(this, trustStore);
    }

    /** Sends a GET for an https url and returns the whole reply, status line and headers included. */
    public String get(String url) throws IOException {
        URL u = new URL(url);
        int port = u.getPort() == -1 ? 443 : u.getPort();
        Socket plain = new Socket();
        // The connect timeout is 15000 ms. No read timeout is set, so reads wait for as long as
        // the server keeps the socket open.
        plain.connect(new InetSocketAddress(u.getHost(), port), 15000);
        // autoClose true makes closing the layered socket close the plain one too, and
        // try-with-resources closes it on every path.
        try (Socket socket = socketFactory.createSocket(plain, u.getHost(), port, true)) {
            OutputStream out = socket.getOutputStream();
            // getFile gives the path and the query together; an empty result becomes "/".
            String path = u.getFile().isEmpty() ? "/" : u.getFile();
            out.write(("GET " + path + " HTTP/1.0\r\nHost: " + u.getHost() + "\r\n\r\n").getBytes("UTF-8"));
            out.flush();
            InputStream in = socket.getInputStream();
            ByteArrayOutputStream reply = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int len;
            // Reads to the end of the stream, so the whole reply, headers included, is held in
            // memory.
            while ((len = in.read(buffer)) != -1) {
                reply.write(buffer, 0, len);
            }
            // The header bytes are decoded as UTF-8 along with the body.
            return reply.toString("UTF-8");
        }
    }
}

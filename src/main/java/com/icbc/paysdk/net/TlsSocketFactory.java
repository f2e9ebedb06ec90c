/*
 * Adapts the Apache HttpClient SSLSocketFactory so that its sockets come from a private TLS
 * SSLContext. The constructor hands the truststore to the superclass, then initializes that
 * context with a SystemTrustManager that receives this factory. Both createSocket overrides
 * delegate to the context's socket factory.
 */
package com.icbc.paysdk.net;

import java.io.IOException;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.UnrecoverableKeyException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;

import org.apache.http.conn.ssl.SSLSocketFactory;

public class TlsSocketFactory extends SSLSocketFactory {
    final HttpsClient owner;
    SSLContext sslContext = SSLContext.getInstance("TLS"); //TLS安全传输协议服务实现客户端和服务器端进行握手。

    public TlsSocketFactory(HttpsClient owner,KeyStore truststore) throws NoSuchAlgorithmException, KeyManagementException, KeyStoreException, UnrecoverableKeyException {
        super(truststore);
        this.owner = owner;
        TrustManager tm = new SystemTrustManager(this);
        // Null key managers and a null random source let the provider choose its defaults.
        sslContext.init(null, new TrustManager[]{tm}, null);
    }


    //改写createSocket()方法，由sslContext创建Socket
    @Override
    public Socket createSocket() throws IOException {
        return sslContext.getSocketFactory().createSocket();
    }

    //改写createSocket(Socket socket, String host, int port, boolean autoClose)方法，由sslContext创建Socket

    @Override
    public Socket createSocket(Socket socket, String host, int port, boolean autoClose) throws IOException {
        return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);
    }

}

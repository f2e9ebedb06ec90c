/*
 * Creates every socket through a TLS SSLContext that uses IssuerPinningTrustManager and no key
 * managers. Because of this, server certificates must pass both the default checks and the issuer
 * list. HttpConnector sets this factory on each HTTPS connection, and each construction builds and
 * initialises a new context.
 */
package com.garlevel.network;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.security.KeyManagementException;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateException;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;

public class PinnedSSLSocketFactory extends SSLSocketFactory{    

	/**
	 * The field initialiser runs before the constructor body, so the context exists when init is
	 * called; getInstance's NoSuchAlgorithmException is covered by the constructor's throws
	 * clause.
	 */
	SSLContext sslContext = SSLContext.getInstance("TLS");     

	public PinnedSSLSocketFactory() throws IOException, KeyManagementException, KeyStoreException, NoSuchAlgorithmException, CertificateException       {          
		super();          
		// With null key managers no client certificate is offered, and a null SecureRandom lets
		// the platform use its default source.
		sslContext.init(null, new TrustManager[] { new IssuerPinningTrustManager() }, null);       
	}     

	@Override     
	public Socket createSocket() throws IOException {          
		// Every overload forwards to the context's own factory, so each socket carries the pinning
		// trust manager.
		return sslContext.getSocketFactory().createSocket();     
	}     

	@Override     
	public Socket createSocket(String host, int port) throws IOException {          
		return sslContext.getSocketFactory().createSocket(host, port);     
	}     

	@Override     
	public Socket createSocket(String host, int port, InetAddress localHost, int localPort) throws IOException {         
		return sslContext.getSocketFactory().createSocket(host, port, localHost, localPort);    
	}     

	@Override     
	public Socket createSocket(InetAddress address, int port) throws IOException {         
		return sslContext.getSocketFactory().createSocket(address, port);     
	}     

	@Override     
	public Socket createSocket(InetAddress address, int port, InetAddress localAddress, int localPort) throws IOException {         
		return sslContext.getSocketFactory().createSocket(address, port, localAddress, localPort);    
	}     

	@Override     
	public Socket createSocket(Socket socket, String host, int port, boolean autoClose)throws IOException {          
		// Layers TLS over an already connected socket, such as one opened through a proxy, and
		// closes that socket with the TLS socket when autoClose is true.
		return sslContext.getSocketFactory().createSocket(socket, host, port, autoClose);     
	}   

	@Override    
	public String[] getDefaultCipherSuites() {          
		return null;    
	}     

	@Override    
	public String[] getSupportedCipherSuites() {          
		return null;    
	}
}

/*
 * Opens HttpURLConnection objects with 30-second connect and read timeouts. Addresses starting
 * with "https" get a connection using PinnedSSLSocketFactory; all others get a plain one. The last
 * opened connection is kept in static fields, and because open is synchronized, one call's store
 * and return is not interleaved with another's. Any failure is logged and gives null.
 */
package com.garlevel.network;

import java.io.IOException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import com.garlevel.crypto.LogUtil;

/**
 * Provides http connection
 */
public class HttpConnector {
	private static HttpURLConnection httpConnection;
	
	private static HttpsURLConnection httpsConnection;
	
	public static synchronized HttpURLConnection open(String address){
		if (address.startsWith("https")){
			return openHttps(address);
		}else{
			return openHttp(address);
		}
	}
	
	private static HttpURLConnection openHttp(String address){
		// Reset first, so a failure returns null rather than the previously opened connection.
		httpConnection = null;
		try {
			URL url = new URL(address);
			httpConnection = (HttpURLConnection) url.openConnection();
			httpConnection.setConnectTimeout(30 * 1000);
			httpConnection.setReadTimeout(30 * 1000);
		} 
		catch (MalformedURLException e) {
			LogUtil.error("HttpRequest",e.getMessage());
		} catch (IOException e) {
			LogUtil.error("HttpRequest",e.getMessage());
		} 
		return httpConnection;
	}
	
	private static HttpsURLConnection openHttps(String address){
		httpsConnection = null;
		try {
			extractHost(address);
			// Building the factory can throw key store or TLS setup exceptions; all of them are
			// caught below and give null.
			PinnedSSLSocketFactory pinnedSSLSocketFactory = new PinnedSSLSocketFactory();
			URL url = new URL(address);
			httpsConnection = (HttpsURLConnection) url.openConnection();
			httpsConnection.setSSLSocketFactory(pinnedSSLSocketFactory);
			httpsConnection.setConnectTimeout(30 * 1000);
			httpsConnection.setReadTimeout(30 * 1000);
		} 
		catch (Exception e) {
			LogUtil.error("HttpRequest",e.getMessage());
		} 
		return httpsConnection;
	}
	
	private static String extractHost(String address){
		String hostname = address;
		try {
			URL url = new URL(address);
			hostname = url.getHost();
		} catch (MalformedURLException e) {
			LogUtil.error("HttpRequest",e.getMessage());
		}
		return hostname;
	}
}

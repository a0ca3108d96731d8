/*
 * Hands out HTTP clients that all share one static pool of connections. On the first call
 * getInstance builds the scheme registry, the parameters and a thread-safe connection manager, and
 * reuses them on every later call. Each call returns a new DefaultHttpClient bound to that shared
 * manager.
 */
package com.tornetor.android.dao;

import org.apache.http.HttpVersion;
import org.apache.http.conn.ClientConnectionManager;
import org.apache.http.conn.params.ConnPerRouteBean;
import org.apache.http.conn.scheme.PlainSocketFactory;
import org.apache.http.conn.scheme.Scheme;
import org.apache.http.conn.scheme.SchemeRegistry;
import org.apache.http.conn.ssl.SSLSocketFactory;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.tsccm.ThreadSafeClientConnManager;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpProtocolParams;

/**
 * 
 * Call the getInstance() method to retrieve an instance of a HttpClient. Make sure
 * to release the connection properly once finished so that it can be reused.
 */
public class HttpConnector {
	
	private static SchemeRegistry schemeRegistry;
	private static BasicHttpParams httpParams;
	private static ClientConnectionManager clientConnectionManager;
	
	/**
	 * Synchronized so concurrent first calls cannot create two connection managers.
	 */
	public static synchronized DefaultHttpClient getInstance() {
		if(schemeRegistry == null)
			schemeRegistry = getSchemeRegistry();
		if(httpParams == null)
			httpParams = getBasicHttpParams();
		if(clientConnectionManager == null) 
			clientConnectionManager = new ThreadSafeClientConnManager(httpParams, schemeRegistry); 
		return new DefaultHttpClient(clientConnectionManager, httpParams);
	}
	
	/**
	 * Plain http is registered on port 80 and https on port 443.
	 */
	private static SchemeRegistry getSchemeRegistry() {
		SchemeRegistry ret = new SchemeRegistry();
		ret.register(new Scheme("http", PlainSocketFactory.getSocketFactory(), 80));
        SSLSocketFactory sslSocketFactory = SSLSocketFactory.getSocketFactory();
        sslSocketFactory.setHostnameVerifier(SSLSocketFactory.BROWSER_COMPATIBLE_HOSTNAME_VERIFIER);
        ret.register(new Scheme("https", sslSocketFactory, 443));
        return ret;
	}
	
	/**
	 * With the per-route limit equal to the total, one host may use all four connections; a fifth
	 * concurrent request waits for a released one.
	 */
	private static final int MAX_CONNECTIONS = 4;
	/**
	 * Milliseconds: 7 seconds to connect and 30 seconds without data on an open socket.
	 */
	private static final int CONN_TIMEOUT = 7000;
	private static final int READ_TIMEOUT = 30000;
	
	private static BasicHttpParams getBasicHttpParams() {
		BasicHttpParams httpParams = new BasicHttpParams();
		httpParams.setParameter("http.conn-manager.max-total", MAX_CONNECTIONS); 
		httpParams.setParameter("http.conn-manager.max-per-route", new ConnPerRouteBean(MAX_CONNECTIONS)); 
		// Request bodies are sent at once, without waiting for a 100-continue reply.
		httpParams.setParameter("http.protocol.expect-continue", false);
		HttpProtocolParams.setContentCharset(httpParams, "utf8");
	    HttpProtocolParams.setVersion(httpParams, HttpVersion.HTTP_1_1);
	    HttpConnectionParams.setConnectionTimeout(httpParams, CONN_TIMEOUT);
	    HttpConnectionParams.setSoTimeout(httpParams, READ_TIMEOUT);
	    return httpParams;
	}
}

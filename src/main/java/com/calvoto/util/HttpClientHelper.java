package com.calvoto.util;

import java.io.IOException;
import java.net.ProxySelector;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.config.RequestConfig;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.config.RegistryBuilder;
import org.apache.http.conn.socket.ConnectionSocketFactory;
import org.apache.http.conn.socket.PlainConnectionSocketFactory;
import org.apache.http.entity.BufferedHttpEntity;
import org.apache.http.impl.client.HttpClients;
import org.apache.http.impl.conn.PoolingHttpClientConnectionManager;
import org.apache.http.impl.conn.SystemDefaultRoutePlanner;

/**
 * One HTTP client shared by every request (AsyncTasks and loader threads), with a pooled connection
 * manager, connect/read timeouts, and the JVM's proxy settings (http.proxyHost/http.proxyPort).
 */
public final class HttpClientHelper {
	/**
	 * Connect waits 15 s, a read waits 30 s, and waiting for a free pooled connection waits 15 s.
	 */
	private static final RequestConfig CONFIG = RequestConfig.custom()
			.setConnectTimeout(15000).setSocketTimeout(30000)
			.setConnectionRequestTimeout(15000).build();

	private static HttpClient client;

	private HttpClientHelper() {
	}

	/**
	 * The method is synchronized, so concurrent first calls build only one client.
	 */
	private static synchronized HttpClient getClient() {
		if (client == null) {
			// Only plain http: every address the app uses is http://.
			PoolingHttpClientConnectionManager manager = new PoolingHttpClientConnectionManager(
					RegistryBuilder.<ConnectionSocketFactory> create()
							.register("http", PlainConnectionSocketFactory.getSocketFactory())
							.build());
			// At most 20 connections in total and 10 per host. Beyond that, a request waits for a
			// free connection, up to the 15 s request timeout.
			manager.setMaxTotal(20);
			manager.setDefaultMaxPerRoute(10);
			client = HttpClients.custom().setConnectionManager(manager)
					.setDefaultRequestConfig(CONFIG)
					.setRoutePlanner(new SystemDefaultRoutePlanner(ProxySelector.getDefault()))
					.build();
		}
		return client;
	}

	public static HttpResponse execute(HttpUriRequest request) throws IOException {
		// A config already set on the request is kept. Otherwise the shared timeouts apply.
		if (request instanceof HttpRequestBase && ((HttpRequestBase) request).getConfig() == null) {
			((HttpRequestBase) request).setConfig(CONFIG);
		}
		HttpResponse response = getClient().execute(request);
		// Read the body at once, so the connection goes back to the pool whatever the caller reads.
		if (response.getEntity() != null) {
			// The whole body is held in memory, and an IOException while reading it reaches the
			// caller.
			response.setEntity(new BufferedHttpEntity(response.getEntity()));
		}
		return response;
	}
}

/*
 * Holds the endpoint URL and the XML body that postRequest sends.
 */
package com.calvoto.net;

public final class RequestSpec {
	public String body;
	public String url;

	public RequestSpec(String url, String body) {
		this.body = body;
		this.url = url;
	}
}

/*
 * Removes expired cookies from the WebView cookie store; createInstance runs first so the sync
 * manager exists before CookieManager prunes entries.
 */
package com.calvoto.util;

import android.content.Context;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;

public final class CookieUtils {
	private static final CookieUtils INSTANCE = new CookieUtils();
	
	private CookieUtils() {
	}
	
	public static void removeExpiredCookies(Context context) {
		CookieSyncManager.createInstance(context);
		CookieManager cookieManager = CookieManager.getInstance();
		cookieManager.removeExpiredCookie();
	}
}

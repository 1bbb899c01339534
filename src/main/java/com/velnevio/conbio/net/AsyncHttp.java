/*
 * Keeps one shared HttpUtils client, created lazily, and sends GET and POST requests through it
 * with string callbacks. Each wrapper goes through getClient, so the cache expiry, retry count and
 * cookie store are shared by all callers.
 */
package com.velnevio.conbio.net;

import android.content.Context;

import com.lidroid.xutils.HttpUtils;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import java.util.List;

import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class AsyncHttp {
	
	/**
	 * Public and static; the shown code assigns it only once, inside getClient.
	 */
	public static HttpUtils http;
	
	public static HttpUtils getClient(Context context) {
		if (http == null) {
			synchronized (AsyncHttp.class) {
				// The second null check inside the lock stops two threads that both saw null from
				// each building a client.
				if (http == null) {
					http = new HttpUtils();
					http.configDefaultHttpCacheExpiry(0);
					http.configRequestRetryCount(5);
				}
			}
		}
		return http;
	}
	
	/**
	 * Reads the cookies held by the shared client's cookie store, so http must already exist from
	 * getClient or a request; the cast requires the client to be a DefaultHttpClient.
	 */
	public static List<Cookie> getCookie() {
		DefaultHttpClient httpClient = (DefaultHttpClient) http.getHttpClient();
		List<Cookie> cookies = httpClient.getCookieStore().getCookies();
		System.out.println("获取cookie");
		return cookies;
	}
	
	public static HttpHandler<String> get(Context context,String url, RequestParams params, RequestCallBack<String> responseHandler) {
		return getClient(context).send(HttpRequest.HttpMethod.GET, url, params, responseHandler);
		
	}
	public static HttpHandler<String> get(Context context,String url, RequestCallBack<String> responseHandler) {
		return getClient(context).send(HttpRequest.HttpMethod.GET, url, responseHandler);
		
	}
	
	public static HttpHandler<String> post(Context context,String url, RequestParams params,
			RequestCallBack<String> responseHandler) {
		return getClient(context).send(HttpRequest.HttpMethod.POST, url, params, responseHandler);
	}
}

// Stand-in for xUtils 2's HttpUtils, written from the app's callers. The work is done by Apache HttpClient 4.5:
// one DefaultHttpClient (its cookie store keeps the session), requests on worker threads, callbacks on the main thread.
package com.lidroid.xutils;

import android.os.Handler;
import android.os.Looper;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.HttpHandler;
import com.lidroid.xutils.http.RequestParams;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.client.DefaultHttpRequestRetryHandler;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.EntityUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class HttpUtils {

	private final DefaultHttpClient mClient = new DefaultHttpClient(new PoolingClientConnectionManager());
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	/** 替身不做缓存，无事可配 */
	public void configDefaultHttpCacheExpiry(long expiry) {
	}

	public void configRequestRetryCount(int count) {
		mClient.setHttpRequestRetryHandler(new DefaultHttpRequestRetryHandler(count, false));
	}

	public HttpClient getHttpClient() {
		return mClient;
	}

	public <T> HttpHandler<T> send(HttpRequest.HttpMethod method, String url, RequestCallBack<T> callBack) {
		return send(method, url, null, callBack);
	}

	public <T> HttpHandler<T> send(final HttpRequest.HttpMethod method, final String url, final RequestParams params,
			final RequestCallBack<T> callBack) {
		callBack.onStart();
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				int status = 0;
				String text;
				try {
					HttpResponse response = mClient.execute((params == null ? new RequestParams() : params).toRequest(method, url));
					status = response.getStatusLine().getStatusCode();
					text = EntityUtils.toString(response.getEntity(), "UTF-8");
				} catch (Exception e) {
					status = 0;
					text = e.toString();
				}
				final int code = status;
				final String result = text;
				new Handler(Looper.getMainLooper()).post(new Runnable() {
					@Override
					@SuppressWarnings("unchecked")
					public void run() {
						if (code == 200) {
							callBack.onSuccess(new ResponseInfo<T>((T) result));
						} else {
							callBack.onFailure(new HttpException(code, result), result);
						}
					}
				});
			}
		});
		// The returned handler is empty and not tied to the request, so it cannot cancel it,
		// unlike xUtils, whose returned HttpHandler can cancel the running request.
		return new HttpHandler<T>();
	}
}

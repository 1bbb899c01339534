// Stand-in for xUtils 2's HttpHandler, written from the app's callers (they only keep the returned value).
package com.lidroid.xutils.http;

public class HttpHandler<T> {
}

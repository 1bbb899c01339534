/*
 * Shows HTML fragments in a WebView. getHtmlData wraps a body in a page whose viewport fits the
 * device width and whose images shrink to the screen width. setHtmlImage builds such a body from a
 * list of image URLs. The constructor and setWebView set UTF-8 text, hide the horizontal scrollbar
 * and install a plain WebViewClient so links open inside the view.
 */
package com.velnevio.conbio.utils;

import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.List;

/**
 * webView显示html内容
 */
public class WebViewUtils {

	private WebView mWebView;

	public WebViewUtils(WebView webView) {
		this.mWebView = webView;
		setWebView(webView);
	}

	/**
	 * 加载html代码
	 */
	public void loadData(String html) {
		// No base URL is given, so only absolute URLs in the fragment load.
		mWebView.loadDataWithBaseURL(null, getHtmlData(html), "text/html", "utf-8", null);
	}

	/**
	 * 基本设置
	 */
	public static void initWebView(WebView webView) {
		webView.getSettings().setDefaultTextEncodingName("utf-8");
		webView.setHorizontalScrollBarEnabled(false);
	}

	/**
	 * 基本设置，内容中的链接在本webView中打开
	 */
	public static void setWebView(WebView webView) {
		initWebView(webView);
		webView.setWebViewClient(new WebViewClient());
	}

	/**
	 * 补全html页面，图片宽度适应屏幕
	 */
	public static String getHtmlData(String body) {
		return "<html><head><meta name=\"viewport\" content=\"width=device-width, initial-scale=1.0, user-scalable=no\">"
				+ "<style>img{max-width:100%;height:auto;}</style></head><body>" + body + "</body></html>";
	}

	/**
	 * 显示图片列表的html页面
	 */
	public static String setHtmlImage(List<String> urls) {
		StringBuilder body = new StringBuilder();
		for (String url : urls) {
			body.append("<p><img src=\"").append(url).append("\"/></p>");
		}
		return getHtmlData(body.toString());
	}
}

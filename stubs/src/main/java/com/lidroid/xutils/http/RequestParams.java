// Stand-in for xUtils 2's RequestParams, written from the app's callers (net.ApiRequest):
// query parameters go on the URL; POST sends body parameters form-encoded, or multipart when a file is added.
package com.lidroid.xutils.http;

import com.lidroid.xutils.http.client.HttpRequest;

import org.apache.http.NameValuePair;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpRequestBase;
import org.apache.http.client.utils.URLEncodedUtils;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicNameValuePair;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.List;

public class RequestParams {

	private final List<NameValuePair> mQuery = new ArrayList<NameValuePair>();
	private final List<NameValuePair> mBody = new ArrayList<NameValuePair>();
	private final List<String> mFileNames = new ArrayList<String>();
	private final List<File> mFiles = new ArrayList<File>();

	public void addQueryStringParameter(String name, String value) {
		mQuery.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, String value) {
		mBody.add(new BasicNameValuePair(name, value));
	}

	public void addBodyParameter(String name, File file) {
		mFileNames.add(name);
		mFiles.add(file);
	}

	/** 供 HttpUtils 使用：按本参数生成请求 */
	public HttpRequestBase toRequest(HttpRequest.HttpMethod method, String url) throws IOException {
		if (!mQuery.isEmpty()) {
			url += (url.contains("?") ? "&" : "?") + URLEncodedUtils.format(mQuery, "UTF-8");
		}
		if (method == HttpRequest.HttpMethod.GET) {
			return new HttpGet(url);
		}
		HttpPost post = new HttpPost(url);
		if (mFiles.isEmpty()) {
			post.setEntity(new UrlEncodedFormEntity(mBody, "UTF-8"));
			return post;
		}
		String boundary = "----conbio" + System.currentTimeMillis();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		for (NameValuePair pair : mBody) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + pair.getName()
					+ "\"\r\n\r\n" + pair.getValue() + "\r\n").getBytes("UTF-8"));
		}
		for (int i = 0; i < mFiles.size(); i++) {
			out.write(("--" + boundary + "\r\nContent-Disposition: form-data; name=\"" + mFileNames.get(i)
					+ "\"; filename=\"" + mFiles.get(i).getName()
					+ "\"\r\nContent-Type: application/octet-stream\r\n\r\n").getBytes("UTF-8"));
			// Reads each whole file into memory before sending, whereas xUtils streams file parts
			// through its own multipart entity.
			out.write(Files.readAllBytes(mFiles.get(i).toPath()));
			out.write("\r\n".getBytes("UTF-8"));
		}
		out.write(("--" + boundary + "--\r\n").getBytes("UTF-8"));
		ByteArrayEntity entity = new ByteArrayEntity(out.toByteArray());
		entity.setContentType("multipart/form-data; boundary=" + boundary);
		post.setEntity(entity);
		return post;
	}
}

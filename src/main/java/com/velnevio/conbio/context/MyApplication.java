/*
 * Sets up app-wide state at process start: records the installed versionName under app_version,
 * puts the saved session cookies back into the shared HTTP client when logged in, then starts the
 * agent. The static get, set and getSize go through the one stored instance, so they work only
 * after onCreate has run.
 */
package com.velnevio.conbio.context;

import android.app.Application;
import android.content.pm.PackageManager;
import android.graphics.Point;
import android.util.DisplayMetrics;

import com.testin.agent.TestinAgentConfig;
import com.testin.agent.core.AgentInitializer;
import com.testin.agent.core.AgentState;
import com.velnevio.conbio.net.AsyncHttp;
import com.velnevio.conbio.utils.AccountHelper;

import org.apache.http.client.CookieStore;
import org.apache.http.cookie.Cookie;
import org.apache.http.impl.client.DefaultHttpClient;

public class MyApplication extends Application {

	private static MyApplication mInstance;

	@Override
	public void onCreate() {
		super.onCreate();
		// Must come first: set just below reads mInstance.
		mInstance = this;

		// 保存当前安装的版本号
		try {
			set("app_version", getPackageManager().getPackageInfo(getPackageName(), 0).versionName);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// 已登录：把保存的会话 cookie 放回请求客户端
		if (AccountHelper.isLogin()) {
			// Restored cookies go into the client's own cookie store, so requests through that
			// client carry the saved session.
			CookieStore store = ((DefaultHttpClient) AsyncHttp.getClient(this).getHttpClient()).getCookieStore();
			for (Cookie cookie : AccountHelper.getCookie()) {
				store.addCookie(cookie);
			}
		}

		// 启动崩溃统计
		AgentState.appContext = this;
		// appContext and a fresh config are set before init, as AgentState expects; a config set
		// earlier is replaced.
		AgentState.config = new TestinAgentConfig();
		new AgentInitializer().init(this);
	}

	/**
	 * 读取保存的数据
	 */
	public static String get(String key, String def) {
		return mInstance.getSharedPreferences("conbio", MODE_PRIVATE).getString(key, def);
	}

	/**
	 * 保存数据
	 */
	public static void set(String key, String value) {
		// commit writes synchronously and returns only after the write.
		mInstance.getSharedPreferences("conbio", MODE_PRIVATE).edit().putString(key, value).commit();
	}

	/**
	 * 屏幕尺寸
	 */
	public static Point getSize() {
		DisplayMetrics dm = mInstance.getResources().getDisplayMetrics();
		return new Point(dm.widthPixels, dm.heightPixels);
	}
}

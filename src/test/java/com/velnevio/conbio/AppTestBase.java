/*
 * Base for Robolectric tests. Once per test class it starts the backend stub on a free loopback
 * port and points conbio.server at it; waitFor runs queued main-thread work until a condition
 * holds.
 */
package com.velnevio.conbio;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import java.util.concurrent.Callable;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.server.BackendServer;

/**
 * 测试基类：每个测试类在本机回环的空闲端口上启动后端替身，应用通过 conbio.server 指向它
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestBase {

	protected static BackendServer server;

	@BeforeClass
	public static void startServer() throws Exception {
		// Port 0 lets the system pick a free port, which getPort reads back.
		server = BackendServer.start(0);
		System.setProperty("conbio.server", "http://127.0.0.1:" + server.getPort());
	}

	@AfterClass
	public static void stopServer() {
		server.stop();
	}

	/** 驱动主线程，直到异步请求的回调让条件成立 */
	protected static void waitFor(Callable<Boolean> done) throws Exception {
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			// Idling runs posted callbacks such as HTTP replies, and the sleep gives background
			// threads time. After 10 seconds fail throws, which ends the loop.
			shadowOf(Looper.getMainLooper()).idle();
			if (done.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				fail("等待超时");
			}
			Thread.sleep(10);
		}
	}
}

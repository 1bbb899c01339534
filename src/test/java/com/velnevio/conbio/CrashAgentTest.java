/*
 * Exercises the crash agent against the backend stub: registration, uncaught crashes, handled
 * exceptions, retries of the cache upload and the interaction map. Each test gets a fresh
 * CrashHandler singleton bound to the current application and installed as the default uncaught
 * handler. tearDown puts back the server address, the earlier singleton and the earlier handler.
 * To force caching, tests point conbio.server at an address where nothing answers and then point
 * it back. Results are read from the reports the stub recorded or from the local caches.
 */
package com.velnevio.conbio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.sun.net.httpserver.HttpServer;
import com.testin.agent.core.AgentInitializer;
import com.testin.agent.core.AgentState;
import com.testin.agent.core.CacheUploader;
import com.testin.agent.core.CrashHandler;
import com.testin.agent.core.InteractionMap;
import com.testin.agent.model.ReportPacket;
import com.testin.agent.store.CrashCacheStore;
import com.testin.agent.store.StatisticCache;
import com.testin.agent.util.ConfigStore;
import com.testin.agent.util.ReportBuilder;

import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.util.List;
import java.util.Set;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** 崩溃统计（com.testin.agent）：启动注册、崩溃、捕获的异常、缓存上传、交互记录 */
public class CrashAgentTest extends AppTestBase {

	/**
	 * Loopback port 1 is used as a server address with nothing listening, so agent requests fail
	 * and the data stays cached.
	 */
	private static final String DOWN = "http://127.0.0.1:1";

	private Application mApp;
	private String mUrl;
	private Field mInstanceField;
	private Object mOldInstance;
	private Thread.UncaughtExceptionHandler mOldHandler;

	/** 等名字以 name 结尾的线程类（代理的启动、异常上报）都跑完 */
	private static void join(String name) throws InterruptedException {
		// Only threads alive at this moment are joined. The suffix check on the class name also
		// matches nested classes, so "$InitThread" finds any class named InitThread declared
		// inside another.
		for (Thread t : Thread.getAllStackTraces().keySet()) {
			if (t.getClass().getName().endsWith(name)) {
				t.join();
			}
		}
	}

	/**
	 * 应用的启动（MyApplication）在后台线程里启动代理：等它跑完。CrashHandler 是进程内单例，先前测试的应用（Context）
	 * 和"已上报"状态会留在里面：本类每个测试像新进程一样换一个绑定本次应用的实例，结束后还原全局的默认处理器和单例
	 */
	@Before
	public void setUp() throws Exception {
		mApp = RuntimeEnvironment.getApplication();
		// Saved so tearDown can restore it after a test has pointed the agent somewhere else.
		mUrl = System.getProperty("conbio.server");
		join("$InitThread");
		// 启动时的缓存上传也停下（像应用退到后台），免得它和测试抢缓存
		CacheUploader.stopUpload();
		mInstanceField = CrashHandler.class.getDeclaredField("instance");
		mInstanceField.setAccessible(true);
		mOldInstance = mInstanceField.get(null);
		mOldHandler = Thread.getDefaultUncaughtExceptionHandler();
		// Clearing the static field makes the next getInstance build a new handler for mApp
		// instead of returning one that holds an earlier test's state.
		mInstanceField.set(null, null);
		// 新实例接在进程原来的默认处理器（没有）后面，不接旧实例
		Thread.setDefaultUncaughtExceptionHandler(null);
		Thread.setDefaultUncaughtExceptionHandler(CrashHandler.getInstance(mApp));
	}

	@After
	public void tearDown() throws Exception {
		System.setProperty("conbio.server", mUrl);
		mInstanceField.set(null, mOldInstance);
		Thread.setDefaultUncaughtExceptionHandler(mOldHandler);
	}

	/** 服务器收到的某类报告里含 text 的那份（data 的 JSON 文本），没有为 null */
	private static String report(String type, String text) {
		// Returns the first matching report, in the stub's recorded order for that type.
		for (String r : server.reports(type)) {
			if (r.contains(text)) {
				return r;
			}
		}
		return null;
	}

	/** 在一个线程里抛出未捕获的异常，等它（连同崩溃处理）结束 */
	private static void crash(final String message) throws InterruptedException {
		// The default handler runs on the dying thread before that thread ends, so join returns
		// only after crash handling is done.
		Thread t = new Thread(() -> {
			throw new IllegalStateException(message);
		});
		t.start();
		t.join();
	}

	private CrashCacheStore crashes() {
		// A new store on each call reads what is persisted at that moment.
		return new CrashCacheStore(mApp);
	}

	/** 注册：存下服务器回答的设置；seed 设为 -1 的开关（wifi，只在 Wi-Fi 下上报）关掉，其余开关照旧存为开 */
	@Test
	public void startRegistersAndAppliesServerSettings() throws Exception {
		// Turning the Wi-Fi-only flag on first proves that registration itself turned it off; the
		// tag and the 50 are what the stub answers.
		AgentState.config.setReportOnlyWifi(true);
		new AgentInitializer().register(mApp);
		SharedPreferences prefs = mApp.getSharedPreferences("testin_agent", Context.MODE_PRIVATE);
		assertEquals("conbio", prefs.getString("tag", null));
		assertEquals(50, prefs.getInt("rc", 0));
		assertFalse(AgentState.config.isReportOnlyWifi());
		assertFalse(prefs.getBoolean("wifi", true));
		assertTrue(prefs.getBoolean("apm", false) && prefs.getBoolean("crash", false));
	}

	@Test
	public void uncaughtCrashIsSentAsSubmitWithCachedStartPacket() throws Exception {
		// Registering while the server is unreachable leaves the start packet in StatisticCache,
		// ready for the crash to carry.
		System.setProperty("conbio.server", DOWN);
		new AgentInitializer().register(mApp);
		System.setProperty("conbio.server", mUrl);

		crash("线程崩溃");
		JSONObject data = new JSONObject(report("submit", "线程崩溃"));
		assertEquals(0, data.getInt("kind"));
		assertEquals("com.velnevio.conbio", data.getString("pkg"));
		// 没注册上的启动包随崩溃一起送到，两边都不再缓存
		assertEquals(2, new JSONArray(report("submore", "线程崩溃")).length());
		assertTrue(new StatisticCache(mApp).loadPackets().isEmpty());
		assertTrue(crashes().loadCrashes().isEmpty());
	}

	@Test
	public void crashWhileServerIsDownIsCachedAndSentOnNextStart() throws Exception {
		System.setProperty("conbio.server", DOWN);
		crash("离线崩溃");
		System.setProperty("conbio.server", mUrl);
		// The crash made under the unreachable address is stored locally once, and nothing reaches
		// the stub.
		assertEquals(1, crashes().loadCrashes().size());
		assertNull(report("submit", "离线崩溃"));

		// Running Application.onCreate again repeats the app start; its cache upload sends the
		// stored crash and then removes it.
		mApp.onCreate();
		waitFor(() -> report("submit", "离线崩溃") != null);
		waitFor(() -> crashes().loadCrashes().isEmpty());
	}

	@Test
	public void crashIsOnlyCachedWhenPolicyIsOne() throws Exception {
		// With report policy 1 the crash is written to the cache but never sent.
		ConfigStore.setReportPolicy(mApp, 1);
		crash("只缓存");
		assertEquals(1, crashes().loadCrashes().size());
		assertNull(report("submit", "只缓存"));
	}

	@Test
	public void handledExceptionIsSentAsException() throws Exception {
		CrashHandler.getInstance(mApp).handleException(3, "支付失败", "异常详情");
		// The report goes out on a background thread, so waitFor polls until the stub has it. The
		// join then lets that thread finish before the cache is checked.
		waitFor(() -> report("exception", "支付失败") != null);
		JSONObject data = new JSONObject(report("exception", "支付失败"));
		assertEquals(3, data.getInt("kind"));
		assertEquals("异常详情", data.getString("stack"));
		join("ExceptionReportThread");
		assertTrue(crashes().loadExceptions().isEmpty());
	}

	@Test
	public void handledExceptionIsDroppedWhenExceptionReportsAreOff() throws Exception {
		// With exception reports off, the call neither sends nor caches. Joining the report thread
		// first keeps the empty-cache check from running too early.
		AgentState.config.setOpenEx(false);
		CrashHandler.getInstance(mApp).handleException(3, "关闭后", "");
		join("ExceptionReportThread");
		assertTrue(crashes().loadExceptions().isEmpty());
		assertNull(report("exception", "关闭后"));
	}

	@Test
	public void cacheUploaderKeepsWhatServerRefusedAndSendsItLater() throws Exception {
		// 服务器不在：注册包留在本机；再缓存一个崩溃、一个异常
		System.setProperty("conbio.server", DOWN);
		new AgentInitializer().register(mApp);
		// The cached start packet's data text is kept, to check later that this very packet is the
		// one that finally reaches the stub.
		String start = ((ReportPacket) new StatisticCache(mApp).loadPackets().get(0)).toJson().getString("data");
		// One crash and one exception are written straight into the cache with ReportBuilder,
		// without going through CrashHandler.
		ReportBuilder.cacheCrash(mApp, ReportBuilder.createRecord(mApp, 0, 10, "", "缓存崩溃", ""));
		ReportBuilder.cacheException(mApp, ReportBuilder.createRecord(mApp, 5, 11, "缓存异常", "", ""));

		// 拒收（en≠0）的服务器：两次上传（启动包、崩溃和异常）都不算数，什么也不删
		final AtomicInteger calls = new AtomicInteger();
		// A second local server on a free port counts requests and answers each one with en 1.
		HttpServer refuser = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		refuser.createContext("/", ex -> {
			calls.incrementAndGet();
			byte[] b = "{\"en\":1}".getBytes();
			ex.sendResponseHeaders(200, b.length);
			ex.getResponseBody().write(b);
			ex.close();
		});
		refuser.start();
		System.setProperty("conbio.server", "http://127.0.0.1:" + refuser.getAddress().getPort());
		CacheUploader.create(mApp).start();
		// Waiting for two calls means both uploads were refused before this server stops.
		waitFor(() -> calls.get() >= 2);
		refuser.stop(0);

		// 下次上传（上一次结束后才开始）：全部送到，本机清空
		System.setProperty("conbio.server", mUrl);
		CacheUploader.create(mApp).start();
		// The wait ends only when both the crash cache and the packet cache are empty, which is
		// when the second uploader's sends were accepted and deleted.
		waitFor(() -> crashes().loadCrashes().isEmpty() && new StatisticCache(mApp).loadPackets().isEmpty());
		// The exact data text captured earlier proves that the stored start packet was resent as
		// the register report.
		assertTrue(server.reports("register").contains(start));
		assertNotNull(report("submit", "缓存崩溃"));
		assertNotNull(report("exception", "缓存异常"));
	}

	@Test
	public void interactionsAreAddedRefreshedAndListed() throws Exception {
		final InteractionMap map = new InteractionMap();
		// Snapshot of live threads, used at the end to check that no thread started by the map is
		// still running.
		final Set<Thread> threads = Thread.getAllStackTraces().keySet();
		long before = System.currentTimeMillis();
		assertTrue(map.add("支付"));
		// add returns false for an id already present, so one item remains.
		assertFalse(map.add("支付"));
		List items = map.getItemsBefore(Long.MAX_VALUE);
		assertEquals(1, items.size());
		assertTrue(((String) items.get(0)).endsWith("###支付"));
		// getItemsBefore(before) is empty because the add stamped its item at or after before.
		assertTrue(map.getItemsBefore(before).isEmpty());

		// 刷新：同一个 id，新的时间
		Thread.sleep(20);
		long refreshed = System.currentTimeMillis();
		map.refresh("支付");
		// refresh works asynchronously, so the test waits for the map to hold the refreshed key
		// before comparing.
		waitFor(() -> map.containsKey("10支付"));
		assertEquals(items, map.getItemsBefore(Long.MAX_VALUE));
		// The listing has the same content as before, yet nothing predates refreshed, so the
		// entry's time moved past that point.
		assertTrue(map.getItemsBefore(refreshed).isEmpty());
		// 记录交互的线程做完就结束，不留下
		waitFor(() -> threads.containsAll(Thread.getAllStackTraces().keySet()));
	}
}

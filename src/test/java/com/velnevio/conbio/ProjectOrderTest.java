/*
 * End-to-end Robolectric tests of the project and order flows against the backend stub. They cover
 * the project tab, project detail with browsing history and the login gate, reserving, WeChat and
 * Alipay payment, cancelling, and the order list with its three status tabs, paging and
 * recreation. The helpers wait instead of assuming an order of events. next polls until an
 * activity start is recorded, tapUntilToast clears toasts and waits for an exact text, and tab
 * clicks a status tab and waits until its list has loaded or shows the empty view. Orders are
 * compared as orderNo:status strings taken straight from the adapter.
 */
package com.velnevio.conbio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.alipay.sdk.app.PayTask;
import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.velnevio.conbio.adapter.UserHistoryAdapter;
import com.velnevio.conbio.adapter.UserOrderAdapter;
import com.velnevio.conbio.bean.OrderSubmitBean;
import com.velnevio.conbio.bean.ProjectBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.ui.LoginActivity;
import com.velnevio.conbio.ui.MainActivity;
import com.velnevio.conbio.ui.OrderEditActivity;
import com.velnevio.conbio.ui.OrderPayActivity;
import com.velnevio.conbio.ui.OrderSubmitActivity;
import com.velnevio.conbio.ui.ProjectDetailActivity;
import com.velnevio.conbio.ui.UserHistoryActivity;
import com.velnevio.conbio.ui.UserOrderActivity;
import com.velnevio.conbio.ui.UserOrderDetailActivity;
import com.velnevio.conbio.wxapi.WXPayEntryActivity;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

/** 项目分类、项目详情、预约与支付、我的预约 */
public class ProjectOrderTest extends AppTestBase {

	@After
	public void resetAlipay() {
		// Restores the PayTask result status after each test, so the status set during the payment
		// test does not carry over.
		PayTask.setResultStatus("6001");
	}

	@Test
	public void projectTabLoadsTypesAndCategoriesAndOpensProject() throws Exception {
		final MainActivity main = start(MainActivity.class, null);
		main.findViewById(R.id.ll_project).performClick();
		// The first type's categories show first; the waits poll until its items reach the screen.
		waitFor(() -> texts(main).contains("韩式双眼皮"));
		assertTrue(texts(main).contains("鼻部整形") && texts(main).contains("眼袋"));

		((ListView) main.findViewById(R.id.lv_category_type)).performItemClick(null, 1, 0);
		// After type position 1 is chosen, only that type's categories are visible, so the first
		// type's items are gone.
		waitFor(() -> texts(main).contains("硅胶隆鼻"));
		assertFalse(texts(main).contains("韩式双眼皮"));

		// 再点项目页：CLICK_MAIN_PROJECT 广播让它重新载入
		main.findViewById(R.id.ll_home).performClick();
		main.findViewById(R.id.ll_project).performClick();
		// Leaving the project tab and coming back reloads it, and the first type's items appear
		// again.
		waitFor(() -> texts(main).contains("韩式双眼皮"));

		// find returns the first visible TextView whose text equals the name exactly; clicking it
		// opens that project's detail with its id.
		find(main.getWindow().getDecorView(), "全切双眼皮").performClick();
		Intent detail = next(main);
		assertEquals(ProjectDetailActivity.class.getName(), detail.getComponent().getClassName());
		assertEquals(102, detail.getIntExtra("extra_project_id", 0));
	}

	@Test
	public void projectDetailShowsProjectKeepsHistoryAndReserves() throws Exception {
		project(102);
		project(101);
		// Visiting 102, then 101, then 102 gives two history entries with 102 first: a repeat
		// visit moves the project to the front instead of adding it twice.
		ProjectDetailActivity detail = project(102);
		assertTrue(texts(detail).contains("¥800") && texts(detail).contains("¥6200"));

		// 足迹：最新的在前，不重复
		ListView list = (ListView) start(UserHistoryActivity.class, null).findViewById(R.id.lv_user_history);
		UserHistoryAdapter history = (UserHistoryAdapter) list.getAdapter();
		assertEquals(2, history.getCount());
		assertEquals(102, history.getItem(0).id);
		assertEquals(101, history.getItem(1).id);

		// Before sign-in the reserve button opens the login screen; after signIn the same button
		// opens OrderEditActivity with the project serialized as JSON.
		detail.findViewById(R.id.btn_order_pay).performClick();
		assertEquals(LoginActivity.class.getName(), next(detail).getComponent().getClassName());
		signIn();
		detail.findViewById(R.id.btn_order_pay).performClick();
		Intent edit = next(detail);
		assertEquals(OrderEditActivity.class.getName(), edit.getComponent().getClassName());
		assertEquals("P102", new Gson().fromJson(edit.getStringExtra("extra_project_data"), ProjectBean.class).code);
	}

	@Test
	public void reserveThenPayByWechatAndAlipayThenCancel() throws Exception {
		signIn();
		ProjectDetailActivity detail = project(101);
		detail.findViewById(R.id.btn_order_pay).performClick();
		// The edit screen starts from the intent the detail screen produced, so it gets the same
		// project data.
		OrderEditActivity edit = start(OrderEditActivity.class, next(detail));
		edit.findViewById(R.id.tv_num_add).performClick();
		// One tap on add raises the total to ¥1000.
		assertEquals("¥1000", ((TextView) edit.findViewById(R.id.tv_order_money)).getText().toString());
		// Submitting with the default date is refused with the same-day toast, so a booking has to
		// start tomorrow.
		tapUntilToast(edit.findViewById(R.id.tv_order_submit), "预约日期从明日开始，当天不能预约！");

		// 选明天
		edit.findViewById(R.id.tv_date).performClick();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		// Tomorrow is taken from the device clock. Calendar months and DatePicker.updateDate
		// months are both zero-based, so the values pass through unchanged.
		Calendar c = Calendar.getInstance();
		c.add(Calendar.DATE, 1);
		((DatePicker) dialog.findViewById(R.id.datepicker)).updateDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH));
		// confirm clicks the positive button and idles the main looper, so the dialog's listener
		// has run before the submit.
		confirm(dialog);
		edit.findViewById(R.id.tv_order_submit).performClick();
		Intent created = next(edit);
		// The order number is read from the JSON extra given to the submit screen and is used
		// later to find the order.
		final String no = new Gson().fromJson(created.getStringExtra(OrderSubmitActivity.EXTRA_ORDER_SUBMIT),
				OrderSubmitBean.class).orderNo;
		final OrderSubmitActivity submit = start(OrderSubmitActivity.class, created);
		assertTrue(texts(submit).contains("订单号：" + no) && texts(submit).contains("¥1000"));
		// The contact phone shown is the number the test signed in with.
		assertTrue(texts(submit).contains("手机号：13800000000"));

		submit.findViewById(R.id.tv_order_pay).performClick();
		OrderPayActivity pay = start(OrderPayActivity.class, next(submit));
		assertTrue(texts(pay).contains("确定支付1000元"));
		final View payButton = pay.findViewById(R.id.tv_order_pay);

		// 微信：取到支付参数后调起微信，结果回到 WXPayEntryActivity
		ShadowToast.reset();
		payButton.performClick();
		// The pay button stays disabled while the pay parameters are fetched and is enabled again
		// once the reply is handled.
		assertFalse(payButton.isEnabled());
		waitFor(payButton::isEnabled);
		assertEquals(0, ShadowToast.shownToastCount());
		// A WXPayEntryActivity started without an error code toasts the cancel text. One started
		// with ERR_OK toasts success and opens the order list.
		start(WXPayEntryActivity.class, new Intent());
		assertEquals("取消支付", ShadowToast.getTextOfLatestToast());
		WXPayEntryActivity paid = start(WXPayEntryActivity.class,
				new Intent().putExtra(IWXAPI.EXTRA_ERR_CODE, BaseResp.ErrCode.ERR_OK));
		assertEquals("支付成功", ShadowToast.getTextOfLatestToast());
		assertEquals(UserOrderActivity.class.getName(), next(paid).getComponent().getClassName());

		// 支付宝
		pay.findViewById(R.id.rl_alipay_pay).performClick();
		// The first Alipay attempt ends in the cancel toast. After PayTask.setResultStatus("9000")
		// the next attempt ends in success and starts the order list.
		tapUntilToast(payButton, "取消支付");
		PayTask.setResultStatus("9000");
		tapUntilToast(payButton, "支付成功");
		final PullToRefreshListView open = tab(start(UserOrderActivity.class, next(pay)), 0);
		// The list opened here stays open and is compared again after the cancel.
		assertTrue(orders(open).contains(no + ":0"));

		// 取消订单：它离开列表，打开着的列表（ORDER_CANCEL 广播）也重新载入，不重复；再付款得到服务器的说明
		submit.findViewById(R.id.tv_head_right).performClick();
		// Confirming the dialog sends the cancel; the wait ends when the submit screen finishes.
		confirm(ShadowAlertDialog.getLatestAlertDialog());
		waitFor(submit::isFinishing);
		final List<String> fresh = orders(tab(start(UserOrderActivity.class, null), 0));
		assertFalse(fresh.contains(no + ":0"));
		// The earlier list must equal a freshly loaded one. This shows it reloaded, dropped the
		// cancelled order and did not duplicate rows.
		waitFor(() -> orders(open).equals(fresh));
		pay.findViewById(R.id.rl_wechat_pay).performClick();
		// Paying a cancelled order shows the server's status message as a toast, and the button is
		// usable again afterwards.
		tapUntilToast(payButton, "订单不是待支付状态");
		assertTrue(payButton.isEnabled());
	}

	@Test
	public void myOrdersListByStatusPageAndOpenOrder() throws Exception {
		signIn();
		final List<String> nos = new ArrayList<>();
		Context app = RuntimeEnvironment.getApplication();
		// Nine orders are created one at a time, each one waited for, so nos holds them in
		// creation order with nos.get(8) the newest.
		for (int i = 1; i <= 9; i++) {
			ApiRequest.orderCreate(app, "P202", 3, "2030-01-01", new JsonHttpHandler(app) {
				@Override
				public void onDo(String data) {
					nos.add(new Gson().fromJson(data, OrderSubmitBean.class).orderNo);
				}
			});
			final int n = i;
			waitFor(() -> nos.size() == n);
		}
		// Only the newest order is marked paid on the stub.
		server.markPaid(nos.get(8));

		ActivityController<UserOrderActivity> controller = Robolectric.buildActivity(UserOrderActivity.class).setup();
		UserOrderActivity a = controller.get();
		final PullToRefreshListView all = tab(a, 0);
		// The first page holds eight orders, newest first, so the paid ninth order is at the top
		// with status 1.
		assertEquals(8, orders(all).size());
		assertEquals(nos.get(8) + ":1", orders(all).get(0));
		// 上拉加载下一页
		Field f = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		f.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) f.get(all)).onRefresh(all);
		waitFor(() -> orders(all).size() > 8);
		// The next page brings the oldest order, nos.get(0), into the list.
		assertTrue(orders(all).contains(nos.get(0) + ":0"));

		List<String> wait = orders(tab(a, 1));
		// The waiting tab lists only status 0 and includes nos.get(7). The paid tab has no status
		// 0 order and starts with nos.get(8).
		assertTrue(wait.contains(nos.get(7) + ":0"));
		for (String o : wait) {
			assertTrue(o.endsWith(":0"));
		}
		List<String> paid = orders(tab(a, 2));
		assertEquals(nos.get(8) + ":1", paid.get(0));
		for (String o : paid) {
			assertFalse(o.endsWith(":0"));
		}

		// Position 1 of the inner list opens the newest order, nos.get(8), so positions run one
		// ahead of adapter indexes.
		all.getRefreshableView().performItemClick(null, 1, 0);
		final UserOrderDetailActivity detail = start(UserOrderDetailActivity.class, next(a));
		waitFor(() -> texts(detail).contains("玻尿酸隆鼻"));
		// Pay on the order detail reopens the submit screen for the same order, loaded by its
		// number.
		detail.findViewById(R.id.btn_order_pay).performClick();
		final OrderSubmitActivity submit = start(OrderSubmitActivity.class, next(detail));
		waitFor(() -> texts(submit).contains("订单号：" + nos.get(8)));
		assertTrue(texts(submit).contains("¥900"));

		// 旋转屏幕重建：恢复的三页不重复添加，仍在“已付款”页
		UserOrderActivity again = controller.recreate().get();
		// After recreation exactly three pages remain, with the first one hidden, and the paid tab
		// shows the same orders as before.
		ViewGroup pages = again.findViewById(R.id.fl_user_order);
		assertEquals(3, pages.getChildCount());
		assertEquals(View.GONE, pages.getChildAt(0).getVisibility());
		assertEquals(paid, orders(tab(again, 2)));

		// 订单详情还没返回就取消：按传入的订单号取消
		OrderSubmitActivity early;
		// The submit screen is started and cancelled while this thread holds the server object's
		// lock; the cancel is expected to use the order number from the intent.
		synchronized (server) {
			early = start(OrderSubmitActivity.class, new Intent().putExtra(OrderSubmitActivity.EXTRA_ORDER_NO, nos.get(7)));
			early.findViewById(R.id.tv_head_right).performClick();
			confirm(ShadowAlertDialog.getLatestAlertDialog());
		}
		waitFor(early::isFinishing);
		// nos.get(7) must have left the waiting tab once the early cancel has finished.
		assertFalse(orders(tab(start(UserOrderActivity.class, null), 1)).contains(nos.get(7) + ":0"));
	}

	private static <T extends Activity> T start(Class<T> c, Intent intent) {
		// setup runs create, start and resume; a null intent is accepted.
		return Robolectric.buildActivity(c, intent).setup().get();
	}

	private static ProjectDetailActivity project(int id) throws Exception {
		final ProjectDetailActivity a = start(ProjectDetailActivity.class,
				new Intent().putExtra("extra_project_id", id));
		// Polls until the text 项目详情 is no longer on screen, which this helper treats as the
		// project having loaded.
		waitFor(() -> !texts(a).contains("项目详情"));
		return a;
	}

	/** 用种子用户在登录页登录 */
	private static void signIn() throws Exception {
		// Signs in with the seeded phone number and password; the wait ends when the login screen
		// finishes.
		LoginActivity login = start(LoginActivity.class, null);
		((EditText) login.findViewById(R.id.et_username)).setText("13800000000");
		((EditText) login.findViewById(R.id.et_password)).setText("123456");
		login.findViewById(R.id.tv_login).performClick();
		waitFor(login::isFinishing);
	}

	private static Intent next(final Activity a) throws Exception {
		// peek leaves the intent queued, so the get that follows returns and removes that same
		// intent. Waiting covers starts that happen inside request callbacks.
		waitFor(() -> shadowOf(a).peekNextStartedActivity() != null);
		return shadowOf(a).getNextStartedActivity();
	}

	private static void confirm(AlertDialog dialog) {
		// Idling after the click lets work posted by the dialog listener run before the caller
		// continues.
		dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static void tapUntilToast(View view, final String text) throws Exception {
		// Resetting first stops an older toast with the same text from ending the wait.
		ShadowToast.reset();
		view.performClick();
		waitFor(() -> text.equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 我的预约：点第 tab 页，等列表载入 */
	private static PullToRefreshListView tab(UserOrderActivity a, int tab) throws Exception {
		// Tab index 0, 1 and 2 maps to all, waiting and paid; the page at the same index inside
		// fl_user_order holds that tab's list.
		a.findViewById(new int[] { R.id.ll_order_all, R.id.ll_order_wait, R.id.ll_order_pay }[tab]).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		final View page = ((ViewGroup) a.findViewById(R.id.fl_user_order)).getChildAt(tab);
		final PullToRefreshListView list = page.findViewById(R.id.lv_user_order);
		// Returns once the empty view shows or the list has any order, so an empty tab does not
		// time out.
		waitFor(() -> page.findViewById(R.id.ll_order_none).getVisibility() == View.VISIBLE || orders(list).size() > 0);
		return list;
	}

	/** 列出的订单，"订单号:状态" */
	private static List<String> orders(PullToRefreshListView list) {
		// ListView wraps its adapter in a HeaderViewListAdapter when header or footer views are
		// present, so the order adapter is unwrapped first.
		UserOrderAdapter adapter = (UserOrderAdapter) ((HeaderViewListAdapter) list.getRefreshableView()
				.getAdapter()).getWrappedAdapter();
		List<String> a = new ArrayList<>();
		for (int i = 0; i < adapter.getCount(); i++) {
			a.add(adapter.getItem(i).orderNo + ":" + adapter.getItem(i).status);
		}
		return a;
	}

	/** 屏幕上显示的全部文字 */
	private static String texts(Activity a) {
		return texts(a.getWindow().getDecorView());
	}

	private static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		if (view.isShown() && view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			sb.append(texts(((ViewGroup) view).getChildAt(i)));
		}
		return sb.toString();
	}

	private static View find(View view, String text) {
		// Depth-first search that returns the first visible TextView whose whole text equals text,
		// or null when there is none.
		if (view instanceof TextView && view.isShown() && ((TextView) view).getText().toString().equals(text)) {
			return view;
		}
		for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
			View found = find(((ViewGroup) view).getChildAt(i), text);
			if (found != null) {
				return found;
			}
		}
		return null;
	}
}

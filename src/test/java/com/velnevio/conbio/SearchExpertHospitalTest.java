/*
 * Robolectric tests that drive the search, search-result, expert, case, hospital and hospital-news
 * screens through their views, checking what each screen shows and which Intent it starts. Each
 * activity is built with `start`, and its outgoing Intent is read with `next` and handed to the
 * next `start`, because Robolectric records started activities instead of launching them. Data
 * arrives asynchronously, so assertions on loaded content sit behind the inherited `waitFor`
 * polling. `shown` and `tap` both offset by the ListView's header count so item indexes mean data
 * rows. The unreachable-server test swaps the `conbio.server` system property and restores it in a
 * `finally` block.
 */
package com.velnevio.conbio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevio.conbio.bean.CaseListBean;
import com.velnevio.conbio.context.MyApplication;
import com.velnevio.conbio.ui.CaseDetailActivity;
import com.velnevio.conbio.ui.CaseListActivity;
import com.velnevio.conbio.ui.DynamicDetailActivity;
import com.velnevio.conbio.ui.HospitalDetailActivity;
import com.velnevio.conbio.ui.HospitalDynamicActivity;
import com.velnevio.conbio.ui.HospitalListActivity;
import com.velnevio.conbio.ui.ProfessorDetailActivity;
import com.velnevio.conbio.ui.ProjectDetailActivity;
import com.velnevio.conbio.ui.SearchActivity;
import com.velnevio.conbio.ui.SearchResultActivity;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

public class SearchExpertHospitalTest extends AppTestBase {

	@Test
	public void searchShowsProjectOrExpertResultsAndOpensThem() throws Exception {
		final SearchActivity search = start(SearchActivity.class, null);
		// Hot words load asynchronously, so the test polls until all four are laid out before
		// comparing them.
		waitFor(() -> texts(search.findViewById(R.id.bfl_search_hot)).size() == 4);
		assertEquals(Arrays.asList("双眼皮", "隆鼻", "美", "祛斑"), texts(search.findViewById(R.id.bfl_search_hot)));
		((EditText) search.findViewById(R.id.et_search)).setText(" 美 ");
		search.findViewById(R.id.iv_search).performClick();
		Intent intent = next(search);
		assertEquals(SearchResultActivity.class.getName(), intent.getComponent().getClassName());

		// The result screen is started by hand from the captured Intent; the search click only
		// recorded it.
		final SearchResultActivity result = start(SearchResultActivity.class, intent);
		final ListView projects = list(result, R.id.lv_project_result);
		final ListView experts = list(result, R.id.lv_professor_result);
		waitFor(() -> shown(projects, R.id.tv_project_name).size() == 1);
		assertEquals("美白嫩肤", shown(projects, R.id.tv_project_name).get(0));
		assertEquals("美", ((TextView) result.findViewById(R.id.tv_search)).getText().toString());

		// Choosing popup entry 1 switches to experts, which hides the project list (GONE) and
		// shows the expert list.
		pickType(result, 1);
		assertEquals("专家", ((TextView) result.findViewById(R.id.tv_search_type)).getText().toString());
		waitFor(() -> shown(experts, R.id.tv_exprt_name).size() == 1);
		assertEquals("王美玲", shown(experts, R.id.tv_exprt_name).get(0));
		assertTrue(experts.isShown());
		assertEquals(View.GONE, result.findViewById(R.id.lv_project_result).getVisibility());
		tap(experts, 0);
		intent = next(result);
		assertEquals(ProfessorDetailActivity.class.getName(), intent.getComponent().getClassName());
		// The default of 0 in `getIntExtra` makes a missing extra fail the check against the
		// expert's id 1.
		assertEquals(1, intent.getIntExtra("extra_pro_id", 0));

		pickType(result, 0);
		waitFor(() -> shown(projects, R.id.tv_project_name).size() == 1);
		assertEquals(View.VISIBLE, result.findViewById(R.id.lv_project_result).getVisibility());
		tap(projects, 0);
		intent = next(result);
		assertEquals(ProjectDetailActivity.class.getName(), intent.getComponent().getClassName());
		assertEquals(302, intent.getIntExtra("extra_project_id", 0));
	}

	/** 空关键字不搜；历史最新在前、不重复（整条比较），存下来下次还在，可清空；弹窗选的类型随搜索带走 */
	@Test
	public void searchRefusesEmptyKeywordAndKeepsHistory() throws Exception {
		// The first click happens with an empty field, so it must only toast and start nothing;
		// `next` returns null here.
		SearchActivity search = start(SearchActivity.class, null);
		search.findViewById(R.id.iv_search).performClick();
		assertEquals("请输入要搜索的关键字", ShadowToast.getTextOfLatestToast());
		assertNull(next(search));

		// History is newest first and a repeat moves to the front instead of being added twice;
		// "隆鼻" and "鼻" stay separate because whole strings are compared. Trace: 美 → 韩式双眼皮,美 →
		// 隆鼻,韩式双眼皮,美 → 鼻,隆鼻,韩式双眼皮,美 → 美,鼻,隆鼻,韩式双眼皮.
		for (String word : new String[] { "美", "韩式双眼皮", "隆鼻", "鼻", "美" }) {
			((EditText) search.findViewById(R.id.et_search)).setText(word);
			search.findViewById(R.id.iv_search).performClick();
			// No type was picked, so every search carries type 0.
			assertEquals(0, next(search).getIntExtra(SearchActivity.EXTRA_SEARCH_TYPE, -1));
		}
		assertEquals(Arrays.asList("美", "鼻", "隆鼻", "韩式双眼皮"), texts(search.findViewById(R.id.bfl_search_history)));

		// A fresh activity instance must read the same history back from storage.
		final SearchActivity again = start(SearchActivity.class, null);
		assertEquals(Arrays.asList("美", "鼻", "隆鼻", "韩式双眼皮"), texts(again.findViewById(R.id.bfl_search_history)));
		// Type 1 is chosen before tapping history entry 1 ("鼻"), so the Intent must carry both the
		// word and the popup's type, and "鼻" moves to the head.
		pickType(again, 1);
		((ViewGroup) again.findViewById(R.id.bfl_search_history)).getChildAt(1).performClick();
		Intent intent = next(again);
		assertEquals("鼻", intent.getStringExtra(SearchActivity.EXTRA_SEARCH_KEY));
		assertEquals(1, intent.getIntExtra(SearchActivity.EXTRA_SEARCH_TYPE, -1));
		assertEquals(Arrays.asList("鼻", "美", "隆鼻", "韩式双眼皮"), texts(again.findViewById(R.id.bfl_search_history)));
		waitFor(() -> texts(again.findViewById(R.id.bfl_search_hot)).size() == 4);
		((ViewGroup) again.findViewById(R.id.bfl_search_hot)).getChildAt(0).performClick();
		assertEquals(Arrays.asList("双眼皮", "鼻", "美", "隆鼻", "韩式双眼皮"), texts(again.findViewById(R.id.bfl_search_history)));

		again.findViewById(R.id.tv_search_clear_history).performClick();
		assertTrue(texts(again.findViewById(R.id.bfl_search_history)).isEmpty());
		// Clearing writes an empty string under "search_history" rather than removing the key.
		assertEquals("", MyApplication.get("search_history", null));
	}

	/** 上拉加载下一页追加到列表，末页后不能再拉；换类型再换回从第一页重来 */
	@Test
	public void searchResultPagesAndRestartsAfterTypeSwitch() throws Exception {
		// No type extra is given, so the result screen starts on projects.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), SearchResultActivity.class)
				.putExtra(SearchActivity.EXTRA_SEARCH_KEY, "水光针");
		final SearchResultActivity result = start(SearchResultActivity.class, intent);
		final PullToRefreshListView ptr = result.findViewById(R.id.lv_project_result);
		final ListView projects = ptr.getRefreshableView();
		waitFor(() -> shown(projects, R.id.tv_project_name).size() == 8);
		// After the first page of 8 the list allows only pull-from-end loading; once the 9th item
		// arrives as the last page, pulling is disabled.
		assertEquals(PullToRefreshBase.Mode.PULL_FROM_END, ptr.getMode());
		pull(ptr);
		waitFor(() -> shown(projects, R.id.tv_project_name).size() == 9);
		assertEquals(PullToRefreshBase.Mode.DISABLED, ptr.getMode());

		// Switching to experts (no hits for this word) and back must restart at page one: 8 rows
		// again, and pulling works again.
		pickType(result, 1);
		waitFor(() -> result.findViewById(R.id.ll_search_none).getVisibility() == View.VISIBLE);
		pickType(result, 0);
		waitFor(() -> shown(projects, R.id.tv_project_name).size() == 8);
		pull(ptr);
		waitFor(() -> shown(projects, R.id.tv_project_name).size() == 9);
	}

	@Test
	public void expertShowsCasesAndCaseDetail() throws Exception {
		final ProfessorDetailActivity expert = start(ProfessorDetailActivity.class,
				new Intent().putExtra("extra_pro_id", 1));
		waitFor(() -> "王美玲".equals(text(expert, R.id.tv_exprt_name)));
		assertEquals("眼整形科主任", text(expert, R.id.tv_exprt_job));
		// The case count is shown as text, so it is compared as the string "2".
		assertEquals("2", text(expert, R.id.tv_case_num));
		final ImageView image = expert.findViewById(R.id.iv_exprt_image);
		// The photo loads asynchronously; the drawable only becomes a BitmapDrawable once it has
		// arrived.
		waitFor(() -> image.getDrawable() instanceof BitmapDrawable);
		assertServed("e1.png", ((BitmapDrawable) image.getDrawable()).getBitmap());

		expert.findViewById(R.id.ll_case).performClick();
		final CaseListActivity cases = start(CaseListActivity.class, next(expert));
		final ListView list = list(cases, R.id.lv_case_list);
		waitFor(() -> shown(list, R.id.tv_user_name).size() == 2);
		assertEquals(Arrays.asList("小美", "阿青"), shown(list, R.id.tv_user_name));
		// 复用的行换成没有内容的案例：不留上一条的内容
		View row = list.getAdapter().getView(1, null, list);
		((CaseListBean.Case) list.getAdapter().getItem(2)).content = "";
		assertEquals("", ((TextView) list.getAdapter().getView(2, row, list).findViewById(R.id.tv_content)).getText().toString());
		// `tap` adds the header count, so index 1 is the second case, "阿青".
		tap(list, 1);
		final CaseDetailActivity detail = start(CaseDetailActivity.class, next(cases));
		waitFor(() -> "去眼袋一个月，黑眼圈也淡了。".equals(text(detail, R.id.tv_diary_content)));
	}

	@Test
	public void hospitalsAndDynamicsShowDetails() throws Exception {
		final HospitalListActivity hospitals = start(HospitalListActivity.class, null);
		final ListView list = hospitals.findViewById(R.id.lv_hospital);
		// The adapter is only set after the hospitals load, so a non-null adapter marks the data
		// as ready.
		waitFor(() -> list.getAdapter() != null);
		assertEquals(Arrays.asList("康比整形医院", "华艺医疗美容医院"), shown(list, R.id.iv_hospital_name));
		tap(list, 1);
		final HospitalDetailActivity hospital = start(HospitalDetailActivity.class, next(hospitals));
		waitFor(() -> "华艺医疗美容医院".equals(text(hospital, R.id.tv_hospital_name)));
		assertEquals("021-66668888", text(hospital, R.id.tv_hospital_mobile));
		final View logo = hospital.findViewById(R.id.v_hospital_logo);
		// The hospital logo is set as the view's background, not as an image drawable.
		waitFor(() -> logo.getBackground() instanceof BitmapDrawable);
		assertServed("h2.png", ((BitmapDrawable) logo.getBackground()).getBitmap());

		final HospitalDynamicActivity dynamics = start(HospitalDynamicActivity.class, null);
		final ListView news = dynamics.findViewById(R.id.lv_hospital_dynamic);
		waitFor(() -> news.getAdapter() != null);
		assertEquals(Arrays.asList("康比整形医院暑期优惠开始", "王美玲主任坐诊时间调整"), shown(news, R.id.tv_dynamic_name));
		tap(news, 1);
		final DynamicDetailActivity dynamic = start(DynamicDetailActivity.class, next(dynamics));
		waitFor(() -> "王美玲主任坐诊时间调整".equals(text(dynamic, R.id.tv_dynamic_title)));
	}

	/** 服务器回的错误消息照样提示 */
	@Test
	public void unknownExpertToastsServerMessage() throws Exception {
		// Id 99 has no expert; the toast must repeat the message text the server returned.
		start(ProfessorDetailActivity.class, new Intent().putExtra("extra_pro_id", 99));
		waitFor(() -> "专家不存在".equals(ShadowToast.getTextOfLatestToast()));
	}

	/** 连不上服务器：有网时提示服务器异常，没网时提示检查网络 */
	@Test
	public void unreachableServerToastsFailure() throws Exception {
		String url = System.getProperty("conbio.server");
		// Binding port 0 gets a free port; closing it at once leaves nothing listening, so
		// requests to it are refused.
		ServerSocket socket = new ServerSocket(0);
		System.setProperty("conbio.server", "http://127.0.0.1:" + socket.getLocalPort());
		socket.close();
		try {
			// With an active network the failure is reported as a server error.
			start(HospitalListActivity.class, null);
			waitFor(() -> "访问服务器异常，请稍后再访问".equals(ShadowToast.getTextOfLatestToast()));
			// Removing the active network makes the same kind of failure toast the check-network
			// message instead.
			shadowOf((ConnectivityManager) RuntimeEnvironment.getApplication()
					.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
			start(HospitalDynamicActivity.class, null);
			waitFor(() -> "请检查网络状态是否正常或稍后再试".equals(ShadowToast.getTextOfLatestToast()));
		} finally {
			// Restored in `finally` so a failed wait does not leave later tests pointed at the
			// dead port.
			System.setProperty("conbio.server", url);
		}
	}

	/**
	 * Points a supplied Intent at the activity class so its component matches; a null Intent is
	 * passed through to Robolectric unchanged.
	 */
	private static <T extends Activity> T start(Class<T> type, Intent intent) {
		if (intent != null) {
			intent.setClass(RuntimeEnvironment.getApplication(), type);
		}
		return Robolectric.buildActivity(type, intent).setup().get();
	}

	private static Intent next(Activity activity) {
		// Consumes the oldest recorded started Intent; null when the activity started none, which
		// the empty-keyword check relies on.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static ListView list(Activity activity, int id) {
		// The layouts hold PullToRefreshListView wrappers; the inner ListView is the one with the
		// adapter and item clicks.
		return ((PullToRefreshListView) activity.findViewById(id)).getRefreshableView();
	}

	/** 流式布局里各个词 */
	private static List<String> texts(View flow) {
		// Each child of the flow layout is read as a TextView, in child order.
		List<String> words = new ArrayList<String>();
		for (int i = 0; i < ((ViewGroup) flow).getChildCount(); i++) {
			words.add(((TextView) ((ViewGroup) flow).getChildAt(i)).getText().toString());
		}
		return words;
	}

	/** 列表各条目（不算头尾）显示的某个文字 */
	private static List<String> shown(ListView list, int textId) {
		List<String> items = new ArrayList<String>();
		if (list.getAdapter() == null) {
			return items;
		}
		// Skips header and footer rows and renders each data row fresh with a null convertView;
		// e.g. 1 header, count 10, 1 footer reads positions 1 to 8.
		for (int i = list.getHeaderViewsCount(); i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
			items.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(textId)).getText().toString());
		}
		return items;
	}

	private static void tap(ListView list, int item) {
		// Offsets by the header count so item 0 is the first data row.
		list.performItemClick(null, item + list.getHeaderViewsCount(), 0);
	}

	/** 打开类型弹窗（ll_search_type）并选一项 */
	private static void pickType(Activity activity, int position) {
		// Fails unless the popup opens on the click and closes after the choice; the position is
		// passed as both position and id.
		activity.findViewById(R.id.ll_search_type).performClick();
		PopupWindow window = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(window.isShowing());
		((ListView) window.getContentView().findViewById(R.id.lv_popup_list)).performItemClick(null, position, position);
		assertFalse(window.isShowing());
	}

	/** 上拉到底：调用列表的刷新监听，和手势松开时一样 */
	private static void pull(PullToRefreshListView ptr) throws Exception {
		// The refresh listener is private in PullToRefreshBase, so it is read by reflection and
		// called directly to trigger a page load.
		Field field = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		field.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) field.get(ptr)).onRefresh(ptr);
	}

	/** 替身按图名上色的 16x16 图 */
	private static void assertServed(String name, Bitmap bitmap) {
		// The served images are 16 pixels wide and filled with one colour derived from the file
		// name: `String.hashCode` of the name with alpha forced to 0xff, so the centre pixel
		// identifies which file was loaded.
		assertEquals(16, bitmap.getWidth());
		assertEquals(0xff000000 | name.hashCode(), bitmap.getPixel(8, 8));
	}
}

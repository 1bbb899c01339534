/*
 * Robolectric UI tests of the main screen against the backend stub: tab switching, the login
 * redirect, recreation after rotation, the home feed and the diary page of one user. The h1200dp
 * qualifier makes the screen tall enough that every list row is laid out as a child, which findRow
 * needs. Visible text gathered by texts is polled through waitFor to learn when asynchronous loads
 * reach the screen. Started activities are read from the activity's shadow instead of being
 * launched.
 */
package com.velnevio.conbio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Handler;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.velnevio.conbio.ui.DiaryDetailActivity;
import com.velnevio.conbio.ui.HospitalListActivity;
import com.velnevio.conbio.ui.LoginActivity;
import com.velnevio.conbio.ui.MainActivity;
import com.velnevio.conbio.ui.MainDiaryActivity;
import com.velnevio.conbio.ui.SearchActivity;
import com.velnevio.conbio.ui.fragment.MainHomeFragment;
import com.velnevio.conbio.utils.ViewPageHelper;

import java.lang.reflect.Field;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** 启动、首页、用户日志页（屏幕加高，列表各行都在屏幕内） */
@Config(qualifiers = "h1200dp")
public class MainTest extends AppTestBase {

	/** 屏幕上显示的全部文字 */
	static String texts(View view) {
		StringBuilder sb = new StringBuilder();
		// isShown also needs every ancestor to be visible, so text on a hidden tab page is left
		// out; this is what lets assertFalse detect a tab switch.
		if (view.isShown() && view instanceof TextView) {
			sb.append(((TextView) view).getText()).append('\n');
		}
		if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				sb.append(texts(((ViewGroup) view).getChildAt(i)));
			}
		}
		return sb.toString();
	}

	static String texts(Activity activity) {
		return texts(activity.getWindow().getDecorView());
	}

	@Test
	public void startShowsTabsAndDiaryButtonAsksForLogin() throws Exception {
		// setup drives the activity through create, start and resume, so the tabs and their first
		// requests exist.
		ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
		final MainActivity main = controller.get();
		waitFor(() -> texts(main).contains("阿青"));

		main.findViewById(R.id.ll_project).performClick();
		waitFor(() -> texts(main).contains("鼻部整形"));
		// The home text is gone only because its page is now hidden; the page is not removed.
		assertFalse(texts(main).contains("阿青"));

		main.findViewById(R.id.ll_user).performClick();
		waitFor(() -> texts(main).contains("未登录"));
		assertFalse(texts(main).contains("鼻部整形"));

		// Without a stored user the diary button starts LoginActivity; getNextStartedActivity also
		// takes that intent off the queue.
		main.findViewById(R.id.iv_diary).performClick();
		assertEquals(LoginActivity.class.getName(),
				shadowOf(main).getNextStartedActivity().getComponent().getClassName());

		// 旋转屏幕重建：恢复的三页不重复添加，仍在“我的”页；旧的广告图不再轮播
		Field home = MainActivity.class.getDeclaredField("mFlHome");
		Field helper = MainHomeFragment.class.getDeclaredField("helper");
		home.setAccessible(true);
		helper.setAccessible(true);
		Handler banner = ((ViewPageHelper) helper.get(home.get(main))).mHandler;
		final MainActivity again = controller.recreate().get();
		// No pending message with code 0 remains, which shows that onDestroy cleared the old
		// auto-advance.
		assertFalse(banner.hasMessages(0));
		assertEquals(3, ((ViewGroup) again.findViewById(R.id.fl_main)).getChildCount());
		// The recreated activity comes back on the page it was showing, the user page, before home
		// is tapped again.
		waitFor(() -> texts(again).contains("未登录"));
		again.findViewById(R.id.ll_home).performClick();
		waitFor(() -> texts(again).contains("阿青"));
		assertFalse(texts(again).contains("未登录"));
	}

	@Test
	public void homeFeedShowsBannerAndDiariesAndOpensThem() throws Exception {
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		waitFor(() -> texts(main).contains("小美"));
		// The header's dot group has three children for the seeded feed.
		LinearLayout dots = main.findViewById(R.id.ll_group);
		assertEquals(3, dots.getChildCount());

		main.findViewById(R.id.ll_hospital_detail).performClick();
		// Header clicks call startActivity directly, so the started intent can be read at once
		// without waiting.
		assertEquals(HospitalListActivity.class.getName(), next(main).getComponent().getClassName());
		main.findViewById(R.id.iv_head_search).performClick();
		assertEquals(SearchActivity.class.getName(), next(main).getComponent().getClassName());

		ListView list = ((PullToRefreshListView) main.findViewById(R.id.lv_main_home)).getRefreshableView();
		// findRow searches only rows currently attached to the inner ListView; the tall screen
		// keeps the wanted row among them.
		View row = findRow(list, "阿青");
		row.findViewById(R.id.tv_user_name).performClick();
		Intent user = next(main);
		assertEquals(MainDiaryActivity.class.getName(), user.getComponent().getClassName());
		// The user-name click passes the row's user code under extra_user_code; the content click
		// passes the diary id.
		assertEquals("U1002", user.getStringExtra("extra_user_code"));
		row.findViewById(R.id.tv_diary_content).performClick();
		Intent diary = next(main);
		assertEquals(DiaryDetailActivity.class.getName(), diary.getComponent().getClassName());
		assertEquals(3, diary.getIntExtra(DiaryDetailActivity.EXTRA_DIARY_ID, 0));
	}

	@Test
	public void userDiaryPageShowsUserAndOpensDiary() throws Exception {
		Intent intent = new Intent().putExtra("extra_user_code", "U1002");
		final MainDiaryActivity page = Robolectric.buildActivity(MainDiaryActivity.class, intent).setup().get();
		// Waiting for the count text confirms that the page and its diaries loaded.
		waitFor(() -> texts(page).contains("日志 2"));
		assertTrue(texts(page).contains("阿青"));
		assertTrue(texts(page).contains("玻尿酸隆鼻当天"));

		ListView list = ((PullToRefreshListView) page.findViewById(R.id.plv_main_diary)).getRefreshableView();
		// Clicking position 2 of the inner list opens the seeded diary with id 3.
		list.performItemClick(null, 2, 0);
		Intent diary = next(page);
		assertEquals(DiaryDetailActivity.class.getName(), diary.getComponent().getClassName());
		assertEquals(3, diary.getIntExtra(DiaryDetailActivity.EXTRA_DIARY_ID, 0));
	}

	private static Intent next(Activity activity) {
		// Reads whatever intent was already started, without waiting, and returns null when there
		// is none.
		return shadowOf(activity).getNextStartedActivity();
	}

	private static View findRow(ListView list, String text) {
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i)).contains(text)) {
				return list.getChildAt(i);
			}
		}
		// Fails with the missing text as the message when no attached row shows it.
		throw new AssertionError(text);
	}
}

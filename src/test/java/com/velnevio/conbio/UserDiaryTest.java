/*
 * Robolectric tests for login by password and by WeChat code, the user centre, changing the phone
 * number, paging, editing and deleting diaries, both image pickers, writing a diary, the browsing
 * history and the settings screens. `Images`, registered under the MediaStore authority by
 * `photo()`, answers image queries with the files of a temporary folder and records whether the
 * query ran on the main thread. The helpers `open`, `click` and `confirm` drain the main looper
 * after each step so synchronous UI effects are visible at once, while results that depend on the
 * network are polled with `waitFor`. Tests share state through AccountHelper, MyApplication
 * storage and the `server` object's issued codes.
 */
package com.velnevio.conbio;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.net.Uri;
import android.os.Looper;
import android.provider.MediaStore;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.HeaderViewListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.tencent.mm.sdk.modelbase.BaseResp;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.velnevio.conbio.adapter.AddDiaryAdapter;
import com.velnevio.conbio.adapter.DiaryImageAdapter;
import com.velnevio.conbio.adapter.UserDiaryAdapter;
import com.velnevio.conbio.adapter.UserHistoryAdapter;
import com.velnevio.conbio.bean.HomeBean;
import com.velnevio.conbio.context.MyApplication;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.AsyncHttp;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.ui.AddDiaryActivity;
import com.velnevio.conbio.ui.AppVersionActivity;
import com.velnevio.conbio.ui.CheckUsernameActivity;
import com.velnevio.conbio.ui.DiaryDetailActivity;
import com.velnevio.conbio.ui.DiaryImageActivity;
import com.velnevio.conbio.ui.EditDiaryActivity;
import com.velnevio.conbio.ui.HelpActivity;
import com.velnevio.conbio.ui.ImageFolderActivity;
import com.velnevio.conbio.ui.ImageSelectActivity;
import com.velnevio.conbio.ui.LoginActivity;
import com.velnevio.conbio.ui.MainActivity;
import com.velnevio.conbio.ui.OpinionActivity;
import com.velnevio.conbio.ui.SetActivity;
import com.velnevio.conbio.ui.SetUsernameActivity;
import com.velnevio.conbio.ui.UserDetailActivity;
import com.velnevio.conbio.ui.UserDiaryActivity;
import com.velnevio.conbio.ui.UserHistoryActivity;
import com.velnevio.conbio.utils.AccountHelper;
import com.velnevio.conbio.wxapi.WXEntryActivity;

import java.io.File;
import java.io.InputStream;
import java.lang.reflect.Field;
import java.net.URL;
import java.nio.file.Files;
import java.util.ArrayList;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * 登录、个人中心、我的日志、写日志、我的足迹、设置
 */
public class UserDiaryTest extends AppTestBase {

	/**
	 * Fixed bytes written for every image file; the upload test compares a downloaded attachment
	 * against them byte for byte.
	 */
	private static final byte[] PHOTO = { (byte) 0x89, 'P', 'N', 'G', 1, 2, 3 };

	/**
	 * Gives each test its own root folder for the image files, removed after the test.
	 */
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	/** 测试自己的本机图库：MediaStore.Images 里是 path 所在文件夹的图 */
	public static class Images extends ContentProvider {
		/**
		 * Set by `photo()`; queries list every file in the folder that contains this path.
		 */
		static String path;
		/**
		 * Recorded on each query so tests can assert the gallery scan ran off the main thread.
		 */
		static boolean onMain;

		@Override
		public boolean onCreate() {
			return true;
		}

		@Override
		public Cursor query(Uri uri, String[] columns, String where, String[] args, String order) {
			onMain = Looper.myLooper() == Looper.getMainLooper();
			// One column, MediaStore's DATA, holding each file's path.
			MatrixCursor cursor = new MatrixCursor(new String[] { MediaStore.Images.Media.DATA });
			// Uri, columns, selection and sort order are ignored; each file in the folder becomes
			// one row.
			for (File file : new File(path).getParentFile().listFiles()) {
				cursor.addRow(new Object[] { file.getPath() });
			}
			return cursor;
		}

		@Override
		public String getType(Uri uri) {
			// The remaining provider operations do nothing; only `query` is used.
			return null;
		}

		@Override
		public Uri insert(Uri uri, ContentValues values) {
			return null;
		}

		@Override
		public int delete(Uri uri, String where, String[] args) {
			return 0;
		}

		@Override
		public int update(Uri uri, ContentValues values, String where, String[] args) {
			return 0;
		}
	}

	// 登录：密码登录后个人中心显示该用户
	@Test
	public void passwordLogInShowsUserInUserCentre() throws Exception {
		MainActivity main = userTab();
		// Before login the user tab shows "未登录".
		assertEquals("未登录", text(main, R.id.tv_username));
		click(main, R.id.rl_user);
		LoginActivity login = next(main, LoginActivity.class);
		signIn(login);
		waitFor(() -> text(main, R.id.tv_username).equals("小美"));
		// The stored user name is the phone number used to sign in.
		assertEquals("13800000000", AccountHelper.getUser().getUsername());
	}

	// 登录：微信授权的 code 经 WXEntryActivity 广播给登录界面，用它登录
	@Test
	public void weChatCodeLogsIn() throws Exception {
		MainActivity main = userTab();
		click(main, R.id.rl_user);
		LoginActivity login = next(main, LoginActivity.class);
		click(login, R.id.ll_wechat_login);
		// An ERR_OK answer with an auth code must close both the WeChat entry screen and the login
		// screen and log the WeChat user in.
		Activity entry = weChatAnswer(BaseResp.ErrCode.ERR_OK);
		waitFor(login::isFinishing);
		assertTrue(entry.isFinishing());
		waitFor(() -> text(main, R.id.tv_username).equals("微信用户"));
	}

	@Test
	public void logInRefusesEmptyPasswordWrongPasswordAndCancelledWeChat() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		type(login, R.id.et_username, "13800000000");
		click(login, R.id.tv_login);
		// An empty password is refused without a request, so the toast is already there without
		// waiting.
		assertEquals("请输入手机号和密码", toast());
		type(login, R.id.et_password, "654321");
		click(login, R.id.tv_login);
		// A wrong password goes to the server, so its error toast is awaited.
		waitFor(() -> "用户名或密码错误".equals(toast()));
		weChatAnswer(BaseResp.ErrCode.ERR_USER_CANCEL);
		assertEquals("取消授权", toast());
		// After the cancelled WeChat answer the looper is drained so any late finish would show;
		// the login screen must stay open with nobody logged in.
		idle();
		assertFalse(login.isFinishing());
		assertFalse(AccountHelper.isLogin());
	}

	// 应用重启（新的请求客户端，再走一遍 MyApplication.onCreate）后，保存的登录会话照样能用
	@Test
	public void logInSurvivesAppRestart() throws Exception {
		signIn(open(LoginActivity.class, null));
		// Dropping the shared HTTP client and rerunning the application's onCreate simulates a
		// restart; saving a diary afterwards needs the stored session to still work.
		AsyncHttp.http = null;
		RuntimeEnvironment.getApplication().onCreate();
		AddDiaryActivity add = open(AddDiaryActivity.class, null);
		type(add, R.id.et_diary, "重启后再写一篇");
		click(add, R.id.tv_head_right);
		confirm();
		waitFor(add::isFinishing);
		assertEquals("保存成功", toast());
	}

	// 个人中心：资料、经验证码换手机号、退出登录（用微信用户，种子用户的号码留给别的测试）
	@Test
	public void userCentreChangesNumberAndLogsOut() throws Exception {
		LoginActivity login = open(LoginActivity.class, null);
		weChatAnswer(BaseResp.ErrCode.ERR_OK);
		waitFor(login::isFinishing);
		MainActivity main = userTab();
		assertEquals("微信用户", text(main, R.id.tv_username));
		click(main, R.id.rl_user);
		UserDetailActivity detail = next(main, UserDetailActivity.class);
		assertEquals("微信用户", text(detail, R.id.tv_nickname));
		assertEquals("13722223333", text(detail, R.id.tv_username));

		click(detail, R.id.ll_username);
		CheckUsernameActivity check = next(detail, CheckUsernameActivity.class);
		click(check, R.id.tv_send_verify);
		// Codes are read back per number from `server.lastCode` once the send request has been
		// handled.
		waitFor(() -> server.lastCode("13722223333") != null);
		type(check, R.id.et_verify, server.lastCode("13722223333"));
		click(check, R.id.tv_next);
		waitFor(check::isFinishing);
		SetUsernameActivity set = next(check, SetUsernameActivity.class);
		type(set, R.id.et_new_mobile, "13722224444");
		click(set, R.id.tv_get_verify);
		waitFor(() -> server.lastCode("13722224444") != null);
		type(set, R.id.et_verify, server.lastCode("13722224444"));
		click(set, R.id.tv_finish_mobile);
		// The detail screen must pick up the new number after the set screen finishes.
		waitFor(() -> text(detail, R.id.tv_username).equals("13722224444"));
		assertTrue(set.isFinishing());

		// Logging out closes the detail screen and resets the user tab to "未登录".
		click(detail, R.id.tv_logout);
		waitFor(() -> text(main, R.id.tv_username).equals("未登录"));
		assertTrue(detail.isFinishing());
		assertFalse(AccountHelper.isLogin());
	}

	@Test
	public void numberChangeRefusesWrongOrMissingCode() throws Exception {
		signIn(open(LoginActivity.class, null));
		CheckUsernameActivity check = open(CheckUsernameActivity.class, null);
		type(check, R.id.et_verify, "x");
		click(check, R.id.tv_next);
		waitFor(() -> "验证码错误".equals(toast()));
		assertFalse(check.isFinishing());
		SetUsernameActivity set = open(SetUsernameActivity.class, null);
		type(set, R.id.et_new_mobile, "13766667777");
		click(set, R.id.tv_finish_mobile);
		// A missing code is refused locally, so this toast needs no wait; the wrong code "x" is
		// rejected by the server.
		assertEquals("请填写新手机号和验证码", toast());
		type(set, R.id.et_verify, "x");
		click(set, R.id.tv_finish_mobile);
		waitFor(() -> "验证码错误".equals(toast()));
		assertFalse(set.isFinishing());
		// After both refusals the account still has the old number.
		assertEquals("13800000000", AccountHelper.getUser().getUsername());
	}

	// 我的日志：分页、详情、编辑文字和图片、选择删除
	@Test
	public void myDiariesPageEditAndDelete() throws Exception {
		signIn(open(LoginActivity.class, null));
		int[] sent = { 0 };// 再发 7 篇，种子的 2 篇加上后超过一页（每页 8 篇）
		for (int i = 0; i < 7; i++) {
			// Diaries are sent through ApiRequest directly; `sent` is an array so the anonymous
			// handler can count replies.
			ApiRequest.diarySend(RuntimeEnvironment.getApplication(), "分页日志" + i, new ArrayList<String>(),
					new JsonHttpHandler(RuntimeEnvironment.getApplication()) {
						{
							// The initializer hides the handler's progress dialog, since no screen
							// owns these requests.
							hideProgressDialog();
						}

						@Override
						public void onDo(String data) {
							sent[0]++;
						}
					});
		}
		waitFor(() -> sent[0] == 7);
		UserDiaryActivity list = open(UserDiaryActivity.class, null);
		PullToRefreshListView plv = list.findViewById(R.id.lv_user_diary);
		ListView lv = plv.getRefreshableView();
		UserDiaryAdapter adapter = (UserDiaryAdapter) ((HeaderViewListAdapter) lv.getAdapter()).getWrappedAdapter();
		// The first page holds 8 of the 9 diaries; pulling up loads the second page, after which
		// pulling is disabled.
		waitFor(() -> adapter.getCount() == 8);
		pullUp(plv);
		waitFor(() -> plv.getMode() == PullToRefreshBase.Mode.DISABLED);
		int last = adapter.getCount() - 1;
		assertEquals(1, adapter.getItem(last).id);// 最早的种子日志在第二页

		// List positions count one header row ahead of the adapter's items, hence last + 1.
		lv.performItemClick(null, last + 1, 0);
		DiaryDetailActivity detail = next(list, DiaryDetailActivity.class);
		waitFor(() -> text(detail, R.id.tv_diary_content).startsWith("做完韩式双眼皮"));
		click(detail, R.id.tv_diary_edit);
		EditDiaryActivity edit = next(detail, EditDiaryActivity.class);
		grid(edit).performItemClick(null, 0, 0);// 去掉已上传的第一张
		// Slot 1 is the first empty cell after the remaining uploaded image.
		pickImage(edit, 1);
		type(edit, R.id.et_diary, "拆线两周，换了图");
		click(edit, R.id.tv_head_right);
		confirm();
		waitFor(edit::isFinishing);
		assertEquals("保存成功", toast());
		assertTrue(detail.isFinishing());
		DiaryDetailActivity again = open(DiaryDetailActivity.class, new Intent().putExtra(DiaryDetailActivity.EXTRA_DIARY_ID, 1));
		waitFor(() -> text(again, R.id.tv_diary_content).equals("拆线两周，换了图"));
		String html = shadowOf((WebView) again.findViewById(R.id.wb_diary)).getLastLoadDataWithBaseURL().data;
		// After saving, the old first image d1a.png is gone and the kept d1b.png plus a newly
		// uploaded /files/up path appear in the rendered HTML.
		assertTrue(html, !html.contains("d1a.png") && html.contains("d1b.png") && html.contains("/files/up"));

		int newest = adapter.getItem(0).id;
		// The head button enters select mode; the first row's checkbox marks the newest diary for
		// deletion.
		click(list, R.id.iv_head_right);
		adapter.getView(0, null, lv).findViewById(R.id.cb_user_diary).performClick();
		click(list, R.id.ll_diary_delete);
		confirm();
		// 9 diaries minus 1 leaves 8, and none of them may be the deleted one.
		waitFor(() -> adapter.getCount() == 8);
		for (int i = 0; i < 8; i++) {
			assertTrue(adapter.getItem(i).id != newest);
		}
	}

	// 旧的单张图片选择：文件夹 -> 图片 -> 确定
	@Test
	public void olderPickerOpensFolderAndPicksOneImage() throws Exception {
		// 没有可选图片数：提示后关闭，销毁时不崩溃
		Robolectric.buildActivity(ImageFolderActivity.class, new Intent()).setup().destroy();
		assertEquals("传递数据出错", ShadowToast.getTextOfLatestToast());
		// With a selection count supplied, the folder screen scans the one-file gallery and shows
		// one folder.
		String path = photo();
		ImageFolderActivity folders = open(ImageFolderActivity.class,
				new Intent().putExtra(ImageFolderActivity.EXTRA_SELECT_NUM, 1));
		GridView grid = folders.findViewById(R.id.gv_image_folder);
		waitFor(() -> grid.getAdapter().getCount() == 1);
		assertFalse(Images.onMain);// 图库在子线程里扫描
		grid.getAdapter().getView(0, null, grid).findViewById(R.id.img_first_image).performClick();
		ImageSelectActivity select = next(folders, ImageSelectActivity.class);
		GridView images = select.findViewById(R.id.gv_image_select);
		images.getAdapter().getView(0, null, images).performClick();
		click(select, R.id.tv_head_right);
		assertTrue(select.isFinishing() && folders.isFinishing());
		Intent picked = null;
		// Keeps the last IMAGE_SELECT broadcast, which carries the chosen file path.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (i.getAction().equals("com.velnevio.conbio.action.IMAGE_SELECT")) {
				picked = i;
			}
		}
		assertEquals(path, picked.getStringExtra(ImageSelectActivity.EXTRA_IMAGE_SELECT));
	}

	// 写日志：未登录先登录；文字和图片发到服务器，图片可按地址取回
	@Test
	public void writeDiaryNeedsLogInThenSendsTextAndImage() throws Exception {
		MainActivity main = open(MainActivity.class, null);
		// The first tap while logged out opens login; only the second tap, after signing in, opens
		// the diary editor.
		click(main, R.id.iv_diary);
		signIn(next(main, LoginActivity.class));
		click(main, R.id.iv_diary);
		AddDiaryActivity add = next(main, AddDiaryActivity.class);
		click(add, R.id.tv_head_right);
		// Saving with no text only toasts the placeholder prompt.
		assertEquals("今天有啥想和大家分享的...", toast());
		pickImage(add, 0);
		type(add, R.id.et_diary, "第一篇日志，带图");
		click(add, R.id.tv_head_right);
		confirm();
		waitFor(add::isFinishing);
		assertEquals("保存成功", toast());

		UserDiaryActivity list = open(UserDiaryActivity.class, null);
		ListView lv = ((PullToRefreshListView) list.findViewById(R.id.lv_user_diary)).getRefreshableView();
		// Position 1 is the first diary, after the header row.
		waitFor(() -> lv.getItemAtPosition(1) != null);
		HomeBean.Diarys diary = (HomeBean.Diarys) lv.getItemAtPosition(1);
		assertEquals("第一篇日志，带图", diary.content);
		// The attachment address must serve back exactly the bytes that were written.
		try (InputStream in = new URL(diary.attachmentPath1).openStream()) {
			assertArrayEquals(PHOTO, in.readAllBytes());
		}
	}

	// 九张图删掉一张，添加图片的空格回来；图片界面没新选图片就点“选择”，只关掉它
	@Test
	public void removingOneOfNinePicturesBringsBackAddSlot() throws Exception {
		File camera = new File(photo()).getParentFile();
		// Adds files 1.png to 8.png beside photo.png, so the gallery holds nine images.
		for (int i = 1; i < 9; i++) {
			Files.write(new File(camera, i + ".png").toPath(), PHOTO);
		}
		AddDiaryActivity add = open(AddDiaryActivity.class, null);
		// Selecting all nine fills the grid, so no empty add cell remains.
		pickImage(add, 0);
		// The add screen's nine images are serialized and given to the edit screen as its "images"
		// JSON.
		String nine = new Gson().toJson(((AddDiaryAdapter) grid(add).getAdapter()).getAdapterData());
		EditDiaryActivity edit = open(EditDiaryActivity.class,
				new Intent().putExtra(EditDiaryActivity.EXTRA_DIARY_DATA, "{\"images\":" + nine + "}"));
		// On both screens, removing the item at 3 of 9 must turn the last cell into the empty add
		// cell "", and closing the picker without a new choice must leave the count at 9.
		for (Activity a : new Activity[] { add, edit }) {
			assertEquals(9, grid(a).getCount());
			grid(a).performItemClick(null, 3, 0);
			assertEquals("", grid(a).getItemAtPosition(8));
			grid(a).performItemClick(null, 8, 0);
			DiaryImageActivity pick = next(a, DiaryImageActivity.class);
			click(pick, R.id.tv_image_select);
			assertTrue(pick.isFinishing());
			assertEquals(9, grid(a).getCount());
		}
		// 较早的九格图片适配器：删掉一张后，最后一格也能显示
		DiaryImageAdapter older = new DiaryImageAdapter(add);
		older.removeItem(3);
		older.getView(older.getCount() - 1, null, grid(add));
	}

	// 我的足迹：列出保存的项目，点开项目，选择删除
	@Test
	public void historyListsStoredProjectsAndDeletesSelected() throws Exception {
		// Two projects stored as JSON, 101 first and 302 second.
		MyApplication.set("user_history", "[{\"id\":101,\"name\":\"韩式双眼皮\",\"money\":500},"
				+ "{\"id\":302,\"name\":\"美白嫩肤\",\"money\":150}]");
		MainActivity main = userTab();
		click(main, R.id.tv_user_history);
		UserHistoryActivity history = next(main, UserHistoryActivity.class);
		ListView lv = history.findViewById(R.id.lv_user_history);
		UserHistoryAdapter adapter = (UserHistoryAdapter) lv.getAdapter();
		assertEquals(2, adapter.getCount());
		// This list has no header, so position 1 is the second project, id 302.
		lv.performItemClick(null, 1, 0);
		assertEquals(302, shadowOf(history).getNextStartedActivity().getIntExtra("extra_project_id", 0));

		click(history, R.id.iv_head_right);
		click(history, R.id.ll_history_delete);
		// Deleting with nothing selected only toasts.
		assertEquals("请选择要删除的足迹", toast());
		adapter.getView(0, null, lv).findViewById(R.id.cb_select).performClick();
		click(history, R.id.ll_history_delete);
		confirm();
		// After confirming, one item remains and storage keeps only the unselected project.
		assertEquals(1, adapter.getCount());
		String stored = MyApplication.get("user_history", "");
		assertTrue(stored, stored.contains("美白嫩肤") && !stored.contains("韩式双眼皮"));
	}

	// 设置：帮助、版权、检查更新、意见反馈（先登录）、版本
	@Test
	public void settingsHelpUpdateFeedbackAndVersion() throws Exception {
		MainActivity main = userTab();
		click(main, R.id.rl_user_info_set);
		SetActivity set = next(main, SetActivity.class);
		click(set, R.id.rl_help);
		HelpActivity help = next(set, HelpActivity.class);
		waitFor(() -> text(help, R.id.tv_help).contains("客服电话：400-800-1234"));
		assertTrue(shadowOf((WebView) help.findViewById(R.id.wv_help)).getLastLoadDataWithBaseURL().data.contains("客服电话"));
		click(set, R.id.rl_about);
		HelpActivity about = next(set, HelpActivity.class);
		waitFor(() -> text(about, R.id.tv_help).contains("版权归康比所有"));
		assertEquals(View.VISIBLE, about.findViewById(R.id.tv_copyright).getVisibility());

		click(set, R.id.rl_up);
		// The update check is asynchronous; it ends by starting an ACTION_VIEW Intent for the
		// download address on the server's port.
		waitFor(() -> shadowOf(set).peekNextStartedActivity() != null);
		Intent update = shadowOf(set).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("http://127.0.0.1:" + server.getPort() + "/download/conbio-1.1.apk", update.getDataString());

		click(set, R.id.rl_opinion);
		// Feedback needs login first; the first tap opens login and the second opens the feedback
		// screen.
		signIn(next(set, LoginActivity.class));
		click(set, R.id.rl_opinion);
		OpinionActivity opinion = next(set, OpinionActivity.class);
		click(opinion, R.id.tv_head_right);
		// Sending empty feedback only toasts.
		assertEquals("请填写您宝贵的意见", toast());
		type(opinion, R.id.et_opinion, "预约流程很顺畅");
		click(opinion, R.id.tv_head_right);
		confirm();
		waitFor(opinion::isFinishing);
		assertEquals("您的反馈意见已成功提交", toast());

		AppVersionActivity version = open(AppVersionActivity.class, null);
		assertEquals("当前版本1.0", text(version, R.id.tv_app_version));
	}

	/** 写一张图到临时的相机文件夹，登记为本机图库 */
	private String photo() throws Exception {
		File file = new File(tmp.getRoot(), "Camera/photo.png");
		// Creates the Camera folder, writes the photo and registers the provider again, so every
		// call leaves a gallery of that folder.
		file.getParentFile().mkdir();
		Files.write(file.toPath(), PHOTO);
		Images.path = file.getPath();
		Robolectric.setupContentProvider(Images.class, MediaStore.AUTHORITY);
		return Images.path;
	}

	/** 点日志编辑界面的空白格 slot，在 DiaryImageActivity 里选中图库的全部图 */
	private void pickImage(Activity from, int slot) throws Exception {
		photo();
		grid(from).performItemClick(null, slot, 0);
		DiaryImageActivity pick = next(from, DiaryImageActivity.class);
		GridView folders = pick.findViewById(R.id.gv_image_folder);
		// The folder scan is asynchronous; one folder appears once it finishes.
		waitFor(() -> folders.getAdapter().getCount() == 1);
		assertFalse(Images.onMain);
		folders.performItemClick(null, 0, 0);
		GridView images = pick.findViewById(R.id.gv_image_select);
		// Clicks every image in the opened folder, so all gallery files are selected.
		for (int i = 0; i < images.getAdapter().getCount(); i++) {
			images.getAdapter().getView(i, null, images).performClick();
		}
		click(pick, R.id.tv_image_select);
		assertTrue(pick.isFinishing());
	}

	private static GridView grid(Activity activity) {
		return activity.findViewById(R.id.sgv_diary_images);
	}

	/** 上拉加载下一页：手势在 Robolectric 里不排版，直接调列表登记的 OnRefreshListener */
	@SuppressWarnings("unchecked")
	private static void pullUp(PullToRefreshListView plv) throws Exception {
		// The listener is private in PullToRefreshBase, so it is read by reflection and called
		// directly.
		Field listener = PullToRefreshBase.class.getDeclaredField("mOnRefreshListener");
		listener.setAccessible(true);
		((PullToRefreshBase.OnRefreshListener<ListView>) listener.get(plv)).onRefresh(plv);
	}

	private static void signIn(LoginActivity login) throws Exception {
		// Fixed credentials of the account that other tests expect; "654321" is the wrong password
		// for it.
		type(login, R.id.et_username, "13800000000");
		type(login, R.id.et_password, "123456");
		click(login, R.id.tv_login);
		waitFor(login::isFinishing);
	}

	/** 微信把授权结果送回 WXEntryActivity（替身从这些 extra 读回答） */
	private static Activity weChatAnswer(int errCode) {
		// WXEntryActivity is opened with the result code and a fixed auth code in the extras it
		// reads.
		Intent intent = new Intent().putExtra(IWXAPI.EXTRA_ERR_CODE, errCode)
				.putExtra(IWXAPI.EXTRA_AUTH_CODE, "test-auth-code");
		return open(WXEntryActivity.class, intent);
	}

	private static MainActivity userTab() {
		MainActivity main = open(MainActivity.class, null);
		click(main, R.id.ll_user);
		return main;
	}

	private static <T extends Activity> T open(Class<T> type, Intent intent) {
		T activity = Robolectric.buildActivity(type, intent).setup().get();
		// Drains the main looper so work posted during setup has run before the test continues.
		idle();
		return activity;
	}

	private static <T extends Activity> T next(Activity from, Class<T> type) {
		// Fails unless the next started Intent targets the expected class, then builds that
		// activity from it.
		Intent intent = shadowOf(from).getNextStartedActivity();
		assertEquals(type.getName(), intent.getComponent().getClassName());
		return open(type, intent);
	}

	private static void click(Activity activity, int id) {
		activity.findViewById(id).performClick();
		idle();
	}

	private static void type(Activity activity, int id, String text) {
		((EditText) activity.findViewById(id)).setText(text);
	}

	private static String text(Activity activity, int id) {
		return ((TextView) activity.findViewById(id)).getText().toString();
	}

	private static String toast() {
		return ShadowToast.getTextOfLatestToast();
	}

	/** 点确认对话框的“确定” */
	private static void confirm() {
		((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
	}

	private static void idle() {
		// Runs every task queued on the main looper.
		shadowOf(Looper.getMainLooper()).idle();
	}
}

/*
 * Shows the user's diary entries in a list that pages by pulling up. Pages are requested through
 * ApiRequest.diaryList, and one shared DiaryHttpHandler feeds each page into the adapter, records
 * the page number and turns paging off at the last page. A head icon switches the list into
 * checkbox selection mode with a delete bar. A confirmed delete sends the selected ids as one
 * comma-separated string and then reloads from page 1. Edits made elsewhere arrive as a DIARY_EDIT
 * broadcast that only sets a flag, and the reload happens in onResume.
 */
package com.velnevio.conbio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velnevio.conbio.R;
import com.velnevio.conbio.adapter.UserDiaryAdapter;
import com.velnevio.conbio.bean.DiaryListBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.AlertDialogUtils;
import com.velnevio.conbio.utils.ToastHelper;

public class UserDiaryActivity extends BaseHeadActivity {
	@ViewInject(R.id.lv_user_diary)
	private PullToRefreshListView mLvDiary;

	@ViewInject(R.id.ll_diary_none)
	private LinearLayout mLlNone;
	@ViewInject(R.id.ll_diary_delete)
	private LinearLayout mLlDiary;
	/**
	 * Static, so onDestroy sets it to null to drop the reference to this activity's view.
	 */
	@ViewInject(R.id.cb_diary_all)
	public static CheckBox mCbAll;

	private ImageView mIvHead;
	private TextView mTvHead;

	/**
	 * Page most recently returned by the server. It starts at 1 and is overwritten only from a
	 * successful response, so a failed request leaves it unchanged.
	 */
	private int pageNo = 1;
	private int pageSize = 8;
	private UserDiaryAdapter adapter;
	private DiaryHttpHandler handler;
	private AlertDialogUtils dialog;
	/**
	 * Set by mReceiver when a diary is edited, and consumed in onResume.
	 */
	private Boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_diary);
		ViewUtils.inject(this);

		showTitle("我的日志");
		handler = new DiaryHttpHandler(mContext);
		// The first page is requested before the adapter exists; the response is handled later by
		// handler.
		ApiRequest.diaryList(mContext, pageNo, pageSize, handler);

		initView();
		initHeadRight();
		// Registered here and unregistered in onDestroy, so edit broadcasts are still caught while
		// another activity, such as the detail screen, is in front.
		IntentFilter filter = new IntentFilter("com.velnevio.conbio.action.DIARY_EDIT");
		registerReceiver(mReceiver, filter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// 判断是否修改了日志
		if (isChange) {
			// The flag is reset first so that one edit triggers only one reload. Clearing the
			// adapter and resetting pageNo makes the reload start again from an empty page 1.
			isChange = false;
			pageNo = 1;
			adapter.clearData();
			ApiRequest.diaryList(mContext, pageNo, pageSize, handler);
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
		mCbAll = null;
	}

	private void initView() {
		adapter = new UserDiaryAdapter(mContext);
		adapter.initSelect(false);
		mLvDiary.setAdapter(adapter);

		// Only pulling from the bottom is enabled, and it loads the next page; the handler
		// disables it once the last page arrives.
		mLvDiary.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		ILoadingLayout proxy = mLvDiary.getLoadingLayoutProxy();
		proxy.setLastUpdatedLabel("");
		proxy.setPullLabel("");
		proxy.setRefreshingLabel("");
		proxy.setReleaseLabel("");
		Drawable drawable = getResources().getDrawable(R.drawable.icon_loading);
		proxy.setLoadingDrawable(drawable);
		mLvDiary.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ListView>() {
			@Override
			public void onRefresh(PullToRefreshBase<ListView> refreshView) {
				// Requests the next page without changing pageNo; pageNo moves only when the
				// response comes back.
				ApiRequest.diaryList(mContext, pageNo + 1, pageSize, handler);
			}
		});
		mLvDiary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent intent = new Intent(mContext, DiaryDetailActivity.class);
				// Positions here include the pull-to-refresh header row, so position 1 is adapter
				// item 0.
				intent.putExtra("extra_diary_id", adapter.getItem(position - 1).id);
				intent.putExtra("extra_user_type", 1);
				startActivity(intent);
			}
		});

		dialog = new AlertDialogUtils(mContext);
		dialog.setDialog("删除日志", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// Keys are adapter positions; get returns false for any row that was never ticked.
				SparseBooleanArray selsect = adapter.getSelset();
				String ids = "";
				for (int i = 0; i < adapter.getCount(); i++) {
					if (selsect.get(i)) {
						ids += adapter.getItem(i).id + ",";
					}
				}
				// If no row is ticked, a toast is shown and no request is sent.
				if (TextUtils.isEmpty(ids)) {
					ToastHelper.ShowToast("请选择要删除的日志", mContext);
				} else {
					// Drops the trailing comma. For example, ticked rows with ids 5 and 9 build
					// "5,9," and send "5,9".
					ids = ids.substring(0, ids.length() - 1);
					ApiRequest.diaryDelete(mContext, ids, new JsonHttpHandler(mContext) {
						@Override
						public void onDo(String response) {
							super.onDo(response);
							ToastHelper.ShowToast(response, mContext);
							// Clears the rows and reloads page 1, so deleted entries disappear and
							// paging starts over.
							adapter.clearData();
							adapter.notifyDataSetChanged();
							ApiRequest.diaryList(mContext, 1, pageSize, handler);
						}
					});
				}
			}
		});
	}

	/**
	 * The icon and the cancel text swap visibility to enter and leave selection mode, showing or
	 * hiding both the delete bar and the row checkboxes.
	 */
	private void initHeadRight() {
		mIvHead = getHeadRight();
		mTvHead = getHeadRight("取消");
		mIvHead.setVisibility(View.VISIBLE);
		mIvHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIvHead.setVisibility(View.GONE);
				mTvHead.setVisibility(View.VISIBLE);
				mLlDiary.setVisibility(View.VISIBLE);
				adapter.showCheckBox(true);
				adapter.notifyDataSetChanged();
			}
		});
		mTvHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIvHead.setVisibility(View.VISIBLE);
				mTvHead.setVisibility(View.GONE);
				mLlDiary.setVisibility(View.GONE);
				adapter.showCheckBox(false);
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * With an empty list the head buttons and delete bar are also hidden, so selection mode cannot
	 * be entered.
	 */
	private void checkData() {
		if (adapter.getCount() == 0) {
			mLlNone.setVisibility(View.VISIBLE);
			mIvHead.setVisibility(View.GONE);
			mTvHead.setVisibility(View.GONE);
			mLlDiary.setVisibility(View.GONE);
		} else {
			mLlNone.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.cb_diary_all)
	private void onDiaryAll(View view) {
		// Sets every row's selection to the state of the select-all box.
		adapter.initSelect(mCbAll.isChecked());
		adapter.notifyDataSetChanged();
	}

	@OnClick(R.id.ll_diary_delete)
	private void onDiaryDelete(View view) {
		// The dialog opens even when nothing is ticked; the empty-selection check runs only after
		// the user confirms.
		dialog.showDialog();
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("com.velnevio.conbio.action.DIARY_EDIT")) {
				isChange = true;
			}
		}
	};

	private class DiaryHttpHandler extends JsonHttpHandler {

		public DiaryHttpHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);
			// Stops the loading indicator before parsing, so it stops even when parsing yields
			// null.
			mLvDiary.onRefreshComplete();
			DiaryListBean beans = new Gson().fromJson(response, DiaryListBean.class);
			if (beans == null) {
				System.out.println("转换出错");
			} else {
				// For example, pageNo 2 of totalPage 3 keeps pull-up enabled, while 3 of 3
				// disables it.
				if (beans.pageNo < beans.totalPage) {
					mLvDiary.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				} else {
					mLvDiary.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				adapter.setAdapterData(beans.list);
				adapter.notifyDataSetChanged();
				pageNo = beans.pageNo;

				checkData();
				// A first page resets the selection, so ticks left over from earlier rows are
				// cleared.
				if (pageNo == 1) {
					adapter.initSelect(false);
				}
			}
		}

		@Override
		public void onFail(String msg) {
			super.onFail(msg);
			mLvDiary.onRefreshComplete();
			// Pull-up is re-enabled so the user can retry the page that failed.
			mLvDiary.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}
}

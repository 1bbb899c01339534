/*
 * Shows one user's diary page, with a header of portrait, nickname and diary count above a list of
 * diaries that loads more when pulled up. The user code comes from the launching intent; without
 * it the screen shows a toast and closes. Each request, the first from onCreate and later ones
 * from pulling the list end, goes through ApiRequest.mainDiary with the one shared
 * DiaryHttpHandler. Its onDo parses the JSON into MainDiaryBean, fills the header and the adapter,
 * and stores the returned page in pageNo. Tapping a diary opens DiaryDetailActivity with that
 * diary's id.
 */
package com.velnevio.conbio.ui;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.handmark.pulltorefresh.library.ILoadingLayout;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnevio.conbio.R;
import com.velnevio.conbio.adapter.MainDiaryAdapter;
import com.velnevio.conbio.bean.MainDiaryBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.ToastHelper;
import com.velnevio.conbio.widget.CircleImageView;

/**
 * 用户的日志主页
 */
public class MainDiaryActivity extends BaseHeadActivity {
	@ViewInject(R.id.plv_main_diary)
	private PullToRefreshListView mLvDiary;

	private CircleImageView mCivUser;
	private TextView mTvUserData;
	private TextView mTvDiaryNum;

	private MainDiaryAdapter adapter;
	private BitmapUtils mUtils;
	/**
	 * pageNo is the last page the server returned; loading more asks for pageNo + 1, eight diaries
	 * per page.
	 */
	private int pageNo = 1, pageSize = 8;
	private DiaryHttpHandler handler;

	private String userCode;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main_diary);
		// Must follow setContentView so the @ViewInject field mLvDiary is found in the inflated
		// layout before initView uses it.
		ViewUtils.inject(this);

		showTitle("日志主页");
		mUtils = new BitmapUtils(mContext);
		handler = new DiaryHttpHandler(mContext);
		initView();
		// Runs after initView because the response handler writes into the header views and
		// adapter created there.
		getIntentData();
	}

	private void getIntentData() {
		if (getIntent().hasExtra("extra_user_code")) {
			userCode = getIntent().getStringExtra("extra_user_code");
			ApiRequest.mainDiary(mContext, userCode, pageNo, pageSize, handler);
		} else {
			ToastHelper.ShowToast("传递数据出错", mContext);
			finish();
		}
	}

	private void initView() {
		View headView = View.inflate(mContext, R.layout.head_main_diary, null);
		mCivUser = (CircleImageView) headView.findViewById(R.id.civ_user_image);
		mTvUserData = (TextView) headView.findViewById(R.id.tv_user_data);
		mTvDiaryNum = (TextView) headView.findViewById(R.id.tv_diary_num);

		adapter = new MainDiaryAdapter(mContext, headView);
		mLvDiary.setAdapter(adapter);

		// Only a pull from the list end starts a request; the labels are emptied so only the
		// loading drawable shows.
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
				// Asks for the page after the last one received, e.g. pageNo 2 requests page 3;
				// pageNo itself changes only when onDo gets a response.
				ApiRequest.mainDiary(mContext, userCode, pageNo + 1, pageSize, handler);
			}
		});
		mLvDiary.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 0 是下拉头，1 是用户信息头
				if (position > 1) {
					Intent intent = new Intent(mContext, DiaryDetailActivity.class);
					// The list counts the pull header and the user header before the diaries, so
					// position 2 is the adapter's item 0.
					intent.putExtra("extra_diary_id", adapter.getItem(position - 2).id);
					intent.putExtra("extra_user_type", 0);
					startActivity(intent);
				}
			}
		});
	}

	private class DiaryHttpHandler extends JsonHttpHandler {

		public DiaryHttpHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String response) {
			super.onDo(response);
			// Ends the pull animation before parsing, so it stops even when the JSON gives null.
			mLvDiary.onRefreshComplete();
			MainDiaryBean beans = new Gson().fromJson(response, MainDiaryBean.class);
			if (beans == null) {
				System.out.println("转换出错");
			} else {
				// With pageNo 3 of totalPage 3 pulling is turned off, as no page remains; below
				// that it stays on.
				if (beans.pageNo < beans.totalPage) {
					mLvDiary.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
				} else {
					mLvDiary.setMode(PullToRefreshBase.Mode.DISABLED);
				}
				mUtils.display(mCivUser, beans.portrait);
				mTvUserData.setText(beans.nickName);
				mTvDiaryNum.setText("日志 " + beans.diaryNum);

				adapter.setAdapterData(beans.list);
				adapter.notifyDataSetChanged();
				pageNo = beans.pageNo;
			}
		}

		@Override
		public void onFail(String msg) {
			super.onFail(msg);
			mLvDiary.onRefreshComplete();
			// A failed request leaves pageNo unchanged, so the next pull asks for the same page
			// again.
			mLvDiary.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
		}
	}
}

/*
 * Lists the user's viewing history from the JSON string that MyApplication stores under
 * user_history, with no network access. A head icon switches on checkbox selection and a delete
 * bar. Delete first checks that at least one row is ticked, then asks for confirmation. The dialog
 * removes the chosen beans from the adapter's list, writes the remaining list back under the same
 * key and refreshes the view. Outside selection mode, tapping a row opens ProjectDetailActivity
 * for that row's project id.
 */
package com.velnevio.conbio.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velnevio.conbio.R;
import com.velnevio.conbio.adapter.UserHistoryAdapter;
import com.velnevio.conbio.bean.ProjectHistoryBean;
import com.velnevio.conbio.context.MyApplication;
import com.velnevio.conbio.utils.AlertDialogUtils;
import com.velnevio.conbio.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class UserHistoryActivity extends BaseHeadActivity {
	@ViewInject(R.id.lv_user_history)
	private ListView mLvHistory;

	@ViewInject(R.id.ll_history_none)
	private LinearLayout mLlNone;
	@ViewInject(R.id.ll_history_delete)
	private LinearLayout mLlHistory;
	/**
	 * Static, so onDestroy sets it to null to drop the reference to this activity's view.
	 */
	@ViewInject(R.id.cb_history_all)
	public static CheckBox mCbAll;

	private ImageView mIvHead;
	private TextView mTvHead;
	private UserHistoryAdapter adapter;
	private AlertDialogUtils dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_history);
		ViewUtils.inject(this);

		showTitle("我的足迹");
		initListView();
		initHeadRight();

		String json = MyApplication.get("user_history", "");
		// An anonymous TypeToken subclass keeps the generic List element type, which Gson needs to
		// build ProjectHistoryBean objects instead of plain maps.
		List<ProjectHistoryBean> list = new Gson().fromJson(json, new TypeToken<List<ProjectHistoryBean>>() {
		}.getType());
		adapter.setAdapterData(list);
		checkData();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		mCbAll = null;
	}

	private void initHeadRight() {
		mIvHead = getHeadRight();
		mTvHead = getHeadRight("取消");
		mIvHead.setVisibility(View.VISIBLE);
		mIvHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIvHead.setVisibility(View.GONE);
				mTvHead.setVisibility(View.VISIBLE);
				mLlHistory.setVisibility(View.VISIBLE);
				adapter.showCheckBox(true);
				adapter.notifyDataSetChanged();
			}
		});
		mTvHead.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mIvHead.setVisibility(View.VISIBLE);
				mTvHead.setVisibility(View.GONE);
				mLlHistory.setVisibility(View.GONE);
				adapter.showCheckBox(false);
				adapter.notifyDataSetChanged();
			}
		});
	}

	private void initListView() {
		adapter = new UserHistoryAdapter(mContext);
		adapter.showCheckBox(false);
		adapter.initSelect(false);
		mLvHistory.setAdapter(adapter);
		mLvHistory.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// In selection mode a tap does not open the detail screen.
				if (!adapter.isShowCheckBox()) {
					Intent intent = new Intent(mContext, ProjectDetailActivity.class);
					// This list has no header row, so position indexes the adapter directly.
					intent.putExtra("extra_project_id", adapter.getItem(position).id);
					startActivity(intent);
				}
			}
		});

		dialog = new AlertDialogUtils(mContext);
		dialog.setDialog("删除足迹", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// This list is modified in place and then saved, so the stored history is exactly
				// what remains in it after removeAll.
				List<ProjectHistoryBean> list = adapter.getAdapterData();
				SparseBooleanArray selsct = adapter.getSelset();
				List<ProjectHistoryBean> delete = new ArrayList<ProjectHistoryBean>();
				// Ticked beans are collected first and removed after the loop, because removing
				// inside the index loop would shift later positions.
				for (int i = 0; i < adapter.getCount(); i++) {
					if (selsct.get(i)) {
						delete.add(list.get(i));
					}
				}
				list.removeAll(delete);
				// Selection keys are positions, which no longer match rows after removal, so they
				// are cleared.
				selsct.clear();
				MyApplication.set("user_history", new Gson().toJson(list));

				// Deselects every row after the delete.
				adapter.initSelect(false);
				adapter.notifyDataSetChanged();
				// Deleting the last entries switches to the empty view and hides the head buttons.
				checkData();
			}
		});
	}

	private void checkData() {
		if (adapter.getCount() == 0) {
			mLlNone.setVisibility(View.VISIBLE);
			mIvHead.setVisibility(View.GONE);
			mTvHead.setVisibility(View.GONE);
			mLlHistory.setVisibility(View.GONE);
		} else {
			mLlNone.setVisibility(View.GONE);
		}
	}

	@OnClick(R.id.cb_history_all)
	private void onHistoryAll(View view) {
		adapter.initSelect(mCbAll.isChecked());
		adapter.notifyDataSetChanged();
	}

	@OnClick(R.id.ll_history_delete)
	private void onHistoryDelete(View view) {
		// Opens the dialog only when at least one row is ticked; otherwise a toast asks the user
		// to choose entries.
		SparseBooleanArray selsct = adapter.getSelset();
		for (int i = 0; i < adapter.getCount(); i++) {
			if (selsct.get(i)) {
				dialog.showDialog();
				return;
			}
		}
		ToastHelper.ShowToast("请选择要删除的足迹", mContext);
	}
}

/*
 * Lets the user write a diary entry, pick up to nine images in a grid and publish both. The
 * adapter list holds image paths plus, while there are fewer than nine, one trailing empty string
 * that acts as the add slot. Clicking that slot opens the image picker, clicking an image removes
 * it, and the picker's result arrives as a broadcast that the receiver merges into the list. The
 * header button checks the text, a confirmation dialog sends the request, and a successful
 * response closes the screen.
 */
package com.velnevio.conbio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnevio.conbio.R;
import com.velnevio.conbio.adapter.AddDiaryAdapter;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.AlertDialogUtils;
import com.velnevio.conbio.utils.ToastHelper;
import com.velnevio.conbio.widget.ScrollDisableGridView;

import java.util.List;

/**
 * 发布日志
 */
public class AddDiaryActivity extends BaseHeadActivity {

	@ViewInject(R.id.et_diary)
	private EditText mEtDiary;

	@ViewInject(R.id.sgv_diary_images)
	private ScrollDisableGridView mSgvDiary;
	private AddDiaryAdapter adapter;

	/**
	 * Set by the header button's click and read later by the dialog's confirm handler, so the text
	 * that is sent is the one trimmed at the last click.
	 */
	private String diary;

	public static final String EXTRA_DIARY_DATA = "extra_diary_data";
	public static final String EXTRA_IMAGES_NUM = "extra_images_num";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_edit_diary);
		ViewUtils.inject(this);

		showTitle("发布日志");
		initView();
		initHeadRight();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Pairs with the registration in initView.
		unregisterReceiver(mReceiver);
	}

	private void initHeadRight() {
		final AlertDialogUtils dialog = new AlertDialogUtils(mContext);
		dialog.setDialog("发布日志", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				// The list is sent as held, including the trailing empty slot when one is present.
				List<String> images = adapter.getAdapterData();
				ApiRequest.diarySend(mContext, diary, images, new DiaryHttpHandler(mContext));
			}
		});
		showHeadRight("发布", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				diary = mEtDiary.getText().toString().trim();
				if (TextUtils.isEmpty(diary)) {
					ToastHelper.ShowToast("今天有啥想和大家分享的...", mContext);
				} else {
					dialog.showDialog();
				}
			}
		});
	}

	private void initView() {
		adapter = new AddDiaryAdapter(mContext);
		mSgvDiary.setAdapter(adapter);
		mSgvDiary.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long i) {
				if (TextUtils.isEmpty(adapter.getItem(position))) {
					// 添加图片
					Intent intent = new Intent(mContext, DiaryImageActivity.class);
					// With the empty slot last, count minus one is the number of chosen images:
					// three images plus the slot gives 4 - 1 = 3.
					intent.putExtra(EXTRA_IMAGES_NUM, adapter.getCount() - 1);
					startActivity(intent);
				} else {
					adapter.getAdapterData().remove(position);
					// Restores the add slot after a removal; for example, nine images with no slot
					// become eight images plus the slot.
					if (!adapter.getAdapterData().contains("")) {
						adapter.getAdapterData().add("");
					}
					adapter.notifyDataSetChanged();
				}
			}
		});
		IntentFilter filter = new IntentFilter("com.velnevio.conbio.action.DIARY_IMAGE");
		// 只接收本应用发出的广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
	}

	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			// The picker sends all the paths as one comma-separated string.
			String paths = intent.getExtras().getString("extra_image_select");
			String[] images = paths.split(",");

			List<String> list = adapter.getAdapterData();
			// Drops the trailing entry before appending; for example, ["a",""] with "b,c" becomes
			// ["a","b","c"], then gains a new slot because its size of 3 is under 9.
			list.remove(list.size() - 1);

			for (String image : images) {
				list.add(image);
			}

			if (list.size() < 9) {
				list.add("");
			}
			adapter.notifyDataSetChanged();
		}
	};

	/**
	 * On success shows a toast and closes the activity; failures use the base handler's toasts.
	 */
	private class DiaryHttpHandler extends JsonHttpHandler {
		public DiaryHttpHandler(Context context) {
			super(context);
		}

		@Override
		public void onDo(String data) {
			super.onDo(data);
			ToastHelper.ShowToast("保存成功", mContext);
			finish();
		}
	}
}

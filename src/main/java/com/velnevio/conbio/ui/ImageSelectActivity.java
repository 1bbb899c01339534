/*
 * Shows the images of one folder and lets the user choose among them. It reads the selectable
 * count and the folder bean from the intent. On confirm it broadcasts the chosen images as one
 * string, together with the count, under the image-select action; that broadcast also closes
 * ImageFolderActivity, and this screen then finishes itself.
 */
package com.velnevio.conbio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.GridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnevio.conbio.R;
import com.velnevio.conbio.adapter.ImageSelectAdapter;
import com.velnevio.conbio.bean.ImageFolderBean;
import com.velnevio.conbio.utils.ToastHelper;

/**
 * 选择文件夹内图片
 */
public class ImageSelectActivity extends BaseHeadActivity {

	/**
	 * Key used both for the incoming folder bean and for the outgoing selection string.
	 */
	public static final String EXTRA_IMAGE_SELECT = "extra_image_select";

	@ViewInject(R.id.gv_image_select)
	private GridView mGvSelect;

	private ImageSelectAdapter mAdapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_select);
		ViewUtils.inject(this);
		showTitle("选择图片");
		// 获得可选择的图片数及文件夹数据
		final Integer num = getIntent().getIntExtra(ImageFolderActivity.EXTRA_SELECT_NUM, 0);
		ImageFolderBean bean = (ImageFolderBean) getIntent().getExtras().getSerializable(
				EXTRA_IMAGE_SELECT);
		// 校验传入数据
		if (num == null || bean == null || bean.images == null || bean.images.size() == 0) {
			ToastHelper.ShowToast("传递数据出错", mContext);
			finish();
		}
		mAdapter = new ImageSelectAdapter(mContext);
		// 设置适配数据
		mAdapter.setAdapterData(bean);
		mGvSelect.setAdapter(mAdapter);
		// 设置头部右页面
		showHeadRight("确定", new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// 获取用户所选的图片
				String image = mAdapter.getImage();
				// An empty result is treated as no selection, and nothing is broadcast.
				if (TextUtils.isEmpty(image)) {
					ToastHelper.ShowToast("请先选择图片", mContext);
				} else {
					// 传递广播
					Intent intent = new Intent("com.velnevio.conbio.action.IMAGE_SELECT");
					intent.putExtra(ImageFolderActivity.EXTRA_SELECT_NUM, num);
					intent.putExtra(EXTRA_IMAGE_SELECT, image);
					// ImageFolderActivity's receiver listens for this action and finishes when it
					// arrives.
					mContext.sendBroadcast(intent);
					finish();
				}
			}
		});
	}
}

/*
 * Lets the user pick a photo folder. It scans the device's JPEG and PNG images off the main
 * thread, groups their paths by parent folder name, and shows one grid cell per folder once
 * scanning finishes. The adapter is given the number of images still selectable. A receiver for
 * the image-select action closes this screen when ImageSelectActivity confirms a choice, so both
 * screens close together.
 */
package com.velnevio.conbio.ui;

import android.annotation.SuppressLint;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ContentResolver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.database.Cursor;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.widget.GridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnevio.conbio.R;
import com.velnevio.conbio.adapter.ImageFolderAdapter;
import com.velnevio.conbio.bean.ImageFolderBean;
import com.velnevio.conbio.utils.ToastHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 选择日志图片，加载手机内文件夹
 */
public class ImageFolderActivity extends BaseHeadActivity {

	@ViewInject(R.id.gv_image_folder)
	private GridView mGvFolder;

	private ImageFolderAdapter mAdapter;
	private ProgressDialog mProgressDialog;
	/**
	 * Maps folder name to image paths; filled on the scanning thread and read on the main thread
	 * only after SCAN_OK is handled.
	 */
	private HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();

	/**
	 * SCAN_START runs the scan and SCAN_OK publishes its results; both are handled by mHandler.
	 */
	private static final int SCAN_OK = 1;
	private static final int SCAN_START = 0;

	/**
	 * Key for the number of images still allowed; zero or absent closes the screen before anything
	 * is registered.
	 */
	public static final String EXTRA_SELECT_NUM = "extra_select_num";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_folder);
		ViewUtils.inject(this);
		showTitle("选择图片");
		// 获得可选择的图片数
		Integer unm = getIntent().getIntExtra(EXTRA_SELECT_NUM, 0);
		// Returning before the adapter is created also skips receiver registration, which the
		// check in onDestroy relies on.
		if (unm == 0) {
			ToastHelper.ShowToast("传递数据出错", mContext);
			finish();
			return;
		}
		// 实例化适配器对象
		mAdapter = new ImageFolderAdapter(mContext, unm);
		mGvFolder.setAdapter(mAdapter);
		// IntentFilter 过滤器对象，用以输入相应动作，通知接收者接收广播
		IntentFilter filter = new IntentFilter(
				"com.velnevio.conbio.action.IMAGE_SELECT");
		// 注册广播接收者，只接收本应用发出的广播
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mReceiver, filter);
		}
		getImages();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 广播注销，没有可选图片数时未注册
		if (mAdapter != null) {
			// mAdapter is non-null only when onCreate got far enough to register the receiver.
			unregisterReceiver(mReceiver);
		}
	}

	/**
	 * 广播接收者，图片选择完成后关闭当前界面
	 */
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			// 检查时候为选择图片动作
			if (intent.getAction().equals("com.velnevio.conbio.action.IMAGE_SELECT")) {
				finish();
			}
		}
	};

	/**
	 * 扫描图片
	 */
	private void getImages() {
		mProgressDialog = new ProgressDialog(mContext);
		mProgressDialog.setMessage("loading");
		mProgressDialog.setCanceledOnTouchOutside(false);
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		// 在子线程中扫描，扫描完成后 Handler 在主线程收到 SCAN_OK
		new Thread(new Runnable() {
			@Override
			public void run() {
				// handleMessage is called directly, not posted, so the SCAN_START branch and its
				// MediaStore query run on this worker thread.
				mHandler.handleMessage(mHandler.obtainMessage(SCAN_START));
			}
		}).start();
	}

	/**
	 * Created without a Looper argument while the activity is constructed on the main thread, so
	 * messages sent to it are handled there.
	 */
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_START:
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = mContext.getContentResolver();
				// 分类条件，只查询jpeg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null, "mime_type=? or mime_type=?",
						new String[] { "image/jpeg", "image/png" }, "date_modified");
				// Rows come in ascending date_modified order, so each folder's first path is its
				// earliest image.
				if (mCursor != null) {
					while (mCursor.moveToNext()) {
						// 获取图片路径
						String path = mCursor.getString(mCursor.getColumnIndex(MediaStore.Images.Media.DATA));
						// 获取文件夹名字，根据路径获取该文件，再获取父文件
						String parentName = new File(path).getParentFile().getName();
						// 通过名字分组
						if (mGruopMap.containsKey(parentName)) {
							// Grouping uses only the folder's name, so folders in different
							// locations with the same name share one group.
							mGruopMap.get(parentName).add(path);
						} else {
							List<String> chileList = new ArrayList<String>();
							chileList.add(path);
							mGruopMap.put(parentName, chileList);
						}
					}
					// 通知Handler 扫描图片完成
					mHandler.sendEmptyMessage(SCAN_OK);
					// SCAN_OK is queued to the main thread, and it is only sent when the query
					// returned a cursor.
					mCursor.close();
				}
				break;
			case SCAN_OK:
				// 关闭进度条
				mProgressDialog.dismiss();
				// subGroupOfImage returns null when nothing was found, and that null is what the
				// adapter receives.
				mAdapter.images = subGroupOfImage();
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};

	/**
	 * 组装分组界面GridView的数据源，因为扫描到的图片是按文件夹的形式存放在hashMap中，所以需要遍历HashMap将数据组装成List
	 * 
	 * @return 组装分组界面GridView的数据源
	 */
	private List<ImageFolderBean> subGroupOfImage() {
		if (mGruopMap.size() == 0) {
			return null;
		}
		List<ImageFolderBean> list = new ArrayList<ImageFolderBean>();
		// HashMap order is unspecified, so folders appear in no fixed order.
		Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet().iterator();
		while (it.hasNext()) {
			Map.Entry<String, List<String>> entry = it.next();
			ImageFolderBean mImageBean = new ImageFolderBean();
			String key = entry.getKey();
			List<String> value = entry.getValue();

			mImageBean.folderName = key;
			mImageBean.imageCounts = value.size();
			// Every group is created holding its first path, so get(0) always has an entry.
			mImageBean.topImagePath = value.get(0);
			mImageBean.images = value;

			list.add(mImageBean);
		}
		return list;
	}
}

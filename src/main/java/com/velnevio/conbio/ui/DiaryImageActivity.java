/*
 * Lets the user pick diary images from the device. A background scan queries MediaStore for JPEG
 * and PNG files and groups their paths by parent-folder name in mGruopMap. The folder grid lists
 * those groups, and tapping one swaps in the image grid with scale animations. The header back
 * button returns from the image grid to the folder grid before it closes the screen. The header
 * right button joins the chosen paths with commas and broadcasts them as DIARY_IMAGE. The number
 * of images already chosen arrives as an extra and is passed to DiarySelectAdapter together with
 * the header button.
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
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnevio.conbio.R;
import com.velnevio.conbio.adapter.DiaryFolderAdapter;
import com.velnevio.conbio.adapter.DiarySelectAdapter;
import com.velnevio.conbio.bean.ImageFolderBean;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

//编辑假装日志-选择日志图片
public class DiaryImageActivity extends BaseHeadActivity {

	/**
	 * Extra key on the DIARY_IMAGE broadcast; its value is one comma-separated string of file
	 * paths.
	 */
	public static final String EXTRA_IMAGE_SELECT = "extra_image_select";

	/**
	 * Handler message codes: SCAN_START runs the MediaStore query, and SCAN_OK fills the folder
	 * grid.
	 */
	private static final int SCAN_START = 0;
	private static final int SCAN_OK = 1;

	@ViewInject(R.id.gv_image_select)
	private GridView mGvSelect;
	@ViewInject(R.id.gv_image_folder)
	private GridView mGvFolder;

	private DiarySelectAdapter adapterSelect;
	private DiaryFolderAdapter mAdapter;

	private AnimationSet sfGone;
	private AnimationSet sfVisible;

	private ProgressDialog mProgressDialog;
	/**
	 * Keyed by the parent directory's name only, so two folders with the same name in different
	 * locations share one group.
	 */
	private HashMap<String, List<String>> mGruopMap = new HashMap<String, List<String>>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_diary_image);
		ViewUtils.inject(this);
		showTitle("选择图片");

		ImageView headBack = getHeadBack();
		headBack.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// If the image grid is visible, back only animates back to the folder grid; it
				// closes the screen only from the folder grid.
				if(mGvSelect.getVisibility() == View.VISIBLE) {
					mGvFolder.setVisibility(View.VISIBLE);
					mGvSelect.setVisibility(View.GONE);
					mGvFolder.startAnimation(sfVisible);
					mGvSelect.startAnimation(sfGone);
				} else {
					finish();
				}
			}
		});
		
		TextView headRight = getBtnImageSelect();
		headRight.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				List<String> images = adapterSelect.getImages();
				// 没有新选的图片：只关闭界面，不发广播
				if(images.isEmpty()) {
					finish();
					return;
				}
				String s = "";
				for(String image:images) {
					s += (image + ",");
				}
				// The early return above guarantees at least one path, so dropping the trailing
				// comma is safe: ["a.jpg","b.png"] gives "a.jpg,b.png," and then "a.jpg,b.png".
				s = s.substring(0, s.length()-1);
				
				Intent intent = new Intent("com.velnevio.conbio.action.DIARY_IMAGE");
				intent.putExtra(EXTRA_IMAGE_SELECT, s);
				mContext.sendBroadcast(intent);
				finish();
			}
		});
		// 获取数据
		int count = getIntent().getExtras().getInt("extra_images_num");
		// With 3 images already chosen, the button is enabled and reads "选择(3/9)"; with 0, the
		// header is left as the layout defines it.
		if(count > 0) {
			headRight.setEnabled(true);
			headRight.setText("选择(" + count + "/9)");
		}

		adapterSelect = new DiarySelectAdapter(mContext,headRight,count);
		mGvSelect.setAdapter(adapterSelect);

		mAdapter = new DiaryFolderAdapter(mContext);
		mGvFolder.setAdapter(mAdapter);
		mGvFolder.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				ImageFolderBean bean = mAdapter.getItem(position);
				// The selection grid is refilled with the tapped folder's beans before it is made
				// visible.
				adapterSelect.setAdapterData(bean);
				adapterSelect.notifyDataSetChanged();

				mGvFolder.setVisibility(View.GONE);
				mGvSelect.setVisibility(View.VISIBLE);
				mGvFolder.startAnimation(sfGone);
				mGvSelect.startAnimation(sfVisible);
			}
		});
		//注册广播
		IntentFilter filter = new IntentFilter("com.velnevio.conbio.action.IMAGE_SELECT");
		// Paired with unregisterReceiver in onDestroy; an IMAGE_SELECT broadcast closes this
		// screen.
		registerReceiver(mReceiver, filter);
		
		getImages();
		// The animation sets stay null until this runs; they are used only in click handlers,
		// which fire later.
		setAnimation();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mReceiver);
	}
	//广播接收者
	private final BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
	    public void onReceive(Context context, Intent intent) {
	        if(intent.getAction().equals("com.velnevio.conbio.action.IMAGE_SELECT")) {
	        	finish();
	        }
		}
	};
	// 显示加载框并通过Handler开始扫描手机中的图片
	private void getImages() {
		mProgressDialog = new ProgressDialog(mContext); 
		mProgressDialog.setMessage("loading");
		mProgressDialog.setCanceledOnTouchOutside(false);
		// The dialog cannot be dismissed by the user; only the SCAN_OK branch dismisses it.
		mProgressDialog.setCancelable(false);
		mProgressDialog.show();
		// 在子线程中扫描，扫描完成后 Handler 在主线程收到 SCAN_OK
		new Thread(new Runnable() {
			@Override
			public void run() {
				// handleMessage is called directly rather than by sending the message, so the
				// SCAN_START query runs on this worker thread. Only the SCAN_OK message goes
				// through the main-thread queue.
				mHandler.handleMessage(mHandler.obtainMessage(SCAN_START));
			}
		}).start();
	}
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case SCAN_START:
				// The query is sorted by DATE_MODIFIED with no direction given, which means
				// ascending, so older files come first.
				Uri mImageUri = MediaStore.Images.Media.EXTERNAL_CONTENT_URI;
				ContentResolver mContentResolver = mContext
						.getContentResolver();
				// 只查询jpg和png的图片
				Cursor mCursor = mContentResolver.query(mImageUri, null,
						MediaStore.Images.Media.MIME_TYPE + "=? or "
								+ MediaStore.Images.Media.MIME_TYPE + "=?",
						new String[] { "image/jpeg", "image/png" },
						MediaStore.Images.Media.DATE_MODIFIED);
				if (mCursor != null) {
					while (mCursor.moveToNext()) {
						// 获取图片的路径
						String path = mCursor.getString(mCursor
								.getColumnIndex(MediaStore.Images.Media.DATA));
						// 获取该图片的父路径名
						String parentName = new File(path).getParentFile()
								.getName();
						//根据父路径名将图片放入到mGruopMap中
						if (!mGruopMap.containsKey(parentName)) {
							List<String> chileList = new ArrayList<String>();
							chileList.add(path);
							mGruopMap.put(parentName, chileList);
						} else {
							// Paths are appended in cursor order, so each folder's list starts
							// with its least recently modified image.
							mGruopMap.get(parentName).add(path);
						}
					}
					// Sending SCAN_OK queues the UI update on the main thread, where the dialog
					// and adapter can be touched safely.
					mHandler.sendEmptyMessage(SCAN_OK);
					mCursor.close();
				}
				break;
			case SCAN_OK:
				mProgressDialog.dismiss();
				// With no images found, subGroupOfImage returns null, and null is assigned to the
				// adapter's list.
				mAdapter.images = subGroupOfImage();
				mAdapter.notifyDataSetChanged();
				break;
			}
		}
	};
	// 组装分组界面GridView的数据源，mFolderBeans封装了我们GridView中的每个Item的的对象
	private List<ImageFolderBean> subGroupOfImage() {
		List<ImageFolderBean> mFolderBeans = null;
		// An empty scan yields null, not an empty list.
		if (mGruopMap.size() == 0) {
			return null;
		}
		mFolderBeans = new ArrayList<ImageFolderBean>();
		Iterator<Map.Entry<String, List<String>>> it = mGruopMap.entrySet()
				.iterator();
		// HashMap iteration order is unspecified, so the order of folders in the grid is not
		// stable between scans.
		while (it.hasNext()) {
			Map.Entry<String, List<String>> entry = it.next();
			ImageFolderBean mImageBean = new ImageFolderBean();
			String key = entry.getKey();
			List<String> value = entry.getValue();

			mImageBean.folderName = key;
			mImageBean.imageCounts = value.size();
			// The cover is the first path, which is the oldest-modified image because of the
			// ascending query order.
			mImageBean.topImagePath = value.get(0);
			// The bean holds the same list instance that is stored in mGruopMap.
			mImageBean.images = value;

			mFolderBeans.add(mImageBean);
		}
		return mFolderBeans;
	}

	// 设置动画
	private void setAnimation() {
		sfGone = new AnimationSet(true);
		// Both sets scale around the top-left corner (pivot 0,0). This one shrinks from full size
		// to zero over 500 ms, and sfVisible grows from zero to full size.
		Animation afGone = new ScaleAnimation(1.0f, 0.0f, 1.0f, 0.0f,
				0.0f, 0.0f);
		afGone.setDuration(500);
		sfGone.addAnimation(afGone);

		sfVisible = new AnimationSet(true);
		Animation afVisible = new ScaleAnimation(0.0f, 1.0f, 0.0f, 1.0f,
				0.0f, 0.0f);
		afVisible.setDuration(500);
		sfVisible.addAnimation(afVisible);
	}

}

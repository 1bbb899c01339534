/*
 * Shows image folders as cells with a cover, a name and an image count. Tapping a cover opens
 * ImageSelectActivity for that folder. The num given to the constructor is passed to that activity
 * as "extra_select_num". The caller fills the public images list and refreshes the adapter.
 */
package com.velnevio.conbio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.ImageFolderBean;
import com.velnevio.conbio.context.MyApplication;
import com.velnevio.conbio.ui.ImageSelectActivity;

import java.util.ArrayList;
import java.util.List;

public class ImageFolderAdapter extends BaseAdapter {

	private Context context;
	private int num;
	/**
	 * Public and filled directly by the caller. The adapter never notifies on its own.
	 */
	public List<ImageFolderBean> images;
	private BitmapUtils mUtils;
	private AbsListView.LayoutParams params;

	public ImageFolderAdapter(Context context, int num) {
		this.context = context;
		this.num = num;
		mUtils = new BitmapUtils(context);
		images = new ArrayList<ImageFolderBean>();
		Point size = MyApplication.getSize();
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, size.x / 2);
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null, so callers take folder data from images rather than from getItem.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {

		if (convertView == null) {
			convertView = View
					.inflate(context, R.layout.item_image_folder, null);
			convertView.setLayoutParams(params);
		}
		ImageView mImgFirst = (ImageView) convertView
				.findViewById(R.id.img_first_image);
		TextView mTvName = (TextView) convertView
				.findViewById(R.id.tv_parent_name);
		TextView mTvNum = (TextView) convertView.findViewById(R.id.tv_image_num);
		mUtils.display(mImgFirst, images.get(position).topImagePath);
		mTvName.setText(images.get(position).folderName);
		mTvNum.setText(images.get(position).imageCounts + "");
		// Only the cover image responds to taps, not the whole cell. The listener is rebound on
		// every call, so its captured position matches the row now shown.
		mImgFirst.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ImageSelectActivity.class);
				intent.putExtra("extra_select_num", num);
				// Passing the bean as an extra needs ImageFolderBean to be Serializable or
				// Parcelable for a putExtra overload to apply.
				intent.putExtra("extra_image_select", images.get(position));
				context.startActivity(intent);
			}
		});
		return convertView;
	}
}

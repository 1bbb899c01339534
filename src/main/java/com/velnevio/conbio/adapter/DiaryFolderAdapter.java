/*
 * Lists image folders as cells showing a cover image, the folder name and the image count. The
 * cell height is half the screen width. The caller fills the public images list directly and then
 * refreshes the adapter.
 */
package com.velnevio.conbio.adapter;

import android.content.Context;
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

import java.util.ArrayList;
import java.util.List;

public class DiaryFolderAdapter extends BaseAdapter {

	private Context context;
	/**
	 * Public and mutable. The adapter never calls notifyDataSetChanged itself, so whoever changes
	 * this list must call it.
	 */
	public List<ImageFolderBean> images;
	private BitmapUtils mUtils;
	private AbsListView.LayoutParams params;

	public DiaryFolderAdapter(Context context) {
		this.context = context;
		mUtils = new BitmapUtils(context);
		images = new ArrayList<ImageFolderBean>();
		Point size = MyApplication.getSize();
		// A 720-pixel-wide screen gives 360-pixel-high cells.
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, size.x / 2);
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public ImageFolderBean getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {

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
		// Appending "" turns the count into text, because setText(int) would treat the number as a
		// string resource id.
		mTvNum.setText(images.get(position).imageCounts + "");
		return convertView;
	}

}

/*
 * Backs a grid of image cells for a diary entry, holding image path strings in one list. An empty
 * string draws an "add image" tile, and any other string is loaded by xUtils BitmapUtils into a
 * center-cropped cell. The list starts with a single empty entry. Callers read or change it
 * through getAdapterData and removeItem. Each cell fills its column, and its height is a quarter
 * of the screen width from MyApplication.getSize.
 */
package com.velnevio.conbio.adapter;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.velnevio.conbio.R;
import com.velnevio.conbio.context.MyApplication;

import java.util.ArrayList;
import java.util.List;

public class AddDiaryAdapter extends BaseAdapter {

	private Context mContext;
	private BitmapUtils mUtils;
	private AbsListView.LayoutParams params;
	private List<String> images;

	public AddDiaryAdapter(Context context) {
		initList();
		mContext = context;
		mUtils = new BitmapUtils(mContext);
		Point size = MyApplication.getSize();
		// The height is size.x / 4, so a 1080-pixel-wide screen gives 270-pixel-high tiles.
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, size.x / 4);
	}

	private void initList() {
		images = new ArrayList<String>();
		// This single empty entry is the placeholder that getView turns into the add tile.
		images.add("");
	}

	public void removeItem(int position) {
		// List.remove(int) throws IndexOutOfBoundsException when position is outside 0..size-1.
		images.remove(position);
		notifyDataSetChanged();
	}

	/**
	 * Returns the adapter's own list, so changes made through it appear once notifyDataSetChanged
	 * is called.
	 */
	public List<String> getAdapterData() {
		return images;
	}

	@Override
	public int getCount() {
		return images == null ? 0 : images.size();
	}

	@Override
	public String getItem(int position) {
		return images.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = View.inflate(mContext, R.layout.item_image_select,
					null);
			convertView.setLayoutParams(params);
			// The checkbox is hidden only at inflation. Recycled views come from this same branch,
			// so they stay hidden.
			convertView.findViewById(R.id.cb_img_select).setVisibility(
					View.GONE);
		}
		ImageView mIvSelect = (ImageView) convertView
				.findViewById(R.id.iv_img_select);
		View mTvAdd = convertView.findViewById(R.id.tv_img_add);
		// Both branches set the scale type and the label visibility, because a recycled view may
		// still hold the other state.
		if(TextUtils.isEmpty(images.get(position))) {
			mIvSelect.setScaleType(ImageView.ScaleType.FIT_CENTER);
			mIvSelect.setImageResource(R.drawable.icon_add_image);
			mTvAdd.setVisibility(View.VISIBLE);
		} else {
			mTvAdd.setVisibility(View.GONE);
			mIvSelect.setScaleType(ImageView.ScaleType.CENTER_CROP);
			mUtils.display(mIvSelect, images.get(position));
		}
		return convertView;
	}
}

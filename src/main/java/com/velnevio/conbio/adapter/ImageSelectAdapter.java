/*
 * Runs a single-select grid over one folder's images. image holds the chosen path, and an empty
 * string means nothing is chosen. Tapping a ticked cell clears the choice. Tapping an unticked
 * cell selects it only when nothing else is chosen, and otherwise shows a toast. Callers read the
 * choice through getImage.
 */
package com.velnevio.conbio.adapter;

import android.content.Context;
import android.graphics.Point;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;

import com.lidroid.xutils.BitmapUtils;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.ImageFolderBean;
import com.velnevio.conbio.context.MyApplication;
import com.velnevio.conbio.utils.ToastHelper;

public class ImageSelectAdapter extends BaseAdapter {

	private Context mContext;
	private BitmapUtils mUtils;
	private ImageFolderBean bean;
	private AbsListView.LayoutParams params;
	/**
	 * Starts empty, meaning no image is selected yet.
	 */
	private String image = "";

	public ImageSelectAdapter(Context context) {
		mContext = context;
		Point size = MyApplication.getSize();
		mUtils = new BitmapUtils(mContext);
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, size.x / 3);
	}

	/**
	 * Does not refresh the grid or reset image, so an earlier choice stays after the folder
	 * changes.
	 */
	public void setAdapterData(ImageFolderBean bean) {
		this.bean = bean;
	}

	public String getImage() {
		return image;
	}

	@Override
	public int getCount() {
		return bean == null || bean.images == null ? 0 : bean.images.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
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
		}
		final CheckBox mCbSelect = (CheckBox) convertView
				.findViewById(R.id.cb_img_select);
		// recycled views must reflect the current selection
		mCbSelect.setChecked(TextUtils.equals(image, bean.images.get(position)));
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Branches on the checkbox rather than on image, and relies on the binding above
				// to keep the two in step.
				if (mCbSelect.isChecked()) {
					image = "";
					mCbSelect.setChecked(false);
				} else {
					// To switch images the user must untick the current one first. With A chosen,
					// tapping B shows the toast and A stays selected.
					if (TextUtils.isEmpty(image)) {
						image = bean.images.get(position);
						mCbSelect.setChecked(true);
					} else {
						ToastHelper.ShowToast("已有选择的图片", mContext);
					}
				}
			}
		});
		ImageView mIvSelect = (ImageView) convertView
				.findViewById(R.id.iv_img_select);
		mUtils.display(mIvSelect, bean.images.get(position));
		return convertView;
	}
}

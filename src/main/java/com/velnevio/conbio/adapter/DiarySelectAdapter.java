/*
 * Runs a multi-select grid over one folder's images, which are supplied through setAdapterData.
 * Chosen paths collect in images. selectNum counts selections up to nine, starting from the count
 * given to the constructor. Each tap toggles a cell's checkbox and updates both the list and the
 * counter. It then rewrites the header as "选择(n/9)" and enables the header only when n > 0.
 * Callers read the chosen paths with getImages.
 */
package com.velnevio.conbio.adapter;

import android.content.Context;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.ImageFolderBean;
import com.velnevio.conbio.context.MyApplication;
import com.velnevio.conbio.utils.ToastHelper;

import java.util.ArrayList;
import java.util.List;

public class DiarySelectAdapter extends BaseAdapter {

	private Context mContext;
	private BitmapUtils mUtils;
	private ImageFolderBean bean;
	private AbsListView.LayoutParams params;
	private List<String> images;
	private TextView headRight;
	/**
	 * Starts from the constructor's count, not from images.size(), so it can exceed the number of
	 * paths in getImages().
	 */
	private int selectNum;

	public DiarySelectAdapter(Context context, TextView head, int count) {
		selectNum = count;
		mContext = context;
		headRight = head;
		Point size = MyApplication.getSize();
		mUtils = new BitmapUtils(mContext);
		images = new ArrayList<String>();
		params = new AbsListView.LayoutParams(AbsListView.LayoutParams.FILL_PARENT, size.x / 3);
	}

	/**
	 * Neither refreshes the grid nor clears the current selections, so call notifyDataSetChanged
	 * after setting a folder.
	 */
	public void setAdapterData(ImageFolderBean bean) {
		this.bean = bean;
	}

	public List<String> getImages() {
		return images;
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
		// Clears the box first and then ticks it if the path is already chosen, because recycled
		// views keep their old check state.
		mCbSelect.setChecked(false);
		String img = bean.images.get(position);
		for (String image : images) {
			if (image.equals(img)) {
				mCbSelect.setChecked(true);
				break;
			}
		}
		// A new listener is bound on every call, so the captured position and checkbox belong to
		// the row now shown.
		convertView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (mCbSelect.isChecked()) {
					selectNum--;
					mCbSelect.setChecked(false);
					String rmImg = bean.images.get(position);
					// Removes only the first matching path.
					for (int i = 0; i < images.size(); i++) {
						if (images.get(i).equals(rmImg)) {
							images.remove(i);
							break;
						}
					}
				} else {
					// With a starting count of 7, two more taps reach 9, and a third tap only
					// shows the toast.
					if(selectNum < 9) {
						selectNum++;
						images.add(bean.images.get(position));
						mCbSelect.setChecked(true);
					} else {
						ToastHelper.ShowToast("已选择9张图片", mContext);
					}
				}
				// After three selections from zero, the header reads "选择(3/9)".
				headRight.setText("选择(" + selectNum + "/9)");
				if(selectNum > 0) {
					headRight.setEnabled(true);
				} else {
					headRight.setEnabled(false);
				}
			}
		});
		ImageView mIvSelect = (ImageView) convertView
				.findViewById(R.id.iv_img_select);
		mUtils.display(mIvSelect, bean.images.get(position));
		return convertView;
	}
}

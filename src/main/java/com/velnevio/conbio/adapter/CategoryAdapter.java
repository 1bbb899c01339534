/*
 * Lists the classifications of one project type: each row shows the classification name and,
 * beneath it, one tappable label per project in a flow layout. Tapping a label opens
 * ProjectDetailActivity with the project id in extra_project_id. setAdapterData only swaps the
 * list reference, so the caller has to call notifyDataSetChanged for the list to redraw.
 */
package com.velnevio.conbio.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.MainProjectBean;
import com.velnevio.conbio.ui.ProjectDetailActivity;
import com.velnevio.conbio.widget.BGAFlowLayout;

import java.util.List;

/**
 * 项目分类列表，每个分类下流式排列其项目
 */
public class CategoryAdapter extends BaseAdapter {
	private Context mContext;
	private List<MainProjectBean.ProjectClassify> mList;

	public CategoryAdapter(Context context) {
		this.mContext = context;
	}

	/**
	 * 设置 ListView 适配器数据
	 * 
	 * @param list
	 *            所选类型下的分类数据
	 */
	public void setAdapterData(List<MainProjectBean.ProjectClassify> list) {
		this.mList = list;
	}

	@Override
	public int getCount() {
		// A null list counts as no rows, so the adapter can be attached before the data arrives.
		return mList == null ? 0 : mList.size();
	}

	@Override
	public MainProjectBean.ProjectClassify getItem(int position) {
		return mList.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Rows are inflated once and then recycled, together with their flow layout and its
			// old labels.
			convertView = View.inflate(mContext, R.layout.list_category, null);
		}
		TextView mTvName = (TextView) convertView.findViewById(R.id.tv_classification_name);
		BGAFlowLayout mBflCategory = (BGAFlowLayout) convertView.findViewById(R.id.bfl_category);
		// 获取条目数据
		MainProjectBean.ProjectClassify bean = getItem(position);
		mTvName.setText(bean.name);
		// 分类下的项目
		mBflCategory.removeAllViews();
		// A recycled row still held the previous classification's labels, hence removeAllViews
		// just above; a null project list leaves the row with only its name.
		if (bean.list != null) {
			for (final MainProjectBean.Project item : bean.list) {
				// The item_search_hot layout's root must be a TextView, or this cast throws.
				TextView child = (TextView) View.inflate(mContext, R.layout.item_search_hot, null);
				child.setText(item.name);
				child.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						// 跳转到项目详情
						Intent intent = new Intent(mContext, ProjectDetailActivity.class);
						// item is final and captured per label, so each label opens its own
						// project.
						intent.putExtra("extra_project_id", item.id);
						mContext.startActivity(intent);
					}
				});
				mBflCategory.addView(child);
			}
		}
		return convertView;
	}
}

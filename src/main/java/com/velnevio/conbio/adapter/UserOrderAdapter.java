/*
 * Lists the user's orders, each with a project image, name, deposit and quantity, total amount and
 * status label. setListData appends orders and refreshes the view, and getView binds position n to
 * order n. Only orders with status 0 show the tv_user_order button, and its click opens
 * OrderSubmitActivity with that order's number.
 */
package com.velnevio.conbio.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Point;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lidroid.xutils.BitmapUtils;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.OrderListBean;
import com.velnevio.conbio.context.MyApplication;
import com.velnevio.conbio.ui.OrderSubmitActivity;

import java.util.ArrayList;
import java.util.List;

public class UserOrderAdapter extends BaseAdapter {
	private Context mContext;
	private List<OrderListBean.Order> list;
	private BitmapUtils mUtils;
	private RelativeLayout.LayoutParams ivParams;
	private RelativeLayout.LayoutParams llParams;

	public UserOrderAdapter(Context context) {
		this.mContext = context;
		this.list = new ArrayList<OrderListBean.Order>();
		this.mUtils = new BitmapUtils(context);
		// 设置布局参数
		Point point = MyApplication.getSize();
		// Rows split MyApplication.getSize().x into an image a third wide and a panel two thirds
		// wide, both a third tall; for 1080 that is 360 by 360 and 720 by 360.
		ivParams = new RelativeLayout.LayoutParams(point.x / 3, point.x / 3);
		llParams = new RelativeLayout.LayoutParams(point.x * 2 / 3, point.x / 3);
		// Aligning the panel to the parent's right edge leaves the left third for the image.
		llParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT, RelativeLayout.TRUE);
	}

	/**
	 * 设置 list 的数据，并刷新 ListView
	 * 
	 * @param list
	 *            设置的订单数据的集合
	 */
	public void setListData(List<OrderListBean.Order> list) {
		if (list == null || list.size() == 0) {
			return;
		}
		// Appends to earlier orders instead of replacing them; null or empty input returns before
		// any refresh.
		this.list.addAll(list);
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return list == null ? 0 : list.size();
	}

	@Override
	public OrderListBean.Order getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// 获取复用对象
			convertView = View.inflate(mContext, R.layout.item_user_order, null);
			convertView.findViewById(R.id.iv_user_order).setLayoutParams(ivParams);
			convertView.findViewById(R.id.ll_user_order).setLayoutParams(llParams);
		}
		// 绑定控件
		ImageView mIvOrder = (ImageView) convertView.findViewById(R.id.iv_user_order);
		TextView mTvName = (TextView) convertView.findViewById(R.id.tv_project_name);
		TextView mTvDetail = (TextView) convertView
				.findViewById(R.id.tv_project_detail);
		TextView mTvMoney = (TextView) convertView.findViewById(R.id.tv_order_money);
		TextView mTvStatus = (TextView) convertView.findViewById(R.id.tv_order_status);
		TextView mTvOrder = (TextView) convertView.findViewById(R.id.tv_user_order);
		// 获取列表数据
		final OrderListBean.Order bean = getItem(position);
		// 设置数据
		mUtils.display(mIvOrder, bean.projectImg);
		mTvName.setText("【" + bean.projectName + "】");
		// The detail line joins the project deposit and the order quantity, separated by a
		// full-width space.
		mTvDetail.setText("预约金:¥" + bean.projectMoney + "　　数量:" + bean.orderNum);
		mTvMoney.setText("¥" + bean.orderMoney);
		// 设置状态
		switch (bean.status) {
		case 0:
			mTvStatus.setText("等待付款");
			mTvOrder.setVisibility(View.VISIBLE);
			break;
		case 1:
			mTvStatus.setText("已付款");
			mTvOrder.setVisibility(View.GONE);
			break;
		case 2:
			mTvStatus.setText("预约成功");
			mTvOrder.setVisibility(View.GONE);
			break;
		default:
			mTvStatus.setText("已删除");
			mTvOrder.setVisibility(View.GONE);
			break;
		}

		// 设置点击监听器
		mTvOrder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, OrderSubmitActivity.class);
				intent.putExtra("extra_order_no", bean.orderNo);
				mContext.startActivity(intent);
			}
		});
		return convertView;
	}
}

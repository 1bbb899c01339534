/*
 * Shows an order passed in as JSON and starts payment for its order number through AlipayUtils or
 * WechatUtils. The two payment rows act as a radio pair: each click checks its own box and clears
 * the other. Payment goes to Alipay only when that box is checked. Every other state, including
 * neither box checked, falls through to WeChat.
 */
package com.velnevio.conbio.ui;

import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.OrderSubmitBean;
import com.velnevio.conbio.utils.AlipayUtils;
import com.velnevio.conbio.utils.ToastHelper;
import com.velnevio.conbio.utils.WechatUtils;

public class OrderPayActivity extends BaseHeadActivity {

    @ViewInject(R.id.tv_order_name)
    private TextView mTvName;
    @ViewInject(R.id.tv_order_num)
    private TextView mTvNum;
    @ViewInject(R.id.tv_order_money)
    private TextView mTvMoney;
    @ViewInject(R.id.cb_wechat_pay)
    private CheckBox mCbWechat;
    @ViewInject(R.id.cb_alipay_pay)
    private CheckBox mCbAlipay;
    @ViewInject(R.id.tv_order_pay)
    private TextView mTvPay;

    public static final String EXTRA_ORDER_DATA = "extra_order_data";

    private OrderSubmitBean order;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_pay);
        ViewUtils.inject(this);
        showTitle("支付订单");

        getIntentData();
        if (isFinishing()) {
            return;
        }
        initView();
    }

    private void getIntentData() {
        // Without the extra the activity shows a toast and finishes. onCreate then skips initView,
        // which would otherwise read a null order.
        if (getIntent().hasExtra(EXTRA_ORDER_DATA)) {
            String json = getIntent().getExtras().getString(EXTRA_ORDER_DATA);
            order = new Gson().fromJson(json, OrderSubmitBean.class);
        } else {
            ToastHelper.ShowToast("传递数据出错", mContext);
            finish();
        }
    }

    private void initView() {
        mTvName.setText(order.projectName);
        mTvNum.setText(order.projectNum + "");
        mTvMoney.setText("¥" + order.orderMoney);
        // The amount appears both in the summary and in the pay button label, and both come from
        // orderMoney.
        mTvPay.setText("确定支付" + order.orderMoney + "元");
    }

    @OnClick(R.id.rl_wechat_pay)
    private void onWechatPay(View v) {
        mCbWechat.setChecked(true);
        mCbAlipay.setChecked(false);
    }

    @OnClick(R.id.rl_alipay_pay)
    private void onAlipayPay(View v) {
        mCbWechat.setChecked(false);
        mCbAlipay.setChecked(true);
    }

    @OnClick(R.id.tv_order_pay)
    private void onOrderPay(View v) {
        // Only the order number is handed to the payment helpers; the amount shown here is not
        // passed along.
        if (mCbAlipay.isChecked()) {
            new AlipayUtils(this).alipay(order.orderNo);
        } else {
            new WechatUtils(mContext).wechatPay(v, order.orderNo);
        }
    }
}

/*
 * Shows reservation details for one order and offers to pay or cancel it. Data arrives in one of
 * two ways. Either project and order JSON are parsed at once, or only an order number arrives, in
 * which case orderDetail is fetched and both beans are rebuilt from the reply. Both paths end in
 * initData filling the views and leave json holding the order, which the pay button forwards to
 * OrderPayActivity. Cancelling calls orderCancel, broadcasts an order-cancel action and finishes.
 */
package com.velnevio.conbio.ui;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Point;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.BitmapUtils;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.OrderDetailBean;
import com.velnevio.conbio.bean.OrderSubmitBean;
import com.velnevio.conbio.bean.ProjectBean;
import com.velnevio.conbio.context.MyApplication;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.AlertDialogUtils;
import com.velnevio.conbio.utils.DateTimeUtils;
import com.velnevio.conbio.utils.ToastHelper;

public class OrderSubmitActivity extends BaseHeadActivity {

    @ViewInject(R.id.tv_all_money)
    private TextView mTvOrderAll;
    @ViewInject(R.id.iv_order_pay)
    private ImageView mIvOrder;
    @ViewInject(R.id.tv_project_name)
    private TextView mTvProjectName;
    @ViewInject(R.id.tv_project_money)
    private TextView mTvProjectMoney;
    @ViewInject(R.id.tv_project_after)
    private TextView mTvProjectAfter;
    @ViewInject(R.id.tv_order_money)
    private TextView mTvOrderMoney;
    @ViewInject(R.id.tv_order_num)
    private TextView mTvOrderNum;
    @ViewInject(R.id.tv_order_after)
    private TextView mTvOrderAfter;
    @ViewInject(R.id.tv_order_mobile)
    private TextView mTvMobile;
    @ViewInject(R.id.tv_order_time)
    private TextView mTvTime;
    @ViewInject(R.id.tv_order_no)
    private TextView mTvOrderNo;
    @ViewInject(R.id.tv_pay_money)
    private TextView mTvPay;

    public static final String EXTRA_ORDER_SUBMIT = "extra_order_submit";
    public static final String EXTRA_ORDER_NO = "extra_order_no";

    /**
     * project, order and json stay null until the direct branch of getIntentData or the detail
     * callback assigns them.
     */
    private ProjectBean project;
    private OrderSubmitBean order;
    private String json;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_submit);
        ViewUtils.inject(this);
        showTitle("预约详情");

        initHeadRight();
        getIntentData();
        initView();
    }

    private void initHeadRight() {
        // Built once during onCreate; the header button only shows it, and the request is sent
        // only when the user confirms.
        final AlertDialogUtils dialog = new AlertDialogUtils(mContext);
        dialog.setDialog("取消订单", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // 订单详情还没返回时，用传入的订单号
                String orderNo = order == null ? getIntent().getStringExtra(EXTRA_ORDER_NO) : order.orderNo;
                ApiRequest.orderCancel(mContext, orderNo, new JsonHttpHandler(mContext) {
                    @Override
                    public void onDo(String response) {
                        super.onDo(response);
                        // Sends the cancel action as a broadcast so receivers registered for it
                        // can react, then closes this screen.
                        Intent intent = new Intent("com.velnevio.conbio.action.ORDER_CANCEL");
                        sendBroadcast(intent);
                        finish();
                    }
                });
            }
        });

        showHeadRight("取消订单", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.showDialog();
            }
        });
    }

    private void getIntentData() {
        // The direct path needs both extras. If only one is present, control falls to the
        // order-number check.
        if (getIntent().hasExtra("extra_project_data") && getIntent().hasExtra(EXTRA_ORDER_SUBMIT)) {
            String response = getIntent().getExtras().getString("extra_project_data");
            project = new Gson().fromJson(response, ProjectBean.class);

            json = getIntent().getExtras().getString(EXTRA_ORDER_SUBMIT);
            order = new Gson().fromJson(json, OrderSubmitBean.class);
            initData();

        } else if (getIntent().hasExtra(EXTRA_ORDER_NO)) {
            String orderNo = getIntent().getExtras().getString(EXTRA_ORDER_NO);
            // On this path the views stay unfilled until the callback runs initData.
            ApiRequest.orderDetail(mContext, orderNo, new JsonHttpHandler(mContext) {
                @Override
                public void onDo(String response) {
                    super.onDo(response);
                    OrderDetailBean orderDetailBean = new Gson().fromJson(response, OrderDetailBean.class);
                    project = new ProjectBean();
                    project.projectImage = orderDetailBean.projectImg;
                    project.projectName = orderDetailBean.projectName;
                    project.reservation = orderDetailBean.reservation;
                    project.afterMoney = orderDetailBean.afterMoney;

                    order = new OrderSubmitBean();
                    order.projectName = orderDetailBean.projectName;
                    // The order amount is derived as reservation times count, for example 50 × 3
                    // gives 150.
                    order.orderMoney = orderDetailBean.reservation * orderDetailBean.projectNum;
                    order.projectNum = orderDetailBean.projectNum;
                    order.time = orderDetailBean.time;
                    order.orderNo = orderDetailBean.orderNo;
                    order.mobile = orderDetailBean.mobile;

                    // Serialises the rebuilt order so the payment screen receives the same JSON
                    // shape as on the direct path.
                    json = new Gson().toJson(order);
                    initData();
                }
            });
        } else {
            ToastHelper.ShowToast("传递数据出错", mContext);
            finish();
        }
    }

    private void initView() {
        // Sizes the image as a square one quarter of the screen width, for example 1080 px wide
        // gives 270 × 270.
        Point size = MyApplication.getSize();
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(size.x / 4, size.x / 4);
        mIvOrder.setLayoutParams(params);
    }

    private void initData() {
        BitmapUtils bitmapUtils = new BitmapUtils(mContext);
        bitmapUtils.display(mIvOrder, project.projectImage);

        mTvProjectName.setText(project.projectName);
        mTvProjectMoney.setText("¥" + project.reservation);
        mTvProjectAfter.setText("到院再付：¥" + project.afterMoney);

        mTvOrderMoney.setText("预约金：¥" + project.reservation);
        mTvOrderNum.setText("数量　：" + order.projectNum);
        // The total and the pay amount are both recomputed from project.reservation ×
        // order.projectNum, not read from order.orderMoney.
        mTvOrderAll.setText("¥" + project.reservation * order.projectNum);
        mTvOrderAfter.setText("到院再付：¥" + project.afterMoney);
        mTvTime.setText("订单时间：" + DateTimeUtils.dateToString2(order.time));
        mTvOrderNo.setText("订单号：" + order.orderNo);
        mTvPay.setText("¥" + project.reservation * order.projectNum);

        // The mobile line is set only when a number is present; otherwise the view keeps the text
        // from its layout.
        if (!TextUtils.isEmpty(order.mobile)) {
            mTvMobile.setText("手机号：" + order.mobile);
        }
    }

    @OnClick(R.id.tv_order_pay)
    private void onOrderPay(View v) {
        Intent intent = new Intent(mContext, OrderPayActivity.class);
        // Forwards whatever json holds at tap time, whether set by the direct branch or by the
        // detail callback.
        intent.putExtra(OrderPayActivity.EXTRA_ORDER_DATA, json);
        startActivity(intent);
    }

}

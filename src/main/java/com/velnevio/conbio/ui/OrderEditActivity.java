/*
 * Lets the user choose a quantity and a visit date for a project passed in as JSON, then creates
 * an order through ApiRequest.orderCreate. onCreate reads the extra and returns early if that call
 * finished the activity, so initView parses the project only when the extra exists. The quantity
 * handlers update projectNum, the count label and the total together. Submit checks the count and
 * the date before sending, and the reply handler forwards the project JSON and the server response
 * to OrderSubmitActivity.
 */
package com.velnevio.conbio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.ProjectBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.DateTimePickDialogUtil;
import com.velnevio.conbio.utils.ToastHelper;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class OrderEditActivity extends BaseHeadActivity {

    @ViewInject(R.id.tv_project_name)
    private TextView mTvName;
    @ViewInject(R.id.tv_project_money)
    private TextView mTvProject;
    @ViewInject(R.id.tv_after_money)
    private TextView mTvAfter;
    @ViewInject(R.id.tv_order_money)
    private TextView mTvOrder;
    @ViewInject(R.id.tv_project_num)
    private TextView mTvNum;
    @ViewInject(R.id.tv_date)
    private TextView mTvDate;
    @ViewInject(R.id.tv_num_sub)
    private TextView mTvSub;
    @ViewInject(R.id.tv_num_add)
    private TextView mTvAdd;

    public static final String EXTRA_PROJECT_NUM = "extra_project_num";

    /**
     * Starts at 1. The shown total is always reservation times this count, for example 30 × 3
     * gives ¥90.
     */
    private int projectNum = 1;
    private String sProject;
    private ProjectBean project;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_order_edit);
        ViewUtils.inject(this);
        showTitle("预约提交");

        getIntentData();
        // getIntentData calls finish() when the extra is missing; returning here keeps initView
        // from parsing an empty string.
        if (isFinishing()) {
            return;
        }
        initView();
    }

    private void getIntentData() {
        sProject = getIntent().getStringExtra("extra_project_data");
        if (TextUtils.isEmpty(sProject)) {
            ToastHelper.ShowToast("传递数据出错", mContext);
            finish();
        }
    }

    private void initView() {
        project = new Gson().fromJson(sProject, ProjectBean.class);
        mTvName.setText(project.projectName);
        mTvProject.setText("¥" + project.reservation);
        mTvAfter.setText("到院再付(¥" + project.afterMoney + ")");
        mTvOrder.setText("¥" + project.reservation);

        // Defaults the date to today. Submit rejects today, so a later date must be picked before
        // an order can be created.
        mTvDate.setText(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(new Date()));
    }

    @OnClick(R.id.tv_num_sub)
    private void onNumSub(View v) {
        // The minus button disables itself once the count drops below 2, so going from 2 to 1
        // stops further decrements. Plus is re-enabled because the count just went down.
        projectNum--;
        mTvNum.setText(projectNum + "");
        mTvOrder.setText("¥" + project.reservation * projectNum);
        if (projectNum < 2) {
            v.setEnabled(false);
        } else {
            v.setEnabled(true);
        }
        mTvAdd.setEnabled(true);
    }

    @OnClick(R.id.tv_num_add)
    private void onNumAdd(View v) {
        // The plus button disables itself once the count passes 98, so going from 98 to 99 caps
        // the quantity at 99. Minus is re-enabled because the count just went up.
        projectNum++;
        mTvNum.setText(projectNum + "");
        mTvOrder.setText("¥" + project.reservation * projectNum);
        if (projectNum > 98) {
            v.setEnabled(false);
        } else {
            v.setEnabled(true);
        }
        mTvSub.setEnabled(true);
    }

    @OnClick(R.id.tv_date)
    private void onDate(View v) {
        String old = mTvDate.getText().toString();
        DateTimePickDialogUtil dateTimePicKDialog = new DateTimePickDialogUtil(mContext, old);
        // The picker writes the chosen date back into mTvDate, and submit later reads it from
        // there as text.
        dateTimePicKDialog.dateTimePicKDialog(mTvDate);
    }

    @OnClick(R.id.tv_order_submit)
    private void onOrderSubmit(View v) {
        if (projectNum <= 0) {
            ToastHelper.ShowToast("数量出错", mContext);
        } else {
            String date = mTvDate.getText().toString();
            if (TextUtils.isEmpty(date)) {
                ToastHelper.ShowToast("请选择到院日期", mContext);
            } else {
                // The parsed date is midnight at the start of that day. If today is picked, the
                // current time is already after that midnight, so the order is refused. Tomorrow's
                // midnight is later than now, so it passes.
                Date newDate = new Date();
                Date setDate = null;
                try {
                    // Text not in yyyy-MM-dd form throws ParseException, and submission stops with
                    // a toast.
                    setDate = new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).parse(date);
                } catch (ParseException e) {
                    e.printStackTrace();
                    ToastHelper.ShowToast("错误格式的时间", mContext);
                    return;
                }

                if (newDate.after(setDate)) {
                    ToastHelper.ShowToast("预约日期从明日开始，当天不能预约！", mContext);
                } else {
                    ApiRequest.orderCreate(mContext, project.code, projectNum, date, new OrderHttpHandler(mContext));
                }
            }
        }
    }

    private class OrderHttpHandler extends JsonHttpHandler {
        public OrderHttpHandler(Context context) {
            super(context);
        }

        @Override
        public void onDo(String response) {
            super.onDo(response);
            // Passes the project JSON unchanged alongside the raw response, so the next screen can
            // rebuild both beans without another request.
            Intent intent = new Intent(mContext, OrderSubmitActivity.class);
            intent.putExtra("extra_project_data", sProject);
            intent.putExtra(OrderSubmitActivity.EXTRA_ORDER_SUBMIT, response);
            startActivity(intent);
        }
    }
}

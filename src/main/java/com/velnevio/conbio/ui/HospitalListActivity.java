/*
 * Lists hospitals and opens the detail screen for the tapped one. onCreate starts the list
 * request; the reply is parsed with Gson into HospitalListBean objects and passed to initView,
 * which sets up the adapter and the click handler. Nothing is shown until the reply arrives.
 */
package com.velnevio.conbio.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnevio.conbio.R;
import com.velnevio.conbio.adapter.HospitalListAdapter;
import com.velnevio.conbio.bean.HospitalListBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;

import java.util.List;

/**
 * 医院简介列表
 */
public class HospitalListActivity extends BaseHeadActivity {

    @ViewInject(R.id.lv_hospital)
    private ListView mLvHospital;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_list);
        ViewUtils.inject(this);
        showTitle("医院简介");
        // 接口请求
        ApiRequest.hospitalList(mContext, new ListHttpHandler(mContext));
    }

    /**
     * 显示界面，对应数据适配
     * 
     * @param list
     *            医院列表集合
     */
    private void initView(final List<HospitalListBean> list) {
        // 创建适配器
        HospitalListAdapter adapter = new HospitalListAdapter(mContext, list);
        // The final list is captured by the click listener, so each row position indexes the same
        // list the adapter shows.
        mLvHospital.setAdapter(adapter);
        // 添加点击事件
        mLvHospital.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转到医院详情界面
                Intent intent = new Intent(mContext, HospitalDetailActivity.class);
                // Uses HospitalDetailActivity's own key, which is the one its getIntentData checks
                // for.
                intent.putExtra(HospitalDetailActivity.EXTRA_HOSPITAL_ID, list.get(position).id);
                startActivity(intent);
            }
        });
    }

    /**
     * 接口请求返回
     */
    private class ListHttpHandler extends JsonHttpHandler {

        public ListHttpHandler(Context mContext) {
            super(mContext);
        }

        @Override
        public void onDo(String json) {
            super.onDo(json);
            // gson解析json数据
            List<HospitalListBean> list = new Gson().fromJson(json, new TypeToken<List<HospitalListBean>>() {
            }.getType());
            // Each reply builds a fresh adapter and listener through initView.
            initView(list);
        }
    }
}

/*
 * Lists hospital news items. onCreate starts the list request; the reply is parsed with Gson into
 * DynamicListBean objects and handed to initView, which builds the adapter and opens
 * DynamicDetailActivity with the tapped item's id. The list stays empty until the reply arrives.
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
import com.velnevio.conbio.adapter.HospitalDynamicAdapter;
import com.velnevio.conbio.bean.DynamicListBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;

import java.util.List;

/**
 * 医院动态列表
 */
public class HospitalDynamicActivity extends BaseHeadActivity {

    @ViewInject(R.id.lv_hospital_dynamic)
    private ListView mLvDynamic;

    /**
     * Created only once the list reply arrives, so it is null before that.
     */
    private HospitalDynamicAdapter adapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hospital_dynamic);
        ViewUtils.inject(this);
        showTitle("医院动态");
        // 接口请求
        ApiRequest.dynamicList(mContext, new ListHttpHandler(mContext));
    }

    /**
     * 显示页面，对应数据适配
     * 
     * @param list
     *            医院动态集合
     */
    private void initView(final List<DynamicListBean> list) {
        // 创建适配器
        adapter = new HospitalDynamicAdapter(mContext, list);
        mLvDynamic.setAdapter(adapter);
        // 添加点击事件
        mLvDynamic.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 跳转到动态详情界面
                Intent intent = new Intent(mContext, DynamicDetailActivity.class);
                // The key is a literal string that DynamicDetailActivity reads; positions index
                // list directly because no header is added to the ListView here.
                intent.putExtra("extra_dynamic_id", list.get(position).id);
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
            List<DynamicListBean> list = new Gson().fromJson(json, new TypeToken<List<DynamicListBean>>() {
            }.getType());
            // The TypeToken keeps the generic element type so Gson builds DynamicListBean items
            // rather than maps.
            initView(list);
        }
    }
}

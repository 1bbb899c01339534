package com.velnevio.conbio.ui;

import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnevio.conbio.R;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.ToastHelper;
import com.velnevio.conbio.utils.WebViewUtils;

/**
 * 帮助信息、版权声明
 */
public class HelpActivity extends BaseHeadActivity {

    /**
     * Intent key for the page type; only 1 and 2 lead to a request.
     */
    public static final String EXTRA_DATA_TYPE = "extra_data_type";
    @ViewInject(R.id.wv_help)
    private WebView mWvHelp;
    @ViewInject(R.id.tv_help)
    private TextView mTvHelp;
    @ViewInject(R.id.tv_copyright)
    private TextView mTvCopyright;
    // 界面显示类型
    private Integer type;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_help);
        ViewUtils.inject(this);
        getIntentData();
    }

    /**
     * 获得intent中的数据
     */
    private void getIntentData() {
        // 返回布尔值，true表示intent包含数据，false没包含
        if (getIntent().hasExtra(EXTRA_DATA_TYPE)) {
            // 获得类型
            type = getIntent().getExtras().getInt(EXTRA_DATA_TYPE);
        } else {
            ToastHelper.ShowToast("传递数据出错", mContext);
            finish();
            // Returning here keeps the switch below from unboxing a null type.
            return;
        }
        // 创建webView设置类
        final WebViewUtils utils = new WebViewUtils(mWvHelp);
        // 创建接口请求返回类
        JsonHttpHandler handler = new JsonHttpHandler(mContext) {

            @Override
            public void onDo(String json) {
                super.onDo(json);
                // gson解析json数据
                HelpBean bean = new Gson().fromJson(json, HelpBean.class);
                // 设置内容
                mTvHelp.setText(bean.value);
                // webView加载html代码
                utils.loadData(bean.value);
                // type is read from the intent before any request starts, so it is already set
                // when the reply arrives.
                if (type == 2) {
                    // 显示版权声明
                    mTvCopyright.setVisibility(View.VISIBLE);
                }
            }
        };
        // 判断类型，显示页面对应数据
        switch (type) {
        case 1:
            showTitle("帮助信息");
            ApiRequest.help(mContext, handler);
            break;
        case 2:
            showTitle("版权声明");
            ApiRequest.appVersion(mContext, handler);
            break;
        // Any other value closes the screen without making a request.
        default:
            ToastHelper.ShowToast("传递数据出错", mContext);
            finish();
            break;
        }
    }

    /**
     * 帮助信息、版权声明的数据类，两者结构相同
     */
    public class HelpBean {

        // id
        public Integer id;
        // 内容
        public String value;
    }
}

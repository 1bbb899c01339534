/*
 * Lets the user edit an existing diary entry: its text and up to nine images shown in a grid. The
 * entry arrives as JSON in the launching intent and fills the adapter, a broadcast receiver
 * appends newly picked images, and tapping an image removes it and queues already uploaded ones
 * for deletion. The header button confirms through a dialog, then sends id, text, images and the
 * deletion list to the edit API. The adapter's list keeps a trailing empty string as an add slot
 * whenever it holds fewer than nine images, and every path that changes the list restores that
 * slot.
 */
package com.velnevio.conbio.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnevio.conbio.R;
import com.velnevio.conbio.adapter.AddDiaryAdapter;
import com.velnevio.conbio.bean.DiaryDetailBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.AlertDialogUtils;
import com.velnevio.conbio.utils.ToastHelper;
import com.velnevio.conbio.widget.ScrollDisableGridView;

import java.util.ArrayList;
import java.util.List;

/**
 * 编辑日志
 */
public class EditDiaryActivity extends BaseHeadActivity {

    /**
     * Intent key carrying the diary as a JSON string that Gson maps to DiaryDetailBean.
     */
    public static final String EXTRA_DIARY_DATA = "extra_diary_data";
    /**
     * Key under which the number of images already in the grid, not counting the add slot, is
     * passed to DiaryImageActivity.
     */
    public static final String EXTRA_IMAGES_NUM = "extra_images_num";
    @ViewInject(R.id.sgv_diary_images)
    private ScrollDisableGridView mSgvDiary;
    @ViewInject(R.id.et_diary)
    private EditText mEtDiary;

    private AddDiaryAdapter adapter;
    /**
     * Remote image URLs the user removed, sent along with the edit request; it is created at the
     * end of onCreate, before any click handler can reach it.
     */
    private List<String> delImages;
    // 日志id
    private Integer id;
    // 日志内容
    private String diary;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_diary);
        ViewUtils.inject(this);
        showTitle("编辑日志");
        initView();
        // Must run after initView, because it fills the adapter created there.
        getIntentData();
        initHeadRight();
        // 初始化集合
        delImages = new ArrayList<String>();
    }

    @Override
    public void onDestroy() {
        // The receiver is registered unconditionally in initView, so it is always unregistered
        // here.
        super.onDestroy();
        // 广播注销
        unregisterReceiver(mReceiver);
    }

    /**
     * 广播接收者，接收图片选择界面传递的数据
     */
    private final BroadcastReceiver mReceiver = new BroadcastReceiver() {

        @Override
        public void onReceive(Context context, Intent intent) {
            // 获得传递的参数
            String[] images = intent.getExtras().getString(ImageSelectActivity.EXTRA_IMAGE_SELECT).split(",");
            // The extra holds a comma-joined list of paths; the last entry is taken to be the add
            // slot and removed first. Example: 3 images plus slot (4 entries) and 2 picked gives 5
            // images, then the slot is re-added for 6 entries.
            List<String> list = adapter.getAdapterData();
            // 移除最后一个空数据
            list.remove(list.size() - 1);
            for (String image : images) {
                // 添加图片地址
                list.add(image);
            }
            // 添加一个空图片地址，当图片数量小于9时
            if (list.size() < 9) {
                // With nine or more images no slot is added, so the grid offers no further picks.
                list.add("");
            }
            adapter.notifyDataSetChanged();
        }
    };

    /**
     * 初始化头部右页面
     */
    private void initHeadRight() {
        final AlertDialogUtils dialog = new AlertDialogUtils(mContext);
        // 添加点击事件
        dialog.setDialog("修改日志", new DialogInterface.OnClickListener() {

            @Override
            public void onClick(DialogInterface dialog, int which) {
                // diary was set by the header click just before this dialog was shown; images
                // still ends with the empty slot when fewer than nine are present.
                List<String> images = adapter.getAdapterData();
                // 接口请求
                ApiRequest.diaryEdit(mContext, id, diary, images, delImages, new DiaryHttpHandler(mContext));
                // 传递广播
                Intent intent = new Intent("com.velnevio.conbio.action.DIARY_EDIT");
                // The DIARY_EDIT broadcast goes out as soon as the request is issued, without
                // waiting for the server reply.
                sendBroadcast(intent);
            }
        });
        showHeadRight("修改", new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // The trimmed text is kept in the field so the dialog's click handler can send it.
                diary = mEtDiary.getText().toString().trim();
                // 校验日志内容
                if (TextUtils.isEmpty(diary)) {
                    ToastHelper.ShowToast("今天有啥想和大家分享的...", mContext);
                    return;
                }
                // 弹窗显示
                dialog.showDialog();
            }
        });
    }

    /**
     * 初始化界面
     */
    private void initView() {
        // 创建适配器
        adapter = new AddDiaryAdapter(mContext);
        mSgvDiary.setAdapter(adapter);
        // 添加点击事件
        mSgvDiary.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // 获得该item对应的地址
                String image = adapter.getItem(position);
                // 地址为空，当图片小于9张时才显示
                if (TextUtils.isEmpty(image)) {
                    // 跳转到日志图片选择界面
                    Intent intent = new Intent(mContext, DiaryImageActivity.class);
                    // 参数为当前已选择的图片数
                    intent.putExtra(EXTRA_IMAGES_NUM, adapter.getCount() - 1);
                    // getCount() - 1 leaves out the empty slot that was just tapped; for example 4
                    // images plus slot gives 4.
                    startActivity(intent);
                } else {
                    // 删除该标记位上的图片地址
                    adapter.getAdapterData().remove(position);
                    // 列表中没有空图片地址（原有9张）时，重新添加一个
                    if (!adapter.getAdapterData().contains("")) {
                        // Removing one of nine images leaves no slot, so one is appended to let
                        // the user add again.
                        adapter.getAdapterData().add("");
                    }
                    adapter.notifyDataSetChanged();
                    // 如果图片含有已上传的路径，将该图片地址添加到待删除集合中
                    // 待日志修改、保存时，将待删除集合一起上传到服务器
                    if (image.length() > 4 && "http".equals(image.substring(0, 4))) {
                        // Only entries starting with "http" count as already uploaded; local paths
                        // simply leave the list.
                        delImages.add(image);
                    }
                }
            }
        });
        // IntentFilter 过滤器对象，用以输入相应动作，通知接收者接收广播
        IntentFilter filter = new IntentFilter("com.velnevio.conbio.action.DIARY_IMAGE");
        // 注册广播接收者，只接收本应用发出的广播
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            // From API 33 the receiver is registered as not exported, so only this app's
            // broadcasts reach it.
            registerReceiver(mReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(mReceiver, filter);
        }
    }

    /**
     * 获得intent中的数据
     */
    private void getIntentData() {
        // 返回布尔值，true表示intent包含数据，false没包含
        if (getIntent().hasExtra(EXTRA_DIARY_DATA)) {
            // json数据
            String data = getIntent().getExtras().getString(EXTRA_DIARY_DATA);
            // gson解析json数据
            DiaryDetailBean bean = new Gson().fromJson(data, DiaryDetailBean.class);
            // 初始化日志id
            id = bean.id;
            // 设置日志内容
            mEtDiary.setText(bean.content);
            // 获得日志图片
            List<String> list = adapter.getAdapterData();
            // 去掉最后一个空图片
            list.remove(list.size() - 1);
            // The adapter list is taken to start with just the empty slot, which is removed above
            // before the stored URLs are appended.
            for (String image : bean.images) {
                list.add(image);
            }
            // 添加一个空图片路径，当图片数量小于9时
            if (list.size() < 9) {
                list.add("");
            }
            adapter.notifyDataSetChanged();
        }
    }

    /**
     * 接口请求返回
     */
    private class DiaryHttpHandler extends JsonHttpHandler {

        public DiaryHttpHandler(Context mContext) {
            super(mContext);
        }

        @Override
        public void onDo(String json) {
            super.onDo(json);
            // 修改成功吐司
            ToastHelper.ShowToast("保存成功", mContext);
            // On a successful reply the editor closes after the toast.
            finish();
        }
    }
}

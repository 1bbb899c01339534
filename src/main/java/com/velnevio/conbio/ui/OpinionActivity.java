/*
 * Collects feedback text and a contact field, asks for confirmation in a dialog, then posts both
 * through ApiRequest.opinion. The screen closes only when the server's reply equals one exact
 * success string.
 */
package com.velnevio.conbio.ui;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.velnevio.conbio.R;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.AlertDialogUtils;
import com.velnevio.conbio.utils.ToastHelper;

public class OpinionActivity extends BaseHeadActivity {

    @ViewInject(R.id.et_opinion)
    private EditText mEtOpinion;
    @ViewInject(R.id.et_email)
    private EditText mEtEmail;

    /**
     * opinion and contact are captured when the header button is pressed and read later by the
     * dialog's confirm listener, so the request sends the text present at that click, not at
     * confirmation.
     */
    private String opinion;
    private String contact;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_opinion);
        ViewUtils.inject(this);
        showTitle("意见反馈");

        // The dialog is built once and reused for every submit, and its listener sends the request
        // only after the user confirms.
        final AlertDialogUtils dialog = new AlertDialogUtils(mContext);
        dialog.setDialog("提交意见", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                ApiRequest.opinion(mContext, opinion, contact, new OpinionHttpHandler(mContext));
            }
        });

        showHeadRight("提交", new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                opinion = mEtOpinion.getText().toString();
                contact = mEtEmail.getText().toString();

                // An empty opinion blocks submission with a toast; contact is not checked and is
                // sent even when empty.
                if (TextUtils.isEmpty(opinion)) {
                    ToastHelper.ShowToast("请填写您宝贵的意见", mContext);
                } else {
                    dialog.showDialog();
                }
            }
        });
    }

    private class OpinionHttpHandler extends JsonHttpHandler {
        public OpinionHttpHandler(Context context) {
            super(context);
        }

        @Override
        public void onDo(String response) {
            super.onDo(response);
            // For any other reply, only the base handler's processing runs and the activity stays
            // open.
            if ("保存成功".equals(response)) {
                ToastHelper.ShowToast("您的反馈意见已成功提交", mContext);
                finish();
            }
        }
    }
}

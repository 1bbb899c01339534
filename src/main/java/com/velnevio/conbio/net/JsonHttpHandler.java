/*
 * Turns xUtils string callbacks into a JSON protocol. A modal progress dialog is shown when the
 * request starts and dismissed on success or failure. A successful body is parsed as an object
 * whose code field chooses between onDo with the data field and onFail with the message field.
 * Transport failures become toasts chosen by network state. Subclasses override onDo and onFail,
 * and must call hideProgressDialog before the request starts because onStart reads the flag.
 */
package com.velnevio.conbio.net;

import android.app.ProgressDialog;
import android.content.Context;
import android.text.TextUtils;

import com.lidroid.xutils.exception.HttpException;
import com.lidroid.xutils.http.ResponseInfo;
import com.lidroid.xutils.http.callback.RequestCallBack;
import com.velnevio.conbio.utils.ToastHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 网络请求 回调实现类
 */
public class JsonHttpHandler extends RequestCallBack<String> {
	private Context mContext;
	private ProgressDialog mProgressDialog;
	/**
	 * Read only in onStart and when dismissing, so changing it after the request starts does not
	 * stop a dialog that is already shown.
	 */
	protected boolean isShowProgressDialog = true;

	/**
	 * 构造函数
	 * 
	 * @param context 上下文环境
	 */
	public JsonHttpHandler(Context context) {
		this.mContext = context;
	}

	@Override
	public void onStart() {
		super.onStart();

		if (isShowProgressDialog) {
			mProgressDialog = new ProgressDialog(mContext);
			mProgressDialog.setMessage("loading");
			mProgressDialog.setCanceledOnTouchOutside(false);
			mProgressDialog.setCancelable(false);
			mProgressDialog.show();
		}
	}

	@Override
	public void onFailure(HttpException error, String msg) {
		if (isShowProgressDialog && mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		int statusCode = error.getExceptionCode();
		System.out.println("状态码：" + statusCode + msg);
		// With no network the network toast is shown; otherwise the server toast is shown, and
		// onFail is reached only when mContext is null.
		if ((!NetworkUtil.isNetwork(mContext))) {
			ToastHelper.ShowToast("请检查网络状态是否正常或稍后再试", mContext);
		} else {
			if (mContext != null) {
				ToastHelper.ShowToast("访问服务器异常，请稍后再访问", mContext);
			} else {
				onFail("错误");
			}
		}
	}

	@Override
	public void onSuccess(ResponseInfo<String> responseInfo) {
		if (isShowProgressDialog && mProgressDialog != null && mProgressDialog.isShowing()) {
			mProgressDialog.dismiss();
		}
		System.out.println(responseInfo.result);
		JSONObject obj;
		try {
			// Example: {"code":200,"data":{"id":1}} calls onDo with the text {"id":1}, since
			// getString returns nested objects as JSON text. A missing code, data or message field
			// throws JSONException and ends in onFail with a fixed message.
			obj = new JSONObject(responseInfo.result);
			int ret = obj.getInt("code");
			if (ret == 200) {
				onDo(obj.getString("data"));
			} else {
				String error_desc = obj.getString("message");
				onFail(error_desc);
			}
		} catch (JSONException e) {
			onFail("数据出错");
		}
	}

	/**
	 * 成功拿到后台数据之后，数据解析和相关操作 重写该方法处理
	 * 
	 * @param obj JSON格式的数据
	 */
	public void onDo(JSONObject obj) {}
	
	public void onDo(String data) {};

	/**
	 * 失败之后的错误提示信息
	 * 
	 * @param msg
	 */
	public void onFail(String msg) {
		// Empty messages and a null context produce no toast.
		if (!TextUtils.isEmpty(msg) && mContext != null) {
			ToastHelper.ShowToast(msg, mContext);
		}
	}
	
	public void showProgressDialog() {
		this.isShowProgressDialog = true;
	}

	public void hideProgressDialog() {
		this.isShowProgressDialog = false;
	}
	
}

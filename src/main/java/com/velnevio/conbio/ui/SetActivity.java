/*
 * Settings screen whose rows open help or about content, check for an app update, or open the
 * feedback form. The help and about rows open the same activity with an integer extra selecting
 * the content. The update row asks the server for the latest version and, when it differs from the
 * installed one, hands a download address to the update helper.
 */
package com.velnevio.conbio.ui;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;

import com.google.gson.Gson;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.UpdateBean;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.AccountHelper;
import com.velnevio.conbio.utils.ToastHelper;
import com.velnevio.conbio.utils.UpdateUtils;

public class SetActivity extends BaseHeadActivity {

	private UpdateUtils mUtils;// app update helper

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set);
		ViewUtils.inject(this);

		showTitle("设置");

		// Created once per screen, so every update check from this screen uses the same helper.
		mUtils = new UpdateUtils(mContext);
	}

	@OnClick(R.id.rl_help)
	private void onHelp(View view) {
		Intent intent = new Intent(mContext, HelpActivity.class);
		// 1 help page, 2 about page
		intent.putExtra("extra_data_type", 1);
		startActivity(intent);
	}

	@OnClick(R.id.rl_about)
	private void onAppVersion(View view) {
		Intent intent = new Intent(mContext, HelpActivity.class);
		// 1 help page, 2 about page
		intent.putExtra("extra_data_type", 2);
		startActivity(intent);
	}

	@OnClick(R.id.rl_up)
	private void onUpdate(View view) {
		
		ApiRequest.update(mContext, new JsonHttpHandler(mContext){
			public void onDo(String response) {
				super.onDo(response);
				
				// The response carries a value field that is itself JSON text, so it is parsed a
				// second time into the version details.
				UpdateBean bean=new Gson().fromJson(response, UpdateBean.class);
				UpdateBean.Value value = new Gson().fromJson(bean.value, UpdateBean.Value.class);
				
				String version="";
				// compare the installed version with the server's
				try {
					// If the package lookup fails, version stays empty and the comparison below
					// still runs.
					PackageInfo pinfo=getPackageManager().getPackageInfo(getPackageName(), 0);
					version=pinfo.versionName;
				} catch (PackageManager.NameNotFoundException e) {
					e.printStackTrace();
				}
				// Plain string equality on version names: any difference, not only a newer server
				// version, starts the update. The download address is the server base joined
				// directly to the file path.
				if(version.equals(value.version)){
					ToastHelper.ShowToast("您的app已经是最新版本", mContext);
				}else{
					mUtils.startUpdate(bean.server+value.filePath);
				}
			};
		});
	}

	@OnClick(R.id.rl_opinion)
	private void onOpinion(View view) {
		// Without a login, the row opens the login screen instead of the feedback form.
		if(AccountHelper.isLogin()){
			Intent intent = new Intent(mContext, OpinionActivity.class);
			startActivity(intent);
		}else{
			Intent intent = new Intent(mContext, LoginActivity.class);
			startActivity(intent);
		}
	}
}

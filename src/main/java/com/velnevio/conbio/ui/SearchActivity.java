/*
 * Lets the user pick a search type and a keyword, then opens the result screen with both passed as
 * extras. On creation it fetches hot terms from the server into one flow layout, and restores the
 * stored history string into a second flow layout. Each way of starting a search (typed keyword,
 * hot tag, history tag) moves the keyword to the front of the history, saves it under
 * "search_history" and rebuilds the history tags. The type field is set by the popup list and read
 * whenever a search starts, so the chosen type stays in force until changed.
 */
package com.velnevio.conbio.ui;

import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.lidroid.xutils.view.annotation.event.OnClick;
import com.velnevio.conbio.R;
import com.velnevio.conbio.bean.SearchHotBean;
import com.velnevio.conbio.context.MyApplication;
import com.velnevio.conbio.net.ApiRequest;
import com.velnevio.conbio.net.JsonHttpHandler;
import com.velnevio.conbio.utils.ToastHelper;
import com.velnevio.conbio.widget.BGAFlowLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseHeadActivity {

	@ViewInject(R.id.bfl_search_hot)
	private BGAFlowLayout mBflHot;
	@ViewInject(R.id.bfl_search_history)
	private BGAFlowLayout mBflHistory;
	@ViewInject(R.id.et_search)
	private EditText mTvSearch;
	@ViewInject(R.id.tv_search_type)
	private TextView mTvSearchType;

	private PopupWindow typeWindow;

	private int type=0;//0 project, 1 expert

	private String history;// search history, each entry followed by a comma

	public static final String EXTRA_SEARCH_TYPE = "extra_search_type";
	public static final String EXTRA_SEARCH_KEY = "extra_search_key";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_search);
		ViewUtils.inject(this);

		showTitle("搜索");
		// The hot terms arrive asynchronously as a JSON array; only each item's searchName is kept
		// and turned into a tag.
		ApiRequest.searchHot(mContext, new JsonHttpHandler(mContext) {
			public void onDo(String response) {
				super.onDo(response);
				List<SearchHotBean> list = new Gson().fromJson(response,
						new TypeToken<List<SearchHotBean>>() {
						}.getType());
				List<String> hot = new ArrayList<String>();
				for (SearchHotBean item : list) {
					hot.add(item.searchName);
				}
				initHot(hot);
			}
		});
		// Loaded before initHistory because that method reads the field; the default empty string
		// means no history tags are drawn.
		history = MyApplication.get("search_history", "");
		initHistory();

		initPopupWindow();
	}

	/**
	 * Adds one clickable tag per hot term; it does not clear the layout first, so each call
	 * appends to what is already there.
	 */
	private void initHot(List<String> hot) {

		for (final String item : hot) {
			TextView child = (TextView) View.inflate(mContext,
					R.layout.item_search_hot, null);
			child.setText(item);
			child.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					Intent intent = new Intent(mContext,
							SearchResultActivity.class);
					intent.putExtra(EXTRA_SEARCH_TYPE, type);
					intent.putExtra(EXTRA_SEARCH_KEY, item);
					startActivity(intent);
					
					// Removes an existing copy of the term, and prefixing a comma lets the first
					// entry match the ",term," pattern too. Example: history "a,b,c," and tag b
					// gives ",a,b,c," then ",a,c," then "a,c,", and the next line makes it
					// "b,a,c,". If the term is absent the string comes back unchanged, so the term
					// is simply prepended.
					history = ("," + history).replace("," + item + ",", ",").substring(1);
					history = item + "," + history;
					MyApplication.set("search_history", history);
					initHistory();
				}
			});
			mBflHot.addView(child);
		}
	}

	/**
	 * Rebuilds the history tags from scratch; removing the old views first keeps each rebuild from
	 * duplicating tags.
	 */
	private void initHistory() {
		mBflHistory.removeAllViews();

		if (!TextUtils.isEmpty(history)) {
			// Drops the trailing comma before splitting, so "b,a,c," yields three entries and no
			// empty last one.
			String[] list = history.substring(0, history.length() - 1).split(
					",");
			for (final String item : list) {
				TextView child = (TextView) View.inflate(mContext,
						R.layout.item_search_hot, null);
				child.setText(item);
				child.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								SearchResultActivity.class);
						intent.putExtra(EXTRA_SEARCH_TYPE, type);
						intent.putExtra(EXTRA_SEARCH_KEY, item);
						startActivity(intent);
						// Same move-to-front update as for hot tags, so a clicked history entry
						// becomes the first tag after the rebuild below.
						history = ("," + history).replace("," + item + ",", ",").substring(1);
						history = item + "," + history;
						MyApplication.set("search_history", history);
						initHistory();
					}
				});
				mBflHistory.addView(child);
			}
		}
	}

	/**
	 * Builds the type chooser; the list order fixes the meaning of type, with position 0 the
	 * project label and 1 the expert label.
	 */
	private void initPopupWindow() {

		final List<Map<String, String>> moreList = new ArrayList<Map<String, String>>();
		Map<String, String> map = new HashMap<String, String>();
		map.put("share_key", "项目");
		moreList.add(map);
		map = new HashMap<String, String>();
		map.put("share_key", "专家");
		moreList.add(map);

		View view = View.inflate(mContext, R.layout.popupwindow_list, null);
		ListView lvPopupList = (ListView) view.findViewById(R.id.lv_popup_list);

		typeWindow = new PopupWindow(view);
		typeWindow.setFocusable(true);
		lvPopupList.setAdapter(new SimpleAdapter(mContext, moreList,
				R.layout.item_list_popupwindow, new String[] { "share_key" },
				new int[] { R.id.tv_list_item, }));

		lvPopupList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				typeWindow.dismiss();
				// The clicked row index is stored directly as the search type that later searches
				// read.
				type = position;
				mTvSearchType.setText(moreList.get(position).get("share_key"));
			}
		});

		// Zero measure specs are UNSPECIFIED, so the list reports its natural size before it is
		// attached, and that size is used for the popup.
		lvPopupList.measure(0, 0);
		typeWindow.setWidth(lvPopupList.getMeasuredWidth());
		typeWindow.setHeight(lvPopupList.getMeasuredHeight() * 2);
		typeWindow.setBackgroundDrawable(getResources().getDrawable(
				R.drawable.icon_search));
		typeWindow.setOutsideTouchable(true);
	}

	@OnClick(R.id.ll_search_type)
	private void onSearchType(View view) {

		if (typeWindow.isShowing()) {
			typeWindow.dismiss();
		} else {
			typeWindow.showAsDropDown(view);
		}
	}

	/**
	 * A blank or whitespace-only keyword shows a toast and starts nothing; otherwise the search
	 * starts and the history is updated.
	 */
	@OnClick(R.id.iv_search)
	private void onSearch(View view) {
		String keyword = mTvSearch.getText().toString().trim();
		if (TextUtils.isEmpty(keyword)) {
			ToastHelper.ShowToast("请输入要搜索的关键字", mContext);
		} else {
			Intent intent = new Intent(mContext, SearchResultActivity.class);
			intent.putExtra(EXTRA_SEARCH_TYPE, type);
			intent.putExtra(EXTRA_SEARCH_KEY, keyword);
			startActivity(intent);
			// Three cases: an empty history becomes "kw,"; a keyword already present is moved to
			// the front; a new keyword is prepended. The contains check uses the same
			// comma-wrapped pattern as the replacement.
			if (TextUtils.isEmpty(history)) {
				history = keyword + ",";
			} else if (("," + history).contains("," + keyword + ",")) {
				history = ("," + history).replace("," + keyword + ",", ",").substring(1);
				history = keyword + "," + history;
			} else {
				history = keyword + "," + history;
			}
			MyApplication.set("search_history", history);
			initHistory();
		}
	}

	/**
	 * Clearing stores an empty string, which initHistory treats as having no entries.
	 */
	@OnClick(R.id.tv_search_clear_history)
	private void onClearHistory(View view) {
		history = "";
		MyApplication.set("search_history", history);
		initHistory();
	}
}

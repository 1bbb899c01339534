/*
 * Shows a date picker dialog that starts at the yyyy-MM-dd date given to the constructor. On OK it
 * writes the chosen date into the given TextView in the same form.
 */
package com.velnevio.conbio.utils;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.View;
import android.widget.DatePicker;
import android.widget.TextView;

import com.velnevio.conbio.R;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Locale;

/**
 * 日期选择对话框
 */
public class DateTimePickDialogUtil {

	private Context mContext;
	private String mInitDate;// 初始日期 yyyy-MM-dd

	public DateTimePickDialogUtil(Context context, String initDate) {
		this.mContext = context;
		this.mInitDate = initDate;
	}

	/**
	 * 弹出日期选择，确定后把日期写入textView
	 */
	public void dateTimePicKDialog(final TextView textView) {
		View view = View.inflate(mContext, R.layout.common_datetime, null);
		final DatePicker picker = (DatePicker) view.findViewById(R.id.datepicker);

		Calendar calendar = Calendar.getInstance();
		try {
			// Text not in yyyy-MM-dd form throws ParseException, which leaves the calendar at the
			// current date.
			calendar.setTime(new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).parse(mInitDate));
		} catch (ParseException e) {
			// 没有初始日期时用今天
		}
		// Calendar and DatePicker both count months from 0, so MONTH passes straight through; no
		// change listener is set.
		picker.init(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH),
				calendar.get(Calendar.DAY_OF_MONTH), null);

		new AlertDialog.Builder(mContext).setTitle("选择日期").setView(view)
				.setPositiveButton("确定", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// getMonth is 0-based, hence + 1; e.g. year 999, month 0, day 5 is written
						// as 0999-01-05.
						textView.setText(String.format(Locale.CHINESE, "%04d-%02d-%02d", picker.getYear(),
								picker.getMonth() + 1, picker.getDayOfMonth()));
					}
				}).setNegativeButton("取消", null).show();
	}
}

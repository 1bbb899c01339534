/*
 * Formats a millisecond timestamp in the default time zone, as date with hours and minutes or as
 * date only, through a new SimpleDateFormat on each call.
 */
package com.velnevio.conbio.utils;

import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * 时间格式化（time为毫秒时间戳）
 */
public class DateTimeUtils {

	// 2016-01-01 12:00
	public static String dateToString(long time) {
		return new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINESE).format(time);
	}

	// 2016-01-01
	public static String dateToString2(long time) {
		return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINESE).format(time);
	}
}

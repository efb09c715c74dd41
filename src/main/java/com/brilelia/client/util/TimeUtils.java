/*
 * Formats second-based timestamps as month and day text, and tracks in shared preferences whether
 * a stored time falls on an earlier calendar day.
 */
package com.brilelia.client.util;

import android.content.Context;
import android.content.SharedPreferences;

import com.brilelia.client.ui.AppInfo;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

public class TimeUtils {
	/**
	 * 将unix时间戳转换为毫秒级的时间戳,截取月和日
	 */
	public static String getTimeString(long created_at) {
		SimpleDateFormat formatter = new SimpleDateFormat("MM月dd日");
		// created_at is in seconds, so it is scaled to milliseconds; 1,000 becomes 1,000,000.
		Date curDate = new Date(created_at * 1000);

		return formatter.format(curDate);
	}

	/**
	 * 判断保存的日期之后是否已到新的一天，是则更新保存的时间
	 */
	public static boolean weeHours() {
		SharedPreferences sp = AppInfo.getContext().getSharedPreferences("currentItem",
				Context.MODE_PRIVATE);

		long saveDate = sp.getLong("saveDate", 1);
		// 1 is the default for nothing stored; then this returns false and writes nothing, so only
		// an existing value is ever refreshed.
		if (saveDate != 1) {

			long systemTime = System.currentTimeMillis(); // 记录系统当前时间

			Calendar calendar = Calendar.getInstance(); // 先获取一个日历类对象
			calendar.setTimeInMillis(System.currentTimeMillis());
			// Year times 1000 plus day of year gives a sortable key: day 365 of year Y is
			// Y*1000+365, below (Y+1)*1000+1 for the next year's first day.
			int currentDay = calendar.get(Calendar.YEAR) * 1000 + calendar.get(Calendar.DAY_OF_YEAR); // 获取当前的年份和当年的第几日

			Calendar cal = Calendar.getInstance();
			cal.setTime(new Date(saveDate));
			int savedDay = cal.get(Calendar.YEAR) * 1000 + cal.get(Calendar.DAY_OF_YEAR);

			if (savedDay < currentDay) {

				SharedPreferences.Editor editor = sp.edit();
				editor.putLong("saveDate", systemTime);
				editor.apply();

				return true;
			}
		}

		return false;
	}

}

/*
 * Converts between the server's Unix-second timestamps and display strings, using the device's
 * default time zone both ways.
 */
package com.briroren.weimilaiboss.util;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * 服务器的时间都是以秒为单位的Unix时间
 */
public class DateUtils {

	/**
	 * 秒 -> "yyyy-MM-dd HH:mm:ss"
	 */
	public static String getStrTime(long time) {
		// A new formatter is made on each call, so no SimpleDateFormat is shared between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date(time * 1000L));
	}

	/**
	 * "yyyy年MM月dd日 HH:mm:ss" -> 秒，无法解析时为0
	 */
	public static long getStringToDate(String time) {
		try {
			// Milliseconds are divided by 1000 and truncated to whole seconds.
			return new SimpleDateFormat("yyyy年MM月dd日 HH:mm:ss").parse(time).getTime() / 1000L;
		} catch (ParseException e) {
			e.printStackTrace();
			return 0;
		}
	}

	/**
	 * 当前时间，格式同getStrTime
	 */
	public static String getCurrentDate() {
		return getStrTime(System.currentTimeMillis() / 1000L);
	}
}

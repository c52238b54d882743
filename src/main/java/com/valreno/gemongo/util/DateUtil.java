/*
 * Formats the current time for log lines, either with separators or as 14 bare digits.
 */
package com.valreno.gemongo.util;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * DateUtil - 日志使用的时间字符串
 * 
 */
public class DateUtil {

	/**
	 * The time stamp at the head of each log line, e.g. 2026-12-15 21:45:38.
	 * 
	 * @return
	 */
	public static String getDate() {
		// Each call makes its own SimpleDateFormat, so no formatter instance is ever shared
		// between threads.
		return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date());
	}

	/**
	 * The 14 digits yyyyMMddHHmmss of the current time.
	 * 
	 * @return
	 */
	public static String get14Date() {
		return new SimpleDateFormat("yyyyMMddHHmmss").format(new Date());
	}
}

/*
 * Appends log messages to one text file per day under logs, either timestamped and echoed to the
 * console or written as given.
 */
package com.valreno.gemongo.util;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;

/**
 *
 * 用于管理运行中的报错信息。
 *
 */
public class SystemLog {

	public static SystemLog log = null;

	public static SystemLog getInstance() {
		if (SystemLog.log == null) {
			SystemLog.log = new SystemLog();
		}
		return SystemLog.log;
	}

	/**
	 * 加入日志并输出到控制台
	 *
	 * @param msg
	 */
	public void showMsg(String msg) {
		final StringBuffer buf = new StringBuffer();
		buf.append(DateUtil.getDate() + " \t" + msg + "\r\n");
		writeLogFile(buf.toString());
		System.out.println(buf.toString());
	}

	/**
	 * 加入日志
	 * @param msg
	 */
	public void writeToFile(String msg) {
		final StringBuffer buf = new StringBuffer();
		buf.append(msg + "\r\n");
		writeLogFile(buf.toString());
	}

	/**
	 * 写当前日志文件
	 *
	 * @param msg
	 */
	private synchronized void writeLogFile(String msg) {
		BufferedWriter bw = null;
		try {
			final String date = DateUtil.get14Date();
			// The folder comes from characters 0–4 and 4–6 of DateUtil.get14Date() and the file
			// name from characters 0–8; mkdirs creates any missing parent folders.
			File path = new File("logs/" + date.substring(0, 4) + "/" + date.substring(4, 6)+"/");
			if(!path.exists()){
				path.mkdirs();
			}
			// Append mode keeps earlier entries in the same day's file. Any failure is swallowed,
			// so callers are not interrupted by logging errors.
			bw = new BufferedWriter(new FileWriter("logs/" + date.substring(0, 4) + "/" + date.substring(4, 6) + "/" + date.substring(0, 8) + ".txt", true));
			bw.write(msg);
			bw.flush();
		} catch (Exception e) {
			// 写日志失败时忽略
		} finally {
			try {
				bw.close();
			} catch (Exception exe) {
				// 关闭失败时忽略
			}
		}
	}
}

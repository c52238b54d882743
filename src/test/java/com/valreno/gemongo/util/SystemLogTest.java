/*
 * Writes one line through showMsg and one through writeToFile, then finds both in the log file
 * named for the current day.
 */
package com.valreno.gemongo.util;

import static org.junit.Assert.assertTrue;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.text.SimpleDateFormat;
import java.util.Date;

import org.junit.Test;

public class SystemLogTest {

	@Test
	public void writesTodaysLogFile() throws Exception {
		// nanoTime makes each text unique, so lines left in the day's file by earlier runs cannot
		// satisfy the checks.
		String shown = "shown " + System.nanoTime();
		String written = "written " + System.nanoTime();
		SystemLog.getInstance().showMsg(shown);
		SystemLog.getInstance().writeToFile(written);
		String file = new SimpleDateFormat("'logs/'yyyy/MM/yyyyMMdd'.txt'").format(new Date());
		String text = new String(Files.readAllBytes(Paths.get(file)), StandardCharsets.UTF_8);
		// A showMsg line is a time stamp, a space and a tab, then the text and CRLF. writeToFile
		// puts the bare text on a line of its own.
		assertTrue(text.matches("(?s).*\\d{4}-\\d{2}-\\d{2} \\d{2}:\\d{2}:\\d{2} \t" + shown + "\r\n.*"));
		assertTrue(text.contains("\n" + written + "\r\n"));
	}
}

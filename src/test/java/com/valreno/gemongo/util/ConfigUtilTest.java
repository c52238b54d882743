/*
 * Checks ConfigUtil against the shared test settings. It covers reading keys, writing a key back
 * to the file, switching files with setPath, and looking up property mappings in both directions.
 * Each test that changes the settings restores them in a finally block, because every test class
 * reads the same file.
 */
package com.valreno.gemongo.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valreno.gemongo.TestServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.HashMap;
import java.util.Map;

import org.junit.BeforeClass;
import org.junit.Test;

public class ConfigUtilTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestServer.start();
	}

	@Test
	public void readsAndRewritesSettings() throws Exception {
		ConfigUtil config = ConfigUtil.getInstance();
		assertEquals("gemongo_test", config.getValue("dbname"));
		// A missing key gives an empty string, not null.
		assertEquals("", config.getValue("missing"));
		try {
			config.setValue("dbname", "renamed");
			assertEquals("renamed", config.getValue("dbname"));
			String file = new String(Files.readAllBytes(Paths.get(TestServer.SETTINGS)), StandardCharsets.UTF_8);
			// setValue writes through to the settings file, not just to memory.
			assertTrue(file.contains("<dbname>renamed</dbname>"));
		} finally {
			// The dbname must be put back, or later tests would connect to a database named
			// renamed.
			config.setValue("dbname", "gemongo_test");
		}
	}

	@Test
	public void setPathReadsTheNewFile() throws Exception {
		ConfigUtil config = ConfigUtil.getInstance();
		assertEquals("gemongo_test", config.getValue("dbname"));
		Files.write(Paths.get("target/other-config.xml"), "<mongodb><dbname>other</dbname></mongodb>".getBytes(StandardCharsets.UTF_8));
		try {
			ConfigUtil.setPath("target/other-config.xml");
			// The instance fetched before setPath already reads the new file, so no fresh
			// getInstance is needed.
			assertEquals("other", config.getValue("dbname"));
		} finally {
			ConfigUtil.setPath(TestServer.SETTINGS);
		}
		assertEquals("gemongo_test", config.getValue("dbname"));
	}

	@Test
	public void looksUpMappingsBothWays() {
		ConfigUtil config = ConfigUtil.getInstance();
		Map<String, String> o2d = new HashMap<String, String>();
		o2d.put("name", "p_name");
		o2d.put("age", "p_age");
		// true maps object field to document key, and false gives the reverse.
		assertEquals(o2d, config.getPropertyMapping("person", true));
		Map<String, String> d2o = new HashMap<String, String>();
		d2o.put("p_name", "name");
		d2o.put("p_age", "age");
		assertEquals(d2o, config.getPropertyMapping("person", false));
		// An unknown mapping gives an empty map, while getMapClass gives null for it.
		assertTrue(config.getPropertyMapping("nobody", true).isEmpty());
		assertEquals("com.valreno.gemongo.Person", config.getMapClass("person"));
		assertNull(config.getMapClass("nobody"));
	}
}

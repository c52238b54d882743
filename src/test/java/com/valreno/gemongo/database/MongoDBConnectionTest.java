/*
 * Checks that the connection opens the database named in the test settings and that writes through
 * it are visible.
 */
package com.valreno.gemongo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valreno.gemongo.TestServer;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;

import org.junit.BeforeClass;
import org.junit.Test;

public class MongoDBConnectionTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestServer.start();
	}

	@Test
	public void connectsFromSettings() {
		DB db = MongoDBConnection.getInstance().getDBConnection();
		assertEquals("gemongo_test", db.getName());
		db.getCollection("connection").insert(new BasicDBObject("k", 1));
		// The count is exactly 1 only because no other test writes to the connection collection on
		// the shared server.
		assertEquals(1, db.getCollection("connection").count());
		assertTrue(db.getCollectionNames().contains("connection"));
	}
}

/*
 * Saves a small file into a GridFS bucket, then fetches it back both under its stored name and
 * under a new one, comparing bytes. It also checks which failures give false or null: a missing
 * source file, an unknown name, the wrong bucket, and a save folder that is really a file.
 */
package com.valreno.gemongo.database;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.valreno.gemongo.TestServer;
import com.mongodb.DB;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.BeforeClass;
import org.junit.Test;

public class GridFSOperatorTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestServer.start();
	}

	@Test
	public void storesAndFetchesFiles() throws Exception {
		DB db = MongoDBConnection.getInstance().getDBConnection();
		GridFSOperator operator = new GridFSOperator();
		File dir = new File("target/gridfs");
		// Files.write does not create folders, so target/gridfs must exist before in.txt is
		// written.
		dir.mkdirs();
		File file = new File(dir, "in.txt");
		byte[] content = "stored in GridFS".getBytes(StandardCharsets.UTF_8);
		Files.write(file.toPath(), content);
		assertTrue(operator.saveFile(db, file, "bucket"));
		// A source file that does not exist gives false rather than an exception.
		assertFalse(operator.saveFile(db, new File(dir, "missing.txt"), "bucket"));

		// The four-argument form keeps the stored name and returns the save folder itself.
		File same = operator.findFile(db, "in.txt", "bucket", "target/gridfs/same");
		assertEquals(new File("target/gridfs/same"), same);
		assertArrayEquals(content, Files.readAllBytes(new File(same, "in.txt").toPath()));
		File renamed = operator.findFile(db, "in.txt", "out.txt", "bucket", "target/gridfs/renamed");
		assertArrayEquals(content, Files.readAllBytes(new File(renamed, "out.txt").toPath()));
		// An unknown name gives null, and so does a known name asked for from a bucket that never
		// got it ("other").
		assertNull(operator.findFile(db, "unknown.txt", "bucket", "target/gridfs/same"));
		assertNull(operator.findFile(db, "in.txt", "out.txt", "other", "target/gridfs/renamed"));
		// A save path that is a file, not a folder, cannot take the written file.
		assertNull(operator.findFile(db, "in.txt", "bucket", file.getPath()));
		assertNull(operator.findFile(db, "in.txt", "out.txt", "bucket", file.getPath()));
	}
}

/*
 * Starts one in-memory MongoDB server for the whole test run and writes a settings file holding
 * its port. It then points ConfigUtil at that file, so every later MongoDBConnection call reaches
 * this server.
 */
package com.valreno.gemongo;

import com.valreno.gemongo.util.ConfigUtil;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

/**
 * TestServer - one in-process mongo-java-server and one copy of the test settings, under target/,
 * that holds its port. Every test calls start() before anything reads the settings.
 * 
 */
public class TestServer {

	public static final String SETTINGS = "target/test-config.xml";
	private static MongoServer server;

	public static synchronized void start() throws Exception {
		// Later calls return at once, so all test classes in the JVM share one server, one port
		// and one settings file.
		if (server != null) {
			return;
		}
		server = new MongoServer(new MemoryBackend());
		// This is the port the server actually bound to, which the settings copy must carry.
		int port = server.bind().getPort();
		String xml = new String(Files.readAllBytes(Paths.get("src/test/resources/test-config.xml")), StandardCharsets.UTF_8);
		Path copy = Paths.get(SETTINGS);
		Files.write(copy, xml.replace("PORT", String.valueOf(port)).getBytes(StandardCharsets.UTF_8));
		// This must follow the write, or ConfigUtil would read a file that lacks the port.
		ConfigUtil.setPath(SETTINGS);
	}
}

/*
 * Runs gemongo end to end against the configured server, using one DB handle for every call. It
 * empties users, inserts three User objects through the "user" mapping, and reads them back as
 * objects, as documents built from JSON strings, and as a count. It then stores a small text file
 * in GridFS and fetches it back under a new name.
 */
package com.valreno.gemongo.example;

import com.valreno.gemongo.database.GridFSOperator;
import com.valreno.gemongo.database.MongoDBConnection;
import com.valreno.gemongo.database.MongoQuery;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Date;

/**
 * Example - uses gemongo against the server that config/MongoDB-Config.xml names. Run it from the
 * project root.
 * 
 */
public class Example {

	public static void main(String[] args) throws Exception {
		DB db = MongoDBConnection.getInstance().getDBConnection();
		DBCollection users = db.getCollection("users");
		// An empty query matches every document, so each run starts from exactly the three users
		// inserted next.
		users.remove(new BasicDBObject());
		MongoQuery query = new MongoQuery();
		boolean inserted = query.insertObjList(users, Arrays.asList(new User("Ann", 31), new User("Bob", 25), new User("Cid", 42)), "user");
		System.out.println("inserted: " + inserted);

		DBObject cond = new BasicDBObject();
		query.addGreatThan(cond, "user_age", 30);
		System.out.println("objects older than 30: " + query.getPojoResultList(users, cond, "user"));
		// The arguments after the collection name are query, projection, sort, skip and limit, so
		// sorting user_age descending with limit 2 keeps Cid (42) and Ann (31).
		System.out.println("documents, oldest first, at most 2: "
				+ query.findByJsonString("users", "{}", "{user_name: 1, user_age: 1, _id: 0}", "{user_age: -1}", "", "2"));
		System.out.println("count younger than 40: " + query.getCount("users", "{user_age: {$lt: 40}}"));
		System.out.println("first created: " + new Date(query.getCreateTimeFromObjId(users, new BasicDBObject())));

		File file = new File("example/target/hello.txt");
		// Files.write creates no folders, so example/target must already exist under the working
		// directory.
		Files.write(file.toPath(), "Hello from GridFS".getBytes(StandardCharsets.UTF_8));
		GridFSOperator gridFS = new GridFSOperator();
		System.out.println("file saved: " + gridFS.saveFile(db, file, "files"));
		File dir = gridFS.findFile(db, "hello.txt", "hello-copy.txt", "files", "example/target/fetched");
		System.out.println("file fetched: " + new String(Files.readAllBytes(new File(dir, "hello-copy.txt").toPath()), StandardCharsets.UTF_8));
	}
}

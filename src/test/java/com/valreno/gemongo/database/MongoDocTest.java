/*
 * Checks MongoDoc's two-way mapping under the "person" mapping. Objects become documents holding
 * only the mapped keys, p_name and p_age, and documents become Person objects with the mapped
 * fields set. Reading from a live collection shows that a cursor is mapped in its own order.
 */
package com.valreno.gemongo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.valreno.gemongo.Person;
import com.valreno.gemongo.TestServer;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashSet;
import java.util.List;

import org.junit.BeforeClass;
import org.junit.Test;

public class MongoDocTest {

	@BeforeClass
	public static void setUp() throws Exception {
		TestServer.start();
	}

	@Test
	public void objectsGiveMappedKeysOnly() {
		MongoDoc mongoDoc = new MongoDoc();
		HashSet<String> keys = new HashSet<String>(Arrays.asList("p_name", "p_age"));
		// note has no mapping, so it is dropped and the document holds exactly the two mapped
		// keys.
		DBObject doc = mongoDoc.getDocByObj(new Person("Ann", 31, "unmapped"), "person");
		assertEquals(new BasicDBObject("p_name", "Ann").append("p_age", 31), doc);
		List<DBObject> docs = mongoDoc.getDocsByObjList(Arrays.asList(new Person("Ann", 31, "x"), new Person("Bob", 25, "y")), "person");
		assertEquals(2, docs.size());
		assertEquals(keys, docs.get(1).keySet());
		assertEquals("Bob", docs.get(1).get("p_name"));
		// An empty list gives null, not an empty list of documents.
		assertNull(mongoDoc.getDocsByObjList(new ArrayList<Person>(), "person"));
	}

	@Test
	public void documentsFillTheMappedClass() {
		MongoDoc mongoDoc = new MongoDoc();
		// The unmapped key "extra" is ignored when filling the Person.
		DBObject doc = new BasicDBObject("p_name", "Bob").append("p_age", 25).append("extra", 1);
		Person person = (Person) mongoDoc.getObjByDoc(doc, "person");
		assertEquals("Bob", person.getName());
		assertEquals(25, person.getAge());
		assertNull(person.getNote());
		assertNull(mongoDoc.getObjByDoc(null, "person"));

		// No other test writes to the documents collection, so find() sees exactly these two.
		DBCollection collection = MongoDBConnection.getInstance().getDBConnection().getCollection("documents");
		collection.insert(doc);
		collection.insert(new BasicDBObject("p_name", "Cid").append("p_age", 40));
		// Sorting p_age ascending puts Bob (25) before Cid (40), which the indexes below rely on.
		List<Object> people = mongoDoc.getObjListByDocs(collection.find().sort(new BasicDBObject("p_age", 1)), "person");
		assertEquals(2, people.size());
		assertEquals("Bob", ((Person) people.get(0)).getName());
		assertEquals(40, ((Person) people.get(1)).getAge());
	}
}

/*
 * Checks MongoQuery's condition builders, array slices, JSON-string finds, counts, inserts and
 * ObjectId time reads. These run against four people documents that are inserted once before all
 * tests. Ann, Bob, Cid and Dan have ages 20, 30, 40 and 50, and tags [a, b], [a], none and [a, b,
 * c]; the expected results are traced from these. Tests that insert data use their own
 * collections, so the four stay fixed.
 */
package com.valreno.gemongo.database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.valreno.gemongo.Person;
import com.valreno.gemongo.TestServer;
import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCollection;
import com.mongodb.DBObject;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Map;

import org.bson.types.ObjectId;
import org.junit.BeforeClass;
import org.junit.Test;

public class MongoQueryTest {

	private static DBCollection people;
	private final MongoQuery mongoQuery = new MongoQuery();

	@BeforeClass
	public static void setUp() throws Exception {
		TestServer.start();
		people = MongoDBConnection.getInstance().getDBConnection().getCollection("people");
		people.insert(person("Ann", 20).append("tags", Arrays.asList("a", "b")));
		people.insert(person("Bob", 30).append("tags", Arrays.asList("a")));
		people.insert(person("Cid", 40));
		people.insert(person("Dan", 50).append("tags", Arrays.asList("a", "b", "c")));
	}

	private static BasicDBObject person(String name, int age) {
		return new BasicDBObject("p_name", name).append("p_age", age);
	}

	/**
	 * Maps matches through the "person" mapping and keeps only the names. With no sort given, the
	 * expected lists follow insertion order.
	 */
	private List<String> names(DBObject query) {
		List<String> names = new ArrayList<String>();
		for (Object person : mongoQuery.getPojoResultList(people, query, "person")) {
			names.add(((Person) person).getName());
		}
		return names;
	}

	@Test
	public void comparisonsSelectObjects() {
		DBObject query = new BasicDBObject();
		mongoQuery.addGreatThan(query, "p_age", 20);
		mongoQuery.addLessThan(query, "p_age", 50);
		// Conditions on the same key make a range; the same operator again replaces its value.
		assertEquals(Arrays.asList("Bob", "Cid"), names(query));
		// Now $gt 30 and $lt 50 leave only Cid's 40.
		mongoQuery.addGreatThan(query, "p_age", 30);
		assertEquals(Arrays.asList("Cid"), names(query));
		query = new BasicDBObject();
		// The bounds are inclusive, so ages 30 and 40 both match.
		mongoQuery.addGreatThanEqual(query, "p_age", 30);
		mongoQuery.addLessThanEqual(query, "p_age", 40);
		assertEquals(Arrays.asList("Bob", "Cid"), names(query));
		query = new BasicDBObject();
		mongoQuery.addNotEqual(query, "p_name", "Bob");
		assertEquals(Arrays.asList("Ann", "Cid", "Dan"), names(query));
	}

	@Test
	public void setsArraysAndPatternsSelectObjects() {
		DBObject query = new BasicDBObject();
		mongoQuery.addIn(query, "p_name", Arrays.<Object>asList("Ann", "Cid"));
		assertEquals(Arrays.asList("Ann", "Cid"), names(query));
		query = new BasicDBObject();
		mongoQuery.addNotIn(query, "p_name", Arrays.<Object>asList("Ann", "Cid"));
		assertEquals(Arrays.asList("Bob", "Dan"), names(query));
		query = new BasicDBObject();
		BasicDBList or = new BasicDBList();
		or.add(new BasicDBObject("p_name", "Ann"));
		or.add(new BasicDBObject("p_age", 50));
		// Either branch may match: Ann by name, Dan by age 50.
		mongoQuery.addOr(query, or);
		assertEquals(Arrays.asList("Ann", "Dan"), names(query));
		query = new BasicDBObject();
		// $all ignores order and needs both values, so Bob, who has only a, is left out.
		mongoQuery.addAll(query, "tags", Arrays.<Object>asList("b", "a"));
		assertEquals(Arrays.asList("Ann", "Dan"), names(query));
		query = new BasicDBObject();
		// Only Bob's array has exactly one element; Cid, with no tags, does not match.
		mongoQuery.addArraySize(query, "tags", 1);
		assertEquals(Arrays.asList("Bob"), names(query));
		query = new BasicDBObject();
		// Only Cid has no tags key.
		mongoQuery.addExists(query, "tags", false);
		assertEquals(Arrays.asList("Cid"), names(query));
		query = new BasicDBObject();
		mongoQuery.addRegExp(query, "p_name", "^[BC]");
		assertEquals(Arrays.asList("Bob", "Cid"), names(query));
	}

	@Test
	public void slicesProjectArrays() {
		DBObject fields = new BasicDBObject();
		mongoQuery.addArraySlice(fields, "tags", 2);
		assertEquals(Arrays.asList("a", "b"), people.findOne(person("Dan", 50), fields).get("tags"));
		mongoQuery.addArraySlice(fields, "tags", 1, 2);
		// The second slice replaces the first on the same key: skip 1, take 2 on [a, b, c] gives
		// [b, c].
		assertEquals(Arrays.asList("b", "c"), people.findOne(person("Dan", 50), fields).get("tags"));
	}

	@Test
	public void findsAndCountsByJson() {
		// Ages descending are 50, 40, 30, 20. Skip 1 and limit 2 give Cid then Bob, and the
		// projection leaves p_name as the only key.
		List<Map<String, Object>> docs = mongoQuery.findByJsonString("people", "{p_age: {$gt: 10}}", "{p_name: 1, _id: 0}", "{p_age: -1}", "1", "2");
		assertEquals(2, docs.size());
		assertEquals("Cid", docs.get(0).get("p_name"));
		assertEquals("Bob", docs.get(1).get("p_name"));
		assertEquals(1, docs.get(0).size());
		// A null skip and an empty limit apply no paging, so all four documents come back.
		assertEquals(4, mongoQuery.findByJsonString("people", "{}", "{}", "{}", null, "").size());
		// Ages 30, 40 and 50 are above 25.
		assertEquals(3, mongoQuery.getCount("people", "{p_age: {$gt: 25}}"));
		assertEquals(1, mongoQuery.getCount(people, person("Ann", 20)));
	}

	@Test
	public void insertsObjectsOfAClassWithAnUnmappedField() {
		DBCollection inserted = MongoDBConnection.getInstance().getDBConnection().getCollection("inserted");
		assertTrue(mongoQuery.insertObjList(inserted, Arrays.asList(new Person("Eve", 60, "unmapped"), new Person("Fay", 70, null)), "person"));
		// An empty list still reports true and inserts nothing, so the count stays at 2.
		assertTrue(mongoQuery.insertObjList(inserted, new ArrayList<Person>(), "person"));
		assertEquals(2, inserted.count());
		DBObject eve = inserted.findOne(new BasicDBObject("p_name", "Eve"));
		// The driver adds _id on insert, and the unmapped note is never stored.
		assertEquals(new HashSet<String>(Arrays.asList("_id", "p_name", "p_age")), eve.keySet());
		assertEquals(60, eve.get("p_age"));
	}

	@Test
	public void readsCreationTimeFromTheFirstObjectId() {
		DBCollection times = MongoDBConnection.getInstance().getDBConnection().getCollection("times");
		// An ObjectId keeps only whole seconds, so a millisecond value ending in 000 comes back
		// unchanged.
		times.insert(new BasicDBObject("_id", new ObjectId(new Date(1593835520000L))).append("k", 1));
		times.insert(new BasicDBObject("_id", "not-a-hex-id").append("k", 2));
		times.insert(new BasicDBObject("_id", 42).append("k", 4));
		assertEquals(1593835520000L, mongoQuery.getCreateTimeFromObjId(times, new BasicDBObject("k", 1)));
		// A string _id, no match, and an integer _id each give -1.
		assertEquals(-1, mongoQuery.getCreateTimeFromObjId(times, new BasicDBObject("k", 2)));
		assertEquals(-1, mongoQuery.getCreateTimeFromObjId(times, new BasicDBObject("k", 3)));
		assertEquals(-1, mongoQuery.getCreateTimeFromObjId(times, new BasicDBObject("k", 4)));
	}
}

package com.valreno.gemongo.database;

import com.mongodb.BasicDBList;
import com.mongodb.BasicDBObject;
import com.mongodb.DB;
import com.mongodb.DBCollection;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;
import com.mongodb.MongoException;
import com.mongodb.WriteResult;
import com.mongodb.util.JSON;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.regex.Pattern;

/*
 * 查询操作类
 */
public class MongoQuery {
	/**
	 * 查询大于
	 * 
	 * @param query
	 * @param key
	 * @param value
	 */
	public void addGreatThan(DBObject query, String key, Object value) {
		addQueryCondition(query, "$gt", key, value);
	}

	/**
	 * 查询大于等于
	 * 
	 * @param query
	 * @param key
	 * @param value
	 */
	public void addGreatThanEqual(DBObject query, String key, Object value) {
		addQueryCondition(query, "$gte", key, value);
	}

	/**
	 * 查询小于
	 * 
	 * @param query
	 * @param key
	 * @param value
	 */
	public void addLessThan(DBObject query, String key, Object value) {
		addQueryCondition(query, "$lt", key, value);
	}

	/**
	 * 查询小于等于
	 * 
	 * @param query
	 * @param key
	 * @param value
	 */
	public void addLessThanEqual(DBObject query, String key, Object value) {
		addQueryCondition(query, "$lte", key, value);
	}

	/**
	 * 查询不等于
	 * 
	 * @param query
	 * @param key
	 * @param value
	 */
	public void addNotEqual(DBObject query, String key, Object value) {
		addQueryCondition(query, "$ne", key, value);
	}

	/**
	 * 查询包含
	 * 
	 * @param query
	 * @param key
	 * @param values
	 */
	public void addIn(DBObject query, String key, List<Object> values) {
		// A null values list throws NullPointerException from addAll.
		BasicDBList inList = new BasicDBList();
		inList.addAll(values);
		addQueryCondition(query, "$in", key, inList);
	}

	/**
	 * 查询不包含
	 * 
	 * @param query
	 * @param key
	 * @param values
	 */
	public void addNotIn(DBObject query, String key, List<Object> values) {
		BasicDBList inList = new BasicDBList();
		inList.addAll(values);
		addQueryCondition(query, "$nin", key, inList);
	}

	/**
	 * 联合查询 or
	 * 
	 * @param query
	 * @param values
	 */
	public void addOr(DBObject query, BasicDBList values) {
		// A second call replaces the earlier $or list.
		query.put("$or", values);
	}

	/**
	 * 查询包含所有元素 针对数组或子数组
	 * 
	 * @param query
	 * @param key
	 * @param values
	 */
	public void addAll(DBObject query, String key, List<Object> values) {
		BasicDBList inList = new BasicDBList();
		inList.addAll(values);
		addQueryCondition(query, "$all", key, inList);
	}

	/**
	 * 查询包含特定数量元素 针对数组或子数组
	 * 
	 * @param query
	 * @param key
	 * @param value
	 */
	public void addArraySize(DBObject query, String key, Object value) {
		addQueryCondition(query, "$size", key, value);
	}

	/**
	 * 查询包含特定范围元素 针对数组或子数组
	 * 
	 * @param query
	 * @param key
	 * @param limit
	 */
	public void addArraySlice(DBObject query, String key, int limit) {
		addQueryCondition(query, "$slice", key, limit);
	}

	public void addArraySlice(DBObject query, String key, int skip, int limit) {
		BasicDBList inList = new BasicDBList();
		// The order must be skip first, then limit, as in [skip, limit].
		inList.add(skip);
		inList.add(limit);
		addQueryCondition(query, "$slice", key, inList);
	}

	/**
	 * 查询字段是否存在
	 * 
	 * @param query
	 * @param key
	 * @param bExists
	 */
	public void addExists(DBObject query, String key, boolean bExists) {
		addQueryCondition(query, "$exists", key, bExists);
	}

	/**
	 * 正则表达式查询
	 * 
	 * @param query
	 * @param key
	 * @param exp
	 */
	public void addRegExp(DBObject query, String key, String exp) {
		// An invalid expression throws PatternSyntaxException before the query is changed. Any
		// earlier condition on key is replaced.
		Pattern pattern = Pattern.compile(exp);
		query.put(key, pattern);
	}

	/**
	 * 加入查询条件
	 * 
	 * @param query
	 * @param op
	 * @param key
	 * @param value
	 */
	private void addQueryCondition(DBObject query, String op, String key,
			Object value) {
		// Conditions on the same key are joined, and the same operator again replaces its value.
		// For example, addGreatThan(q,"age",5) then addLessThan(q,"age",9) gives {age:{$gt:5,$lt:9}}.
		Object old = query.get(key);
		DBObject obj = old instanceof DBObject ? (DBObject) old : new BasicDBObject();
		obj.put(op, value);
		query.put(key, obj);
	}

	/**
	 * 根据查询条件返回结果数组
	 * 
	 * @param collection
	 * @param query
	 * @param mapName
	 * @return
	 */
	public List<Object> getPojoResultList(DBCollection collection, DBObject query,
			String mapName) {
		DBCursor cursor = collection.find(query);
		return new MongoDoc().getObjListByDocs(cursor, mapName);
	}
	
	/**
	 * 根据json语句获取结果集
	 * @param cName
	 * @param find
	 * @param fields
	 * @param sort
	 * @param skip
	 * @param limit
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public List<Map<String,Object>> findByJsonString(String cName, 
			String find, String fields, String sort,String skip, String limit){
		
		List<Map<String, Object>> resList = new ArrayList<Map<String, Object>>();
		DB db = MongoDBConnection.getInstance().getDBConnection();
		DBCollection collection = db.getCollection(cName);
		// Each JSON string must describe an object, or the cast fails. For example, "[1]" parses
		// to a list.
		DBObject cond = (DBObject) JSON.parse(find);
		DBObject field = (DBObject) JSON.parse(fields);
		DBObject sorts = (DBObject) JSON.parse(sort);
		// The server applies the sort before skip and limit, whatever order they are set in.
		DBCursor cursor = collection.find(cond, field).sort(sorts);
		if(skip != null && !skip.equals("")){
			// A null or empty string means no skip. Non-numeric text throws NumberFormatException.
			cursor.skip(Integer.valueOf(skip));
		}
		if(limit != null && !limit.equals("")){
			cursor.limit(Integer.valueOf(limit));
		}
		try {
			while (cursor.hasNext()) {
				DBObject doc = cursor.next();
				// Every result is copied into memory as a Map.
				resList.add(doc.toMap());
			}
		} finally {
			cursor.close();
		}
		return resList;
	}
	
	/**
	 * 根据条件获得结果数量
	 * @param cName
	 * @param find
	 * @return
	 */
	public int getCount(String cName, String find){
		
		DBObject cond = (DBObject) JSON.parse(find);
		DBCollection collection = MongoDBConnection.getInstance().getDBConnection().getCollection(cName);
		return getCount(collection, cond);
	}
	
	/**
	 * 
	 * @param collection
	 * @param query
	 * @return
	 */
	public int getCount(DBCollection collection, DBObject query){
		DBCursor cursor = collection.find(query);
		// count() counts every matching document and ignores any skip or limit.
		return cursor.count();
	}
	
	
	public boolean insertObjList(DBCollection collection, List<? extends Object> list, String mapName){
		// An empty list has nothing to insert.
		if (list.isEmpty())
			return true;
		MongoDoc mongoDoc = new MongoDoc();
		List<DBObject> docs = mongoDoc.getDocsByObjList(list, mapName);
		WriteResult result = collection.insert(docs);
		// Success is taken from the server's getLastError reply.
		return result.getLastError().ok();
	}
	
	/**
	 * 从查询语句的第一条记录的ObjecId中获取创建时间（毫秒）
	 * 
	 * @param collection
	 * @param query
	 * @return
	 */
	public long getCreateTimeFromObjId(DBCollection collection,
			BasicDBObject query) {
		DBCursor cursor = collection.find(query);
		try {
			if (cursor.hasNext()) {
				DBObject doc = cursor.next();
				// Only the first document the cursor returns is used.
				String id = doc.get("_id").toString();
				String subTime = id.substring(0, 8);
				// The first 8 hex digits of an ObjectId are its creation time in seconds. For
				// example, "5f000000" is 1593835520 s, which gives 1593835520000 ms.
				long createTime = Long.valueOf(subTime, 16) * 1000;
				return createTime;
			} else {
				// -1 means either no match or an _id that could not be parsed.
				return -1;
			}
		} catch (NumberFormatException | StringIndexOutOfBoundsException ne) { // 字符串转换为数字异常，或_id不足8位
			System.out.println("解析ObjectId时 发生数字格式转换错误");
			return -1;
		} catch (MongoException me) {
			me.printStackTrace();
			return -1;
		} finally {
			// The cursor is closed on every return path.
			cursor.close();
		}
	}
	
}

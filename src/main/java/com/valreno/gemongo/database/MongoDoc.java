/*
 * Converts between Java objects and MongoDB documents by reflection, driven by a named property
 * mapping and a class name that ConfigUtil supplies for each mapName. Object-to-document methods
 * read each declared field through a public "get" + capitalized-name method; document-to-object
 * methods create the configured class and call matching "set" methods. The list methods look up
 * the getters or setters once per class and reuse them for every element. Problems are reported
 * through SystemLog, and most of them make the method return null.
 */
package com.valreno.gemongo.database;

import com.valreno.gemongo.util.ConfigUtil;
import com.valreno.gemongo.util.SystemLog;
import com.mongodb.BasicDBObject;
import com.mongodb.DBCursor;
import com.mongodb.DBObject;

import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 数据库和对象映射类
 * 
 */
public class MongoDoc {

	/**
	 * 从po中获取Doc
	 * 
	 * @param obj
	 * @param mapName
	 * @return
	 */
	public DBObject getDocByObj(Object obj, String mapName) {
		DBObject dbObject = new BasicDBObject();
		// Looked up by field name, this mapping gives the document key; a field with no entry is
		// still read through its getter but left out of the document.
		Map<String, String> mapField = ConfigUtil.getInstance().getPropertyMapping(mapName, true);
		// Only non-static fields declared in this class are read, not inherited ones. Every such
		// field needs a public no-arg getter, or the whole result is null.
		Field[] fields = obj.getClass().getDeclaredFields();
		for (Field field : fields) {
			// Static fields, such as serialVersionUID, are not object properties.
			if (Modifier.isStatic(field.getModifiers()))
				continue;
			field.setAccessible(true);
			String fieldName = field.getName();
			StringBuffer sbMethodName = new StringBuffer("get");// 方法名称
			// For example, field "age" gives the getter name "getAge".
			sbMethodName.append(fieldName.substring(0, 1).toUpperCase());
			sbMethodName.append(fieldName.substring(1));
			Object value;
			try {
				// 调用get方法获取属性值
				Method method = obj.getClass().getMethod(sbMethodName.toString());
				value = method.invoke(obj);
			} catch (Exception e) {
				SystemLog.getInstance().showMsg("无法调用get方法获取属性值：" + fieldName);
				return null;
			}
			if (mapField.get(fieldName) != null) {
				dbObject.put(mapField.get(fieldName), value);
			}
		}
		return dbObject;
	}

	/**
	 * 从Doc中获得po对象
	 * 
	 * @param doc
	 * @return
	 */
	public Object getObjByDoc(DBObject doc, String mapName) {
		if (doc == null)
			return null;
		String cName = ConfigUtil.getInstance().getMapClass(mapName);
		try {
			Object obj = Class.forName(cName).newInstance();
			// With false, the mapping runs the other way: keys are document keys and values are
			// field names.
			Map<String, String> map = ConfigUtil.getInstance().getPropertyMapping(mapName, false);
			// Document keys with no mapping entry, such as _id when it has none, are skipped.
			for (String key : doc.keySet()) {
				String fieldName = map.get(key);
				if (fieldName == null)
					continue;
				StringBuffer sbMethodName = new StringBuffer("set");// 方法名称
				sbMethodName.append(fieldName.substring(0, 1).toUpperCase());
				sbMethodName.append(fieldName.substring(1));
				try {
					Field field = obj.getClass().getDeclaredField(fieldName);
					field.setAccessible(true);
					// The setter must take exactly the declared field type, and the document value
					// is passed unconverted, so a type mismatch throws here.
					Method method = obj.getClass().getMethod(sbMethodName.toString(), field.getType());
					method.invoke(obj, doc.get(key));
				} catch (Exception e) {
					e.printStackTrace();
					SystemLog.getInstance().showMsg("无法调用set方法设置属性值：" + fieldName);
					// One failed property discards the whole object.
					return null;
				}
			}
			return obj;
		} catch (InstantiationException e) {
			SystemLog.getInstance().showMsg("无法实例化：" + cName);
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			SystemLog.getInstance().showMsg("非法访问：" + cName);
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			SystemLog.getInstance().showMsg("无效的类名，请检查配置文件：" + cName);
			e.printStackTrace();
		}
		// Reached only after one of the caught exceptions above.
		return null;
	}

	
	
	/**
	 * 根据Docs获得poList
	 * 
	 * @param cursor
	 * @return
	 */
	public List<Object> getObjListByDocs(DBCursor cursor, String mapName) {
		long startTime = System.currentTimeMillis();
		if (cursor == null) {
			return null;
		}
		String cName = ConfigUtil.getInstance().getMapClass(mapName);
		List<Object> list = new ArrayList<Object>();
		Map<String, String> map = ConfigUtil.getInstance().getPropertyMapping(mapName, false);

		Class<?> cls = null;
		try {
			cls = Class.forName(cName);
		} catch (ClassNotFoundException e1) {
			
			SystemLog.getInstance().showMsg("无效的类名，请检查配置文件：" + cName);
			return null;
		}
		
		// Setters are resolved once here and reused for every document; a field without a matching
		// setter, static ones included, is logged and left out of the map.
		Field[] fields = cls.getDeclaredFields();
		
		Map<String, Method> methods = new HashMap<String, Method>();
		for (Field field : fields) {
			
			field.setAccessible(true);
			StringBuffer sbMethodName = new StringBuffer("set");
			sbMethodName.append(field.getName().substring(0, 1).toUpperCase());
			sbMethodName.append(field.getName().substring(1));
			try {
				methods.put(field.getName(), cls.getMethod(sbMethodName.toString(), field.getType()));
			} catch (Exception e) {
				SystemLog.getInstance().showMsg("无法取得方法：" + sbMethodName.toString());
			}
			
		}
		try {
			while (cursor.hasNext()) {
				DBObject doc = cursor.next();
				Object obj = Class.forName(cName).newInstance();
				for (String key : doc.keySet()) {
					String fieldName = map.get(key);
					if (fieldName == null)
						continue;
					try {
						// A mapped field with no cached setter gives null here, and the resulting
						// NullPointerException is caught below.
						methods.get(fieldName).invoke(obj, doc.get(key));
					} catch (Exception e) {
						e.printStackTrace();
						SystemLog.getInstance().showMsg("无法调用set方法设置属性值：" + fieldName);
						// The finally block still closes the cursor and prints the elapsed time on
						// this early return.
						return null;
					}
				}
				list.add(obj);
			}
			return list;
		} catch (InstantiationException e) {
			SystemLog.getInstance().showMsg("无法实例化：" + cName);
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			SystemLog.getInstance().showMsg("非法访问：" + cName);
			e.printStackTrace();
		} catch (ClassNotFoundException e) {
			SystemLog.getInstance().showMsg("无效的类名，请检查配置文件：" + cName);
			e.printStackTrace();
		} finally {
			// Runs on every exit from the read loop; the early return for an unknown class happens
			// before this try, so that path does not close the cursor.
			cursor.close();
			System.out.println(System.currentTimeMillis() - startTime + "毫秒");
		}
		return null;
	}

	/**
	 * 根据poList获得docList
	 * 
	 * @param list
	 * @param mapName
	 * @return
	 */
	public List<DBObject> getDocsByObjList(List<? extends Object> list, String mapName) {
		// Returns null, not an empty list, for null or empty input.
		if(list == null || list.size() < 1){
			return null;
		}
		List<DBObject> res = new ArrayList<DBObject>();
		Map<String, String> map = ConfigUtil.getInstance().getPropertyMapping(mapName, true);
		// Getters are taken from the first element's class, so every element is expected to be of
		// that same class.
		Class<? extends Object> clazz = list.get(0).getClass();
		Field[] fields = clazz.getDeclaredFields();
		
		Map<String, Method> methods = new HashMap<String, Method>();
		for (Field field : fields) {
			
			field.setAccessible(true);
			StringBuffer sbMethodName = new StringBuffer("get");
			sbMethodName.append(field.getName().substring(0, 1).toUpperCase());
			sbMethodName.append(field.getName().substring(1));
			try {
				methods.put(field.getName(), clazz.getMethod(sbMethodName.toString()));
			} catch (Exception e) {
				SystemLog.getInstance().showMsg("无法取得方法：" + sbMethodName.toString());
			}
			
		}
		
		for(int i=0; i<list.size(); i++){
			DBObject doc = new BasicDBObject();
			// Static fields are not filtered here; a field whose getter is missing or fails is
			// logged and omitted from that document instead of aborting, unlike getDocByObj.
			for (Field field : fields) {
				Object value;
				try {
					// An element of another class makes invoke throw, which is caught, so that
					// field is dropped for that element.
					value = methods.get(field.getName()).invoke(list.get(i));
					if (map.get(field.getName()) != null) {
						doc.put(map.get(field.getName()), value);
					}
				} catch (Exception e) {
					SystemLog.getInstance().showMsg("无法调用get方法获取属性值：" + field.getName());
				}
			}
			res.add(doc);
		}
		
		return res;
	}
	
}

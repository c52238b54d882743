/*
 * Reads and updates values in an XML configuration file with dom4j, sharing one parsed Document
 * through a static field across all callers. Each public accessor first calls read(), which parses
 * the file at the static path only while the cached Document is null. setValue changes the cached
 * Document and then writes all of it back to that same path, and setPath drops the cache so that
 * the next access parses the new file.
 */
package com.valreno.gemongo.util;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.dom4j.Document;
import org.dom4j.DocumentException;
import org.dom4j.Element;
import org.dom4j.Node;
import org.dom4j.io.OutputFormat;
import org.dom4j.io.SAXReader;
import org.dom4j.io.XMLWriter;
import org.xml.sax.SAXException;

/**
 * ConfigUtil - MongoDB配置文件设置与读取
 * 
 */
public class ConfigUtil {

	private static Document xmlDoc = null;
	private static ConfigUtil configUtil;
	private static String path = "config/MongoDB-Config.xml";
	
	public static String getPath() {
		return path;
	}

	public static void setPath(String path) {
		ConfigUtil.path = path;
		// Clearing the cache makes read() parse the new file on the next access instead of reusing
		// the old document.
		xmlDoc = null;
	}
	
	private ConfigUtil() {

	}
	
	private ConfigUtil(String path) {
		ConfigUtil.path = path;
	}

	public static ConfigUtil getInstance() {
		if (configUtil == null) {
			configUtil = new ConfigUtil();
		}
		return configUtil;
	}

	/**
	 * The key is an XPath expression evaluated from the root element, and a node that is not found
	 * yields an empty string rather than null.
	 */
	public String getValue(String key) {
		read();
		Element root = xmlDoc.getRootElement();
		Node node = root.selectSingleNode(key);
		if (node != null) {
			return node.getText();
		} else {
			return "";
		}
	}

	/**
	 * The key must select an existing node, and the whole document is rewritten to the file after
	 * the text changes.
	 */
	public synchronized void setValue(String key, String val) {
		read();
		Element root = xmlDoc.getRootElement();
		Node node = root.selectSingleNode(key);
		node.setText(val);
		write();
	}

	/**
	 * The file is parsed only on the first call after start or setPath, and the document is cached.
	 * Later calls reuse it, so changes made to the file outside this class are not seen.
	 */
	private void read() {
		SAXReader reader;
		if (xmlDoc == null) {
			reader = new SAXReader();
			try {
				// 禁止解析外部实体
				reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
				reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
			} catch (SAXException e) {
				e.printStackTrace();
			}
			try {
				// If parsing fails, xmlDoc stays null, so the next call tries to parse again.
				xmlDoc = reader.read(path);
			} catch (DocumentException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * Only the first property-mapping whose name matches is used; a map element with obj "a" and
	 * mongo "b" gives a→b when o2d is true and b→a otherwise. No match gives an empty map, and a
	 * repeated key keeps the last entry.
	 */
	public Map<String, String> getPropertyMapping(String mapName, boolean o2d){
		read();
		Element root = xmlDoc.getRootElement();
		Map<String,String> map = new HashMap<String,String>();
		Node mappingsNode = root.selectSingleNode("property-mappings");
		List<Element> nodeList = mappingsNode.selectNodes("property-mapping");
		for (Element element : nodeList) {
		  if(element.attributeValue("name").equals(mapName)){
			  List<Element> propList = element.selectNodes("map");
			  for (Element prop : propList) {
				  if(o2d){
					  map.put(prop.attributeValue("obj"), prop.attributeValue("mongo"));
				  }else{
					  map.put(prop.attributeValue("mongo"), prop.attributeValue("obj"));
				  }
				}
			  break;
		  }
		}
		return map;
	}
	
	/**
	 * Returns the class attribute of the first property-mapping with that name, or null when none
	 * matches.
	 */
	public String getMapClass(String mapName){
		read();
		Element root = xmlDoc.getRootElement();
		Node mappingsNode = root.selectSingleNode("property-mappings");
		List<Element> nodeList = mappingsNode.selectNodes("property-mapping");
		for (Element element : nodeList) {
		  if(element.attributeValue("name").equals(mapName)){
			  return element.attributeValue("class");
		  }
		}
		return null;
	}
	
	private void write() {
		OutputFormat format;
		XMLWriter writer = null;
		try {
			format = OutputFormat.createPrettyPrint();
			format.setEncoding("UTF-8");
			writer = new XMLWriter(new FileOutputStream(path), format);
			writer.write(xmlDoc);
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			try {
				if (writer != null) writer.close();
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}
}

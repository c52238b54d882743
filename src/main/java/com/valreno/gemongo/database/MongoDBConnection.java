/*
 * Opens the database named in the settings through one shared client, created on first use from
 * the configured host and port.
 */
package com.valreno.gemongo.database;

import com.valreno.gemongo.util.ConfigUtil;
import com.valreno.gemongo.util.SystemLog;
import com.mongodb.DB;
import com.mongodb.MongoClient;

import java.net.UnknownHostException;

/**
 * MongoDBConnection - 按配置文件连接数据库
 * 
 */
public class MongoDBConnection {

	private static MongoDBConnection connection;
	private MongoClient client;

	public static synchronized MongoDBConnection getInstance() {
		if (connection == null) {
			connection = new MongoDBConnection();
		}
		return connection;
	}

	/**
	 * The database named by dbname in the settings, on one client made from their host and port.
	 * An unknown host is logged and gives null.
	 * 
	 * @return
	 */
	@SuppressWarnings("deprecation")
	public synchronized DB getDBConnection() {
		ConfigUtil config = ConfigUtil.getInstance();
		// Host and port are read only when the client is first built, while dbname is read on
		// every call. A later dbname change therefore switches databases, but a host or port
		// change does not. After an UnknownHostException the client stays null, so the next call
		// tries again.
		if (client == null) {
			try {
				client = new MongoClient(config.getValue("host"), Integer.parseInt(config.getValue("port")));
			} catch (UnknownHostException e) {
				SystemLog.getInstance().showMsg("无法连接数据库：" + config.getValue("host"));
				return null;
			}
		}
		return client.getDB(config.getValue("dbname"));
	}
}

import com.valreno.gemongo.util.ConfigUtil;

import de.bwaldvogel.mongo.MongoServer;
import de.bwaldvogel.mongo.backend.memory.MemoryBackend;

/**
 * MongoStandIn - a stand-in for a MongoDB server. It hands on to mongo-java-server's in-memory
 * backend, bound to localhost at the port that config/MongoDB-Config.xml names, and runs until
 * stopped. Start it from the project root.
 * 
 */
public class MongoStandIn {

	public static void main(String[] args) throws InterruptedException {
		int port = Integer.parseInt(ConfigUtil.getInstance().getValue("port"));
		// Keeps data only in memory, lost on exit; MongoDB stores it on disk.
		new MongoServer(new MemoryBackend()).bind("localhost", port);
		System.out.println("MongoDB stand-in listening on localhost:" + port);
		Thread.currentThread().join();
	}
}

// Stands in for the maker's model feed server, which Settings' "Check for update" reads: an HTTP
// server on 127.0.0.1 serving an RSS-like feed of camera models (<item>s in RSSParser's tags) from
// a file, at the file's name (the app's update_url is http://127.0.0.1:8765/models.xml). The file
// is read at each request; any other path is answered 404.
package stubs.devices;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class StandInFeed {
	/** The port of the app's update_url. */
	public static final int PORT = 8765;
	/** The feed kept beside this file. */
	public static final File FEED = new File("stubs/devices/stubs/devices/models.xml");

	private final File feed;
	private HttpServer server;

	public StandInFeed(File feed) {
		this.feed = feed;
	}

	public StandInFeed start(int port) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), port), 0);
		server.createContext("/", this::handle);
		server.start();
		return this;
	}

	public int port() {
		return server.getAddress().getPort();
	}

	public void close() {
		if (server != null) server.stop(0);
	}

	private void handle(HttpExchange ex) throws IOException {
		boolean found = ex.getRequestURI().getPath().equals("/" + feed.getName()) && feed.isFile();
		byte[] body = found ? Files.readAllBytes(feed.toPath()) : "Not found\n".getBytes();
		ex.getResponseHeaders().set("Content-Type", found ? "text/xml" : "text/plain");
		ex.sendResponseHeaders(found ? 200 : 404, body.length);
		ex.getResponseBody().write(body);
		ex.close();
	}

	/** Args: [port (8765)] [feed file (the one beside this)]. */
	public static void main(String[] args) throws IOException {
		StandInFeed feed = new StandInFeed(args.length > 1 ? new File(args[1]) : FEED).start(args.length > 0 ? Integer.parseInt(args[0]) : PORT);
		System.out.println("StandInFeed http://127.0.0.1:" + feed.port() + "/" + feed.feed.getName());
	}
}

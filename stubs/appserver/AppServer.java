// Stand-in for the maker's app server, its cross-promotion (ad) service, which can't be had here.
// A POST to /apps/frontlink.php or /apps/getonelink.php gets the JSON of the data file of the same
// name (frontlink.json, getonelink.json) in the folder that it is given; it listens on a free
// loopback port. The README's start command and the tests start it.
package appserver;

import com.sun.net.httpserver.HttpServer;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.file.Files;

public class AppServer {

	final HttpServer server;

	public AppServer(File data) throws IOException {
		server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
		for (String page : new String[] { "frontlink", "getonelink" }) {
			File json = new File(data, page + ".json");
			server.createContext("/apps/" + page + ".php", exchange -> {
				if (exchange.getRequestMethod().equals("POST")) {
					byte[] body = Files.readAllBytes(json.toPath());
					exchange.getResponseHeaders().set("Content-Type", "application/json");
					exchange.sendResponseHeaders(200, body.length);
					exchange.getResponseBody().write(body);
				} else {
					exchange.sendResponseHeaders(405, -1);
				}
				exchange.close();
			});
		}
		server.start();
	}

	/** The address of a page of this server, such as "frontlink.php". */
	public String url(String page) {
		InetSocketAddress address = server.getAddress();
		return "http://" + address.getHostString() + ":" + address.getPort() + "/apps/" + page;
	}

	public void stop() {
		server.stop(0);
	}
}

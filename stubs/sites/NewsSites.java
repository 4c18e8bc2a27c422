/*
 * 替身站点 (stand-in): www.163gz.com and www.gzdysx.com can't be reached here, so this small server
 * answers for both on a port of this machine. It takes the requests an HTTP proxy gets
 * ("GET http://www.163gz.com/gzzp8/zkxx/ HTTP/1.1") and serves stubs/sites/<Host><path> as text/html,
 * index.html for a path ending in "/"; anything else is 404. The JVM that runs the app points its
 * unchanged URLs here with -Dhttp.proxyHost=127.0.0.1 -Dhttp.proxyPort=<port>.
 * Start it from the repository root: java stubs/sites/NewsSites.java [port]   (8080 by default)
 */
package sites;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;

public class NewsSites {

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
		server.createContext("/", exchange -> {
			String path = exchange.getRequestURI().getPath();
			Path file = Paths.get("stubs", "sites", exchange.getRequestHeaders().getFirst("Host"),
					path.endsWith("/") ? path + "index.html" : path);
			byte[] body = Files.isRegularFile(file) ? Files.readAllBytes(file) : new byte[0];
			exchange.getResponseHeaders().set("Content-Type", "text/html; charset=utf-8");
			exchange.sendResponseHeaders(body.length > 0 ? 200 : 404, body.length > 0 ? body.length : -1);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		int port = args.length > 0 ? Integer.parseInt(args[0]) : 8080;
		start(port);
		System.out.println("stand-in sites on 127.0.0.1:" + port);
	}
}

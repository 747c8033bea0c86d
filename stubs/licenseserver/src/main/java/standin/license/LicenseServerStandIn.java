package standin.license;

import com.sun.net.httpserver.HttpServer;

import java.io.IOException;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in of the licence server: a tiny HTTP server on this machine that answers every request
 * with a refusal. Its port comes from the system property license.standin.port (0: any free port).
 */
public class LicenseServerStandIn {

	public static final String PORT_PROPERTY = "license.standin.port";

	public static HttpServer start(int port) throws IOException {
		HttpServer server = HttpServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), port), 0);
		server.createContext("/", exchange -> {
			exchange.getRequestBody().readAllBytes();
			byte[] body = "Licenza rifiutata: il server delle licenze non la concede".getBytes(StandardCharsets.UTF_8);
			exchange.getResponseHeaders().set("Content-Type", "text/plain; charset=UTF-8");
			exchange.sendResponseHeaders(403, body.length);
			try (OutputStream out = exchange.getResponseBody()) {
				out.write(body);
			}
		});
		server.start();
		return server;
	}

	public static void main(String[] args) throws IOException {
		HttpServer server = start(Integer.getInteger(PORT_PROPERTY, 8980));
		System.out.println("Server licenze stand-in su http://localhost:" + server.getAddress().getPort() + "/");
	}
}

package CyriVel;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;
import java.time.Instant;
import java.time.temporal.ChronoUnit;
import java.util.Set;
import java.util.UUID;
import java.util.concurrent.ConcurrentHashMap;

/*
 * Shared part of the sign-in stand-ins (SharePoint IDCRL, AWS STS, DataZone, EKS Pod Identity agent):
 * a plain HTTP server on 127.0.0.1 at a free port, url() being where the project is pointed, and
 * what the stand-in handed out (cookies, session tokens), so that another stand-in or a test can
 * check it. The AWS stand-ins issue random temporary credentials that expire in an hour.
 */
abstract class StubServer implements AutoCloseable
{
	final HttpServer server;
	final Set<String> issued = ConcurrentHashMap.newKeySet();

	StubServer(String path) throws IOException
	{
		server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
		server.createContext(path, exchange -> {
			try (exchange) {
				handle(exchange);
			}
		});
		server.start();
	}

	abstract void handle(HttpExchange exchange) throws IOException;

	String url()
	{
		return "http://127.0.0.1:" + server.getAddress().getPort();
	}

	@Override
	public void close()
	{
		server.stop(0);
	}

	/** New credentials: access key id, secret key, session token (remembered as issued), expiry. */
	String[] issueCredentials()
	{
		String sessionToken = UUID.randomUUID().toString();
		issued.add(sessionToken);
		return new String[] { "ASIA" + Long.toHexString(System.nanoTime()).toUpperCase(), UUID.randomUUID().toString(), sessionToken,
			Instant.now().plusSeconds(3600).truncatedTo(ChronoUnit.SECONDS).toString() };
	}

	static void reply(HttpExchange exchange, int status, String body) throws IOException
	{
		reply(exchange, status, body.getBytes(StandardCharsets.UTF_8));
	}

	static void reply(HttpExchange exchange, int status, byte[] bytes) throws IOException
	{
		exchange.sendResponseHeaders(status, bytes.length == 0 ? -1 : bytes.length);
		exchange.getResponseBody().write(bytes);
	}

	/** Decoded name=value pairs; a repeated name's values joined by commas. */
	static Map<String, String> form(String text)
	{
		Map<String, String> values = new HashMap<String, String>();
		for (String pair : text == null || text.isEmpty() ? new String[0] : text.split("&")) {
			String[] parts = (pair + "=").split("=", 2);
			values.merge(URLDecoder.decode(parts[0], StandardCharsets.UTF_8), URLDecoder.decode(parts[1].replaceAll("=$", ""), StandardCharsets.UTF_8),
				(a, b) -> a + "," + b);
		}
		return values;
	}
}

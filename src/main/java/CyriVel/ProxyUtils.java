package CyriVel;

import java.net.InetSocketAddress;
import java.net.ProxySelector;

/** Sends a connection's requests through its proxy: ProxyServer and ProxyPort (80 by default). */
final class ProxyUtils
{
	private ProxyUtils()
	{
	}

	static void configure(HttpRequest request, ConnectionProperties connection, DataRecord headers)
	{
		String server = connection == null ? null : connection.getProperty("ProxyServer");
		if (!StringUtils.isEmpty(server)) {
			request.setProxy(ProxySelector.of(new InetSocketAddress(server, StringUtils.parseInt(connection.getProperty("ProxyPort"), 80))));
		}
	}
}

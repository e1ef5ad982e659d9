package CyriVel;

import java.net.ProxySelector;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.Set;

/** An HTTP request made for a connection: its URL, method, headers and body, sent by HttpExecutor. */
public class HttpRequest
{
	private final ConnectionProperties connection;
	String url;
	String method = "GET";
	String body;
	final Map<String, String> headers = new LinkedHashMap<String, String>();
	private ProxySelector proxy;

	public HttpRequest(ConnectionProperties connection)
	{
		this.connection = connection;
	}

	public void setUrl(String url)
	{
		this.url = url;
	}

	public String getUrl()
	{
		return url;
	}

	public void setMethod(String method)
	{
		this.method = method.toUpperCase();
	}

	public void setHeader(String name, String value)
	{
		headers.put(name, value);
	}

	public void setContentType(String contentType)
	{
		setHeader("Content-Type", contentType);
	}

	public void setAccept(String accept)
	{
		setHeader("Accept", accept);
	}

	public void setBody(String body)
	{
		this.body = body;
	}

	/** The connection's Timeout in seconds; 0 waits as long as it takes. */
	public int getTimeout()
	{
		return StringUtils.parseInt(connection.getProperty("Timeout"), 0);
	}

	/** A request of the connection that carries the headers. */
	public HttpRequest(ConnectionProperties connection, DataRecord headers)
	{
		this(connection);
		setHeaders(headers, ProviderUtils.getRequestOptions(connection));
	}

	/** Sets the headers of the record, but for those that the options name (in any case). */
	public void setHeaders(DataRecord headers, Set<String> options)
	{
		for (Object name : headers.getValues().keySet()) {
			if (!options.contains(name.toString().toLowerCase()) && headers.get(name.toString()) != null) {
				setHeader(name.toString(), headers.get(name.toString()));
			}
		}
	}

	/** The proxy that the request goes through, or null for none. */
	public ProxySelector getProxy()
	{
		return proxy;
	}

	public void setProxy(ProxySelector proxy)
	{
		this.proxy = proxy;
	}

	ConnectionProperties getConnection()
	{
		return connection;
	}
}

package CyriVel;

import java.util.LinkedHashMap;
import java.util.Map;

/** An HTTP request made for a connection: its URL, method, headers and body, sent by HttpExecutor. */
public class HttpRequest
{
	private final ConnectionProperties connection;
	String url;
	String method = "GET";
	String body;
	final Map<String, String> headers = new LinkedHashMap<String, String>();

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
}

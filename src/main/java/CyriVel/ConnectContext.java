package CyriVel;

import java.util.LinkedHashMap;
import java.util.Map;

/**
 * What a connection's open and close handlers work on: the connection (attribute "connection"),
 * whose properties are the context's properties, the properties of the sign-in request, and the
 * results, which commit hands to the connection's output.
 */
public class ConnectContext
{
	private final ConnectionProperties connection;
	private final ConnectionProperties authProperties = new ConnectionProperties();
	private final Map<String, String> results = new LinkedHashMap<String, String>();

	public ConnectContext(ConnectionProperties connection)
	{
		this.connection = connection;
	}

	public Object getAttribute(String name)
	{
		return "connection".equals(name) ? connection : null;
	}

	public ConnectionProperties getProperties()
	{
		return connection;
	}

	public ConnectionProperties getAuthProperties()
	{
		return authProperties;
	}

	public Map<String, String> getResults()
	{
		return results;
	}

	public void commit()
	{
		connection.getOutput().putAll(results);
	}
}

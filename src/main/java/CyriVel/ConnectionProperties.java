package CyriVel;

import java.util.TreeMap;

/**
 * A connection's properties, by case-insensitive name.
 */
public class ConnectionProperties
{
	private final TreeMap<String, String> properties = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public String getProperty(String name)
	{
		return properties.get(name);
	}

	public void setProperty(String name, String value)
	{
		properties.put(name, value);
	}

	public TreeMap<String, String> getProperties()
	{
		return properties;
	}
}

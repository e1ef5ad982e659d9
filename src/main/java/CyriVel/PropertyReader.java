package CyriVel;

/** Reads a connection property as text: "" when it is not set. */
final class PropertyReader
{
	private PropertyReader()
	{
	}

	static String read(ConnectionProperties connection, String name)
	{
		String value = connection.getProperty(name);
		return value == null ? "" : value;
	}
}

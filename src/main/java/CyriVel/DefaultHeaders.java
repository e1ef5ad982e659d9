package CyriVel;

/** The headers that every SP-API request carries, names and values in the same order. */
final class DefaultHeaders
{
	static final String[] NAMES = { "Accept", "User-Agent" };
	static final String[] VALUES = { "application/json", "CyriVel/1.0 (Language=Java)" };

	private DefaultHeaders()
	{
	}
}

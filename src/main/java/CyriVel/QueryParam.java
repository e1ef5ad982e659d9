package CyriVel;

/**
 * A name and value of a request's path or query string.
 */
public class QueryParam
{
	final String name;
	final String value;

	public QueryParam(String name, String value)
	{
		this.name = name;
		this.value = value;
	}
}

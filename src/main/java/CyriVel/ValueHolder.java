package CyriVel;

/** One mutable string value, empty after clear. */
public class ValueHolder
{
	private String value = "";

	public void clear()
	{
		value = "";
	}

	public String getString()
	{
		return value;
	}
}

package CyriVel;

/** One name="value" attribute of a template tag. */
public class TagAttribute
{
	private final String name;
	private final String value;

	TagAttribute(String name, String value)
	{
		this.name = name;
		this.value = value;
	}

	public String getName()
	{
		return name;
	}

	public String getValue()
	{
		return value;
	}
}

package CyriVel;

/** One property read or write on a control: its name, index and, for a write, the value. */
public class ControlProperty
{
	private final String name;
	private final int index;
	private final String value;

	/** A null value makes this a read (getter). */
	public ControlProperty(String name, int index, String value)
	{
		this.name = name;
		this.index = index;
		this.value = value;
	}

	public boolean isNamed(String name)
	{
		return this.name.equalsIgnoreCase(name);
	}

	public boolean isGetter()
	{
		return value == null;
	}

	public String getString()
	{
		return value;
	}

	public boolean getBoolean()
	{
		return "true".equalsIgnoreCase(value);
	}

	public int getIndex()
	{
		return index;
	}
}

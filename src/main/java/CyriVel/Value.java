package CyriVel;

/** A constant's type and text. */
public class Value
{
	private final SqlType type;
	private final String text;

	public Value(SqlType type, String text)
	{
		this.type = type;
		this.text = text;
	}

	/** The type, or null for text written as it is. */
	public SqlType getType()
	{
		return type;
	}

	/** The text as a whole number, or the default when it is none. */
	public int toInt(int defaultValue)
	{
		try
		{
			return Integer.parseInt(text);
		}
		catch (NumberFormatException e)
		{
			return defaultValue;
		}
	}

	@Override
	public String toString()
	{
		return text;
	}
}

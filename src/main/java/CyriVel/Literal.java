package CyriVel;

/**
 * A constant. A Literal made from bare text is written as it
 * is: NULL, a parameter such as @p1, or a system variable such as @@version.
 */
public class Literal extends Expression
{
	private final Value value;

	public Literal(Value value)
	{
		this.value = value;
	}

	public Literal(SqlType type, String text)
	{
		this(new Value(type, text));
	}

	public Literal(String text)
	{
		this(new Value(null, text));
	}

	@Override
	public Value getValue()
	{
		return value;
	}

	@Override
	protected String toSql()
	{
		String text = value.toString();
		if (text == null)
		{
			return "NULL";
		}
		return value.getType() == SqlType.STRING ? "'" + text.replace("'", "''") + "'" : text;
	}
}

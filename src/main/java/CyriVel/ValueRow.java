package CyriVel;

import java.util.Arrays;
import java.util.stream.Collectors;

/** A parenthesized list of values: an IN list or a row of a VALUES table. */
public class ValueRow extends Expression
{
	private final Expression[] values;

	public ValueRow(Expression[] values)
	{
		this.values = values;
	}

	public Expression[] getValues()
	{
		return values;
	}

	@Override
	protected String toSql()
	{
		return Arrays.stream(values).map(String::valueOf).collect(Collectors.joining(", ", "(", ")"));
	}
}

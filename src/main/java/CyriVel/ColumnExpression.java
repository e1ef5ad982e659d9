package CyriVel;

/** A column; in an INSERT or UPDATE it carries the value it is set to. */
public class ColumnExpression extends Expression
{
	private final Expression assignedValue;

	public ColumnExpression(String name)
	{
		this(name, null);
	}

	public ColumnExpression(String name, Expression assignedValue)
	{
		this.name = name;
		this.assignedValue = assignedValue;
	}

	public Expression getAssignedValue()
	{
		return assignedValue;
	}

	@Override
	protected String toSql()
	{
		return quote(name);
	}
}

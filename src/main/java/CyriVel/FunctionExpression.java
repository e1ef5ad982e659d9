package CyriVel;

/**
 * A function call. The parser gives a system variable
 * @@name as a call without a name over the Literal @@name, written (@@name).
 */
public class FunctionExpression extends Expression
{
	private final ExprList<Expression> arguments;

	public FunctionExpression(String name, ExprList<Expression> arguments)
	{
		this(name, null, arguments);
	}

	public FunctionExpression(String name, String alias, ExprList<Expression> arguments)
	{
		this.name = name;
		this.alias = alias;
		this.arguments = arguments;
	}

	public ExprList<Expression> getArguments()
	{
		return arguments;
	}

	/** The first argument, or null for a call without arguments. */
	public Expression getArgument()
	{
		return arguments.isEmpty() ? null : arguments.get(0);
	}

	@Override
	protected String toSql()
	{
		return name + "(" + arguments + ")";
	}
}

package CyriVel;

/**
 * A node of the SQL expression tree that the parser gives, the rewriters change and the renderer
 * writes. toString renders it as SQL text, with its
 * alias.
 */
public abstract class Expression implements SelectItem
{
	protected String name;
	protected String alias;

	/** The column or function name, or null. */
	@Override
	public String getName()
	{
		return name;
	}

	public String getAlias()
	{
		return alias;
	}

	public boolean hasAlias()
	{
		return alias != null;
	}

	/** The value of a constant node, or null. */
	public Value getValue()
	{
		return null;
	}

	/** The node as SQL text, without its alias. */
	protected abstract String toSql();

	@Override
	public String toString()
	{
		return hasAlias() ? toSql() + " AS " + quote(alias) : toSql();
	}

	/** An identifier as SQL text: a plain word stays, anything else is quoted with backticks. */
	static String quote(String identifier)
	{
		return identifier.matches("[A-Za-z_][A-Za-z0-9_]*") ? identifier : "`" + identifier.replace("`", "``") + "`";
	}
}

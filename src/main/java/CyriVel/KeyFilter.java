package CyriVel;

/** A select item kept under a key, such as "*", optionally of one table. */
public abstract class KeyFilter implements SelectItem
{
	protected TableIdentifier table;
	protected String key;

	protected KeyFilter(String key)
	{
		this(null, key);
	}

	protected KeyFilter(TableIdentifier table, String key)
	{
		this.table = table;
		this.key = key;
	}

	@Override
	public String getName()
	{
		return key;
	}

	/** Takes over the other filter's table and key. */
	public void copyFrom(KeyFilter other)
	{
		table = other.table;
		key = other.key;
	}

	@Override
	public String toString()
	{
		return table == null ? key : Expression.quote(table.getName()) + "." + key;
	}
}

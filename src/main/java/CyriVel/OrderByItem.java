package CyriVel;

/** A column of an ORDER BY, ascending unless descending is set. */
public class OrderByItem
{
	private final String columnName;
	private final boolean descending;

	public OrderByItem(String columnName, boolean descending)
	{
		this.columnName = columnName;
		this.descending = descending;
	}

	public String getColumnName()
	{
		return columnName;
	}

	public boolean isDescending()
	{
		return descending;
	}

	@Override
	public String toString()
	{
		return Expression.quote(columnName) + (descending ? " DESC" : "");
	}
}

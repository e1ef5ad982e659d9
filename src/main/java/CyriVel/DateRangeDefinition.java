package CyriVel;

/**
 * The date range a table is queried by: the columns of its bounds, its longest interval in seconds
 * and the key columns whose value makes a range needless.
 */
public class DateRangeDefinition
{
	private final String fromColumn;
	private final String toColumn;
	private final long interval;
	private final String[] keyColumns;

	public DateRangeDefinition(String fromColumn, String toColumn, long interval)
	{
		this(fromColumn, toColumn, interval, null);
	}

	public DateRangeDefinition(String fromColumn, String toColumn, long interval, String[] keyColumns)
	{
		this.fromColumn = fromColumn;
		this.toColumn = toColumn;
		this.interval = interval;
		this.keyColumns = keyColumns;
	}

	public String getFromColumn()
	{
		return fromColumn;
	}

	public String getToColumn()
	{
		return toColumn;
	}

	public long getInterval()
	{
		return interval;
	}

	public String[] getKeyColumns()
	{
		return keyColumns;
	}
}

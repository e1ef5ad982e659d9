package CyriVel;

/** The most rows a query reads back; 0 reads none. */
public class RowLimit
{
	final int maxRows;

	public RowLimit(int maxRows)
	{
		this.maxRows = maxRows;
	}

	/** No limit. */
	public RowLimit()
	{
		this(-1);
	}

	/** The limit, or the default when there is none (a negative limit). */
	public int toInt(int defaultValue)
	{
		return maxRows < 0 ? defaultValue : maxRows;
	}
}

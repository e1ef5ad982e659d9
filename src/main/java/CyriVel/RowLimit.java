package CyriVel;

/** The most rows a query reads back; 0 reads none. */
public class RowLimit
{
	final int maxRows;

	public RowLimit(int maxRows)
	{
		this.maxRows = maxRows;
	}
}

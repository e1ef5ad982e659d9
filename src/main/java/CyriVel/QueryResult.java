package CyriVel;

import java.sql.ResultSetMetaData;

/**
 * The outcome of a statement: the rows it changed, and the rows it read when it was a query.
 */
public class QueryResult
{
	private final int affectedRows;
	private final ResultRows rows;

	public QueryResult()
	{
		this(0, null);
	}

	public QueryResult(int affectedRows, ResultRows rows)
	{
		this.affectedRows = affectedRows;
		this.rows = rows;
	}

	public int getAffectedRows()
	{
		return affectedRows;
	}

	public ResultRows getRows()
	{
		return rows;
	}

	/** The description of the columns of the rows read. */
	public ResultSetMetaData getMetaData() throws Exception
	{
		return new AmazonResultSetMetaData(rows.getColumns());
	}
}

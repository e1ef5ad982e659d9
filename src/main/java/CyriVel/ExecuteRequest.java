package CyriVel;

/** A statement to execute, with the fetch size for the rows it reads. */
public class ExecuteRequest
{
	final SqlStatement statement;
	final int fetchSize;

	public ExecuteRequest(SqlStatement statement, int fetchSize)
	{
		this.statement = statement;
		this.fetchSize = fetchSize;
	}
}

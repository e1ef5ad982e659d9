package CyriVel;

/** A query that a request handler processes: its statement, which fetches at most its LIMIT rows. */
public class RequestContext
{
	private final SqlStatement statement;

	public RequestContext(SqlStatement statement)
	{
		this.statement = statement;
	}

	/** The statement of a request to execute on a connection (the connection's handler runs it). */
	public RequestContext(ConnectionProperties connection, ExecuteRequest request)
	{
		this(request.statement);
	}

	public SqlStatement getStatement()
	{
		return statement;
	}

	/** The SELECT's LIMIT, negative without one. */
	public RowLimit getRowLimit() throws ProcessingException
	{
		SqlQuery query = statement.getQuery();
		return new RowLimit(query instanceof SelectStatement ? ((SelectStatement) query).getLimit() : -1);
	}
}

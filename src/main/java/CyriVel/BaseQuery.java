package CyriVel;

import java.sql.PreparedStatement;

/**
 * A write that runs one statement per row of a source: the subclass builds the statement's SQL
 * with a parameter for each key column, and each source row binds its key values.
 */
abstract class BaseQuery
{
	protected final QueryContext connection;
	protected final QueryListener listener;
	protected final int operationTimeout;
	protected final String logContext;

	protected BaseQuery(QueryContext connection, QueryListener listener, int operationTimeout)
	{
		this.connection = connection;
		this.listener = listener;
		this.operationTimeout = operationTimeout;
		this.logContext = getClass().getSimpleName();
	}

	public abstract QueryResult query(QueryStatement source, TableIdentifier table, ParamValue[] params, Integer[] paramIndexes, QueryOptions options) throws Exception;

	/** The SQL of the statement: params[paramIndexes[i]] is a key column unless paramIndexes[i] is -1. */
	protected abstract String buildWhereClause(TableIdentifier table, ParamValue[] params, Integer[] paramIndexes, QueryOptions options) throws Exception;

	protected PreparedStatement prepareStatement(TableIdentifier table, ParamValue[] params, Integer[] paramIndexes, QueryOptions options) throws Exception
	{
		String sql = buildWhereClause(table, params, paramIndexes, options);
		if (listener != null) {
			listener.log(logContext + ": " + sql);
		}
		return connection.getConnection().prepareStatement(sql);
	}

	/** Runs the statement for each source row with the row's key values bound in order. */
	protected QueryResult executeStatement(PreparedStatement statement, QueryStatement source, ParamValue[] params, Integer[] paramIndexes, QueryOptions options) throws Exception
	{
		statement.setQueryTimeout(options.timeout > 0 ? options.timeout : operationTimeout);
		source.attach(connection);
		int affected = 0;
		while (source.next()) {
			int position = 1;
			for (int i = 0; i < params.length; i++) {
				if (paramIndexes[i] != -1) {
					statement.setObject(position++, source.getObject(paramIndexes[i]));
				}
			}
			affected += statement.executeUpdate();
		}
		return new QueryResult(affected, null);
	}
}

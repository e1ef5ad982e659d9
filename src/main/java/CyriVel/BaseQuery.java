package CyriVel;

import java.sql.PreparedStatement;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A write that runs one statement per row of a source: the subclass builds the statement's SQL
 * with a parameter (@p1 ...) for each key column, and each source row binds its key values.
 */
abstract class BaseQuery
{
	protected final QueryContext connection;
	protected final QueryListener listener;
	protected final int operationTimeout;
	protected final String logContext;
	/** The names of the statement's parameters (@p1 ...), in the order they are bound. */
	private final List<String> parameterNames = new ArrayList<String>();

	protected BaseQuery(QueryContext connection, QueryListener listener, int operationTimeout)
	{
		this.connection = connection;
		this.listener = listener;
		this.operationTimeout = operationTimeout;
		this.logContext = getClass().getSimpleName();
	}

	public abstract QueryResult query(QueryStatement source, TableIdentifier table, ParamValue[] params, Integer[] paramIndexes, QueryOptions options) throws Exception;

	/** The SQL of the statement: params[paramIndexes[i]] is a key column unless paramIndexes[i] is -1. */
	protected abstract String buildStatementSql(TableIdentifier table, ParamValue[] params, Integer[] paramIndexes, QueryOptions options) throws Exception;

	protected PreparedStatement prepareStatement(TableIdentifier table, ParamValue[] params, Integer[] paramIndexes, QueryOptions options) throws Exception
	{
		parameterNames.clear();
		String sql = JdbcDialect.toJdbcParameters(buildStatementSql(table, params, paramIndexes, options), parameterNames);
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
			HashMap<String, Object> values = new HashMap<String, Object>();
			for (int i = 0; i < params.length; i++) {
				if (paramIndexes[i] != -1) {
					values.put("p" + (i + 1), source.getObject(paramIndexes[i]));
				}
			}
			JdbcDialect.bindParameters(statement, parameterNames, values);
			affected += statement.executeUpdate();
		}
		return new QueryResult(affected, null);
	}
}

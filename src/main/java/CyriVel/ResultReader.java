package CyriVel;

import java.sql.ResultSet;
import java.sql.Statement;

/**
 * Reads a JDBC result by column name; closing it closes its statement too.
 */
public class ResultReader
{
	private final ResultSet resultSet;

	public ResultReader(ResultSet resultSet)
	{
		this.resultSet = resultSet;
	}

	public boolean next() throws Exception
	{
		return resultSet.next();
	}

	public String getString(String column) throws Exception
	{
		return resultSet.getString(column);
	}

	public void close() throws Exception
	{
		Statement statement = resultSet.getStatement();
		resultSet.close();
		if (statement != null) {
			statement.close();
		}
	}
}

package CyriVel;

import java.sql.Connection;

/**
 * What a query needs of the connection it runs on (the dialect): its JDBC connection and the lock
 * that serialises its use, the hooks around a query, value conversion and rendering statements to
 * SQL text.
 */
public interface QueryContext extends TypeConverter
{
	Object getLock();

	Connection getConnection() throws Exception;

	boolean isAutoCommit() throws Exception;

	void beforeQuery(TableIdentifier table, QueryOptions options) throws Exception;

	void afterQuery(TableIdentifier table, QueryOptions options) throws Exception;

	/** The statement as SQL text; its parameters stay named (@name). */
	String render(SqlQuery statement) throws Exception;
}

/*
 * Hands out JDBC connections built from dynamic proxies. All of them share the static TABLES and
 * HISTORY, so every connection made by this driver reads and writes one common store.
 */
package CyriVel;

// Stand-in for the BigQuery JDBC driver and its connection, which can't be had here. It keeps its
// tables in memory and carries out the statements GoogleBigQueryMetadata sends: DROP TABLE IF
// EXISTS, SELECT * FROM NativeQuery('CREATE TABLE x LIKE y'), CREATE TABLE x (column type, ...)
// and INSERT INTO x (columns) VALUES (?, ...), one at a time or batched. Like BigQuery it has no
// transactions: turning auto-commit off fails. Its type list (DatabaseMetaData.getTypeInfo) holds
// UUID only when the URL ends in ";uuid". URLs: jdbc:bigquerystandin:[;uuid].

import java.lang.reflect.InvocationHandler;
import java.lang.reflect.Proxy;
import java.sql.Connection;
import java.sql.Driver;
import java.sql.DriverPropertyInfo;
import java.sql.SQLException;
import java.sql.SQLFeatureNotSupportedException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Properties;
import java.util.TreeMap;
import java.util.logging.Logger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class BigQueryStandIn implements Driver
{
	/** The tables by lower-case name without quotes: each is its column names, then its rows. */
	public static final TreeMap<String, List<List<Object>>> TABLES = new TreeMap<String, List<List<Object>>>();
	/** Every statement carried out, in order; a batch as "BATCH n " and its SQL. */
	public static final List<String> HISTORY = new ArrayList<String>();

	private static final String PREFIX = "jdbc:bigquerystandin:";
	private static final Pattern DROP = Pattern.compile("DROP TABLE IF EXISTS (\\S+)", Pattern.CASE_INSENSITIVE);
	private static final Pattern LIKE = Pattern.compile("SELECT \\* FROM NativeQuery\\('CREATE TABLE (\\S+) LIKE (\\S+)'\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern CREATE = Pattern.compile("CREATE TABLE (\\S+) \\((.*)\\)", Pattern.CASE_INSENSITIVE);
	private static final Pattern INSERT = Pattern.compile("INSERT INTO (\\S+) \\((.*)\\) VALUES \\(.*\\)", Pattern.CASE_INSENSITIVE);

	@Override
	public Connection connect(String url, Properties info)
	{
		if (!acceptsURL(url)) {
			return null;
		}
		List<String> types = new ArrayList<String>(Arrays.asList("STRING", "INT64", "FLOAT64", "NUMERIC", "BOOL", "BYTES", "DATE", "TIME", "DATETIME", "TIMESTAMP"));
		if (url.endsWith(";uuid")) {
			types.add("uuid");
		}
		boolean[] closed = { false };
		return proxy(Connection.class, (self, method, args) -> {
			switch (method.getName()) {
				case "prepareStatement":
					return statement((String) args[0]);
				case "getMetaData":
					// Every DatabaseMetaData call except getTypeInfo returns null here, whereas a
					// JDBC driver answers calls such as getDatabaseProductName.
					return proxy(java.sql.DatabaseMetaData.class, (m, call, a) -> call.getName().equals("getTypeInfo") ? typeInfo(types) : null);
				case "getAutoCommit":
					return true;
				case "setAutoCommit":
					if (!(Boolean) args[0]) {
						throw new SQLFeatureNotSupportedException("Transactions are not supported.");
					}
					return null;
				case "close":
					closed[0] = true;
					return null;
				case "isClosed":
					return closed[0];
				default:
					// createStatement, commit and every other Connection call not listed above
					// throw here, while a JDBC driver supports createStatement.
					throw new SQLFeatureNotSupportedException(method.getName());
			}
		});
	}

	private static Object statement(String sql)
	{
		HashMap<Integer, Object> params = new HashMap<Integer, Object>();
		List<List<Object>> batch = new ArrayList<List<Object>>();
		int[] updateCount = { -1 };
		return proxy(java.sql.PreparedStatement.class, (self, method, args) -> {
			switch (method.getName()) {
				case "setObject":
					params.put((Integer) args[0], args[1]);
					return null;
				case "addBatch":
					batch.add(values(params));
					return null;
				case "executeBatch":
					HISTORY.add("BATCH " + batch.size() + " " + sql);
					int[] counts = new int[batch.size()];
					for (int i = 0; i < counts.length; i++) {
						counts[i] = run(sql, batch.get(i));
					}
					batch.clear();
					return counts;
				case "execute":
				case "executeUpdate":
					HISTORY.add(sql);
					updateCount[0] = run(sql, values(params));
					return method.getName().equals("execute") ? (Object) false : (Object) updateCount[0];
				case "getUpdateCount":
					return updateCount[0];
				case "setFetchSize":
				case "setQueryTimeout":
				case "close":
					return null;
				default:
					throw new SQLFeatureNotSupportedException(method.getName());
			}
		});
	}

	private static List<Object> values(HashMap<Integer, Object> params)
	{
		List<Object> values = new ArrayList<Object>();
		for (int i = 1; i <= params.size(); i++) {
			values.add(params.get(i));
		}
		return values;
	}

	/** Carries out one statement; gives the rows it changed. */
	private static int run(String sql, List<Object> params) throws SQLException
	{
		synchronized (TABLES) {
			Matcher m;
			if ((m = DROP.matcher(sql)).matches()) {
				TABLES.remove(name(m.group(1)));
				return 0;
			}
			if ((m = LIKE.matcher(sql)).matches()) {
				List<List<Object>> original = table(m.group(2));
				List<List<Object>> copy = new ArrayList<List<Object>>();
				copy.add(new ArrayList<Object>(original.get(0)));
				put(m.group(1), copy);
				return 0;
			}
			if ((m = CREATE.matcher(sql)).matches()) {
				List<Object> columns = new ArrayList<Object>();
				for (String column : m.group(2).split(",")) {
					columns.add(name(column.trim().split("\\s+")[0]));
				}
				List<List<Object>> table = new ArrayList<List<Object>>();
				table.add(columns);
				put(m.group(1), table);
				return 0;
			}
			if ((m = INSERT.matcher(sql)).matches()) {
				List<List<Object>> table = table(m.group(1));
				Object[] row = new Object[table.get(0).size()];
				String[] columns = m.group(2).split(",");
				for (int i = 0; i < columns.length; i++) {
					int index = table.get(0).indexOf(name(columns[i].trim()));
					if (index < 0) {
						throw new SQLException("Unrecognized name: " + columns[i].trim());
					}
					row[index] = params.get(i);
				}
				table.add(Arrays.asList(row));
				return 1;
			}
			throw new SQLException("Syntax error: " + sql);
		}
	}

	private static String name(String quoted)
	{
		return quoted.replace("`", "").toLowerCase();
	}

	private static List<List<Object>> table(String quoted) throws SQLException
	{
		List<List<Object>> table = TABLES.get(name(quoted));
		if (table == null) {
			throw new SQLException("Not found: Table " + name(quoted));
		}
		return table;
	}

	private static void put(String quoted, List<List<Object>> table) throws SQLException
	{
		if (TABLES.containsKey(name(quoted))) {
			throw new SQLException("Already Exists: Table " + name(quoted));
		}
		TABLES.put(name(quoted), table);
	}

	private static Object typeInfo(List<String> types)
	{
		int[] row = { -1 };
		return proxy(java.sql.ResultSet.class, (self, method, args) -> {
			switch (method.getName()) {
				case "next":
					return ++row[0] < types.size();
				case "getString":
					// getString ignores the column it is given and always returns the type name,
					// unlike the JDBC getTypeInfo result, whose columns each hold different data
					// (TYPE_NAME, DATA_TYPE and so on). Every other getter throws.
					return types.get(row[0]);
				case "close":
					return null;
				default:
					throw new SQLFeatureNotSupportedException(method.getName());
			}
		});
	}

	@SuppressWarnings("unchecked")
	private static <T> T proxy(Class<T> type, InvocationHandler handler)
	{
		return (T) Proxy.newProxyInstance(BigQueryStandIn.class.getClassLoader(), new Class<?>[] { type }, handler);
	}

	@Override
	public boolean acceptsURL(String url)
	{
		return url != null && url.startsWith(PREFIX);
	}

	@Override
	public DriverPropertyInfo[] getPropertyInfo(String url, Properties info)
	{
		return new DriverPropertyInfo[0];
	}

	@Override
	public int getMajorVersion()
	{
		return 1;
	}

	@Override
	public int getMinorVersion()
	{
		return 0;
	}

	@Override
	public boolean jdbcCompliant()
	{
		return false;
	}

	@Override
	public Logger getParentLogger()
	{
		return Logger.getLogger("CyriVel");
	}
}

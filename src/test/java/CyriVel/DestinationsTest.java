/*
 * Checks the MariaDB and BigQuery destination dialects, the delete query, in-memory ResultRows and
 * AmazonResultSetMetaData. The MariaDB tests need a reachable server whose address and login come
 * from mariadb.* system properties or MARIADB_* variables, else from defaults. The BigQuery test
 * loads the BigQueryStandIn driver class by name and reads back its recorded HISTORY and TABLES.
 * Every dialect is made through mariaDb or bigQuery, which add it to opened, so cleanUp drops the
 * t5_ tables and closes it after each test. run sends statements without reading results, rows
 * turns a SELECT into comma-joined strings, and source feeds hand-built rows to write and delete
 * calls.
 */
package CyriVel;

import static org.junit.jupiter.api.Assertions.*;

import java.io.InputStream;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.Test;

/** The destination dialects: MariaDB (the local server), BigQuery (its stand-in), delete, rows and metadata. */
class DestinationsTest
{
	private final List<JdbcDialect> opened = new ArrayList<JdbcDialect>();

	/** A setting from the system property mariadb.NAME or the variable MARIADB_NAME, else the default. */
	private static String setting(String name, String fallback)
	{
		// The environment value is passed as getProperty's default, so a system property wins over
		// the variable: with -Dmariadb.host set, MARIADB_HOST is ignored.
		String value = System.getProperty("mariadb." + name, System.getenv("MARIADB_" + name.toUpperCase()));
		return value != null ? value : fallback;
	}

	private MariaDbDialect mariaDb()
	{
		ConnectionProperties properties = new ConnectionProperties();
		properties.setProperty("Server", setting("host", "127.0.0.1"));
		properties.setProperty("Port", setting("port", "3306"));
		properties.setProperty("User", setting("user", "root"));
		properties.setProperty("Password", setting("password", ""));
		properties.setProperty("Database", setting("database", "test"));
		MariaDbDialect dialect = new MariaDbDialect(properties);
		opened.add(dialect);
		return dialect;
	}

	private GoogleBigQueryMetadata bigQuery(String url)
	{
		ConnectionProperties properties = new ConnectionProperties();
		properties.setProperty("Driver", "CyriVel.BigQueryStandIn");
		properties.setProperty("URL", url);
		GoogleBigQueryMetadata dialect = new GoogleBigQueryMetadata(properties);
		opened.add(dialect);
		return dialect;
	}

	private static void run(JdbcDialect dialect, String... statements) throws Exception
	{
		for (String sql : statements) {
			// Each statement is a separate execute call typed UNKNOWN and its result is dropped;
			// if one call throws, the statements after it are never sent.
			dialect.execute(new ExecuteRequest(new SqlStatement(sql, null, StatementType.UNKNOWN), 1), null, 0);
		}
	}

	private static List<String> rows(JdbcDialect dialect, String sql) throws Exception
	{
		ResultRows rows = dialect.execute(new ExecuteRequest(new SqlStatement(sql, null, StatementType.SELECT), 1), null, 0).getRows();
		List<String> out = new ArrayList<String>();
		while (rows.next()) {
			StringBuilder row = new StringBuilder();
			for (int i = 0; i < rows.getColumns().length; i++) {
				// getObject counts from 0, and append turns each value into text, so a row (3,
				// 'c', true) becomes "3,c,true" and a SQL NULL becomes "null".
				row.append(i > 0 ? "," : "").append(rows.getObject(i));
			}
			out.add(row.toString());
		}
		return out;
	}

	private static ResultRows source(ParamValue[] columns, Object[]... values)
	{
		ResultRows rows = new ResultRows(columns, null);
		for (Object[] row : values) {
			rows.addRow(row);
		}
		return rows;
	}

	private static ParamValue column(String name, int type, int size)
	{
		return new ParamValue(name, "t", null, name, name, type, size);
	}

	@AfterEach
	void cleanUp() throws Exception
	{
		for (JdbcDialect dialect : opened) {
			if (dialect instanceof MariaDbDialect) {
				// Drops every table any MariaDB test makes, using IF EXISTS so that a test which
				// made none of them still cleans up; the BigQuery test drops its own tables
				// itself.
				run(dialect, "DROP TABLE IF EXISTS t5_src, t5_tmp, t5_del, t5_ids");
			}
			dialect.close();
		}
	}

	@Test
	void mariaDbBuildsAndParsesUrlsAndNames() throws Exception
	{
		MariaDbDialect dialect = mariaDb();
		HashMap<String, String> values = new HashMap<String, String>();
		// With an empty map the server check fails first, and the missing port only becomes the
		// error once a server is present, so the checks run in that order.
		assertEquals("You must provide a server to connect.", assertThrows(ProcessingException.class, () -> dialect.buildUrl(values)).getMessage());
		values.put("server", "db.local");
		assertEquals("To connect please provide a value for port.", assertThrows(ProcessingException.class, () -> dialect.buildUrl(values)).getMessage());
		values.put("port", "3307");
		values.put("database", "sales");
		values.put("user", "me");
		assertEquals("jdbc:mysql://db.local:3307/sales?user=me&", dialect.buildUrl(values));
		// The TreeMap sorts the parsed keys, so the comparison does not depend on the order of the
		// map that parseUrl returns; parseUrl reads a jdbc:mariadb prefix although buildUrl writes
		// jdbc:mysql.
		assertEquals("{Database=sales, Port=3307, Server=db.local}", new java.util.TreeMap<Object, Object>(dialect.parseUrl("jdbc:mariadb://db.local:3307/sales")).toString());
		assertTrue(MariaDbDialect.isMariaDb("MariaDB") && MariaDbDialect.isMariaDb("org.mariadb.jdbc.Driver"));
		assertFalse(MariaDbDialect.isMariaDb("MySQL") || MariaDbDialect.isMariaDb(null));
		assertEquals("SELECT LAST_INSERT_ID() AS `id` FROM `test`.`t5_ids`", dialect.getLastInsertIdQuery("id", "test", null, "t5_ids"));
	}

	@Test
	void mariaDbListsCopiesMergesAndReads() throws Exception
	{
		MariaDbDialect dialect = mariaDb();
		assertTrue(Arrays.stream(dialect.getCatalogs()).anyMatch(c -> c.getName().equals("test")));
		assertNotNull(dialect.getSchemas("test"));
		run(dialect, "DROP TABLE IF EXISTS t5_src, t5_tmp",
			"CREATE TABLE t5_src (id INT PRIMARY KEY, name VARCHAR(20), data LONGBLOB, at TIMESTAMP NULL, n INT UNSIGNED)",
			"INSERT INTO t5_src VALUES (1, 'one', 'abc', '2024-05-06 07:08:09', 4), (2, 'two', NULL, NULL, 5)");

		ResultRows read = dialect.execute(new ExecuteRequest(new SqlStatement("SELECT data, at, n FROM t5_src WHERE id = 1", null, StatementType.SELECT), 1), null, 0).getRows();
		assertTrue(read.next());
		assertEquals("abc", new String(((InputStream) read.getObject(0)).readAllBytes()));
		assertEquals(Timestamp.valueOf("2024-05-06 07:08:09"), read.getObject(1));
		// n is INT UNSIGNED, whose top value 4294967295 is beyond the signed INTEGER limit
		// 2147483647, so it is reported as BIGINT; metadata columns count from 1 while getObject
		// counts from 0.
		assertEquals(Types.BIGINT, new AmazonResultSetMetaData(read.getColumns()).getColumnType(3));

		// The target name is given in backticks, but the returned identifier holds the bare name,
		// and the copy gets all five source columns.
		TableIdentifier temp = dialect.createTempTable(TableIdentifier.builder(null, null, "t5_src").build(), TableIdentifier.builder(null, null, "`t5_tmp`").build(), true, null);
		assertEquals("t5_tmp", temp.getName());
		assertEquals(5, dialect.getColumns(null, null, "t5_tmp", null).length);
		run(dialect, "INSERT INTO t5_tmp (id, name) VALUES (1, 'uno'), (3, 'three')");
		QueryOptions options = new QueryOptions();
		// The key is given in upper case against the lower-case id column and still matches.
		options.keyColumns = new String[] { "ID" };
		dialect.merge(temp, TableIdentifier.builder(null, null, "t5_src").build(), options);
		// Row 1 takes the temp table's name, row 2 stays as it was because the temp table has no
		// id 2, and row 3 is inserted.
		assertEquals(Arrays.asList("1,uno", "2,two", "3,three"), rows(dialect, "SELECT id, name FROM t5_src ORDER BY id"));

		run(dialect, "DROP TABLE IF EXISTS t5_ids", "CREATE TABLE t5_ids (id INT AUTO_INCREMENT PRIMARY KEY, v INT)", "INSERT INTO t5_ids (v) VALUES (7)");
		// MariaDB keeps LAST_INSERT_ID per connection, so the insert and this query both go
		// through the same dialect; the query yields one value for each row of t5_ids, which holds
		// a single row here.
		assertEquals("1", rows(dialect, dialect.getLastInsertIdQuery("id", null, null, "t5_ids")).get(0));
	}

	@Test
	void bigQueryWritesWithoutTransactionsAndCopiesTables() throws Exception
	{
		GoogleBigQueryMetadata dialect = bigQuery("jdbc:bigquerystandin:");
		run(dialect, "DROP TABLE IF EXISTS `t5_bq_src`", "CREATE TABLE `t5_bq_src` (id INT64, name STRING)");
		BigQueryStandIn.HISTORY.clear();
		TableIdentifier temp = dialect.createTempTable(TableIdentifier.builder(null, null, "t5_bq_src").build(), TableIdentifier.builder(null, null, "t5_bq_tmp").build(), true, null);
		// The temp table is dropped first and then created from the source with CREATE TABLE LIKE,
		// sent through NativeQuery.
		assertEquals(Arrays.asList("DROP TABLE IF EXISTS `t5_bq_tmp`", "SELECT * FROM NativeQuery('CREATE TABLE `t5_bq_tmp` LIKE `t5_bq_src`')"), BigQueryStandIn.HISTORY);
		assertThrows(Exception.class, () -> dialect.createTempTable(null, temp, false, null));

		QueryOptions options = new QueryOptions();
		ParamValue[] columns = { column("id", Types.BIGINT, 19), column("name", Types.VARCHAR, 20) };
		// The first id is a String and the second a Long; TABLES prints a header row of column
		// names followed by the two stored rows.
		assertEquals(2, dialect.executeQuery(source(columns, new Object[] { "1", "one" }, new Object[] { 2L, "two" }), temp, options).getAffectedRows());
		assertTrue(options.useTransaction);
		assertEquals("[[id, name], [1, one], [2, two]]", BigQueryStandIn.TABLES.get("t5_bq_tmp").toString());
		// The entry right after the two createTempTable statements is a single BATCH 2 entry, so
		// both rows go out in one batch.
		assertTrue(BigQueryStandIn.HISTORY.get(2).startsWith("BATCH 2 INSERT INTO `t5_bq_tmp`"));
		run(dialect, "DROP TABLE IF EXISTS `t5_bq_src`", "DROP TABLE IF EXISTS `t5_bq_tmp`");

		assertFalse(names(dialect.getTypeInfos()).contains("UUID"));
		dialect.close();
		GoogleBigQueryMetadata withUuid = bigQuery("jdbc:bigquerystandin:;uuid");
		withUuid.ensureConnected();
		assertTrue(names(withUuid.getTypeInfos()).contains("UUID"));
		assertTrue(dialect.getReservedWords().isReserved("_table_"));
		assertFalse(dialect.getReservedWords().isReserved("name"));
		assertTrue(GoogleBigQueryMetadata.isBigQueryUrl("GoogleBigQuery"));
		assertFalse(GoogleBigQueryMetadata.isBigQueryUrl("BigQuery") || GoogleBigQueryMetadata.isBigQueryUrl(null));
	}

	private static List<String> names(Vector types) throws Exception
	{
		List<String> names = new ArrayList<String>();
		for (Object type : types) {
			names.add(((SqlTypeInfo) type).typeName);
		}
		return names;
	}

	@Test
	void deleteRemovesRowsByKeyOrFlagsThem() throws Exception
	{
		MariaDbDialect dialect = mariaDb();
		run(dialect, "DROP TABLE IF EXISTS t5_del", "CREATE TABLE t5_del (id INT PRIMARY KEY, name VARCHAR(20), _cdatasync_deleted BOOLEAN DEFAULT 0)",
			"INSERT INTO t5_del (id, name) VALUES (1, 'a'), (2, 'b'), (3, 'c'), (4, 'd')");
		ParamValue[] columns = { column("name", Types.VARCHAR, 20), column("id", Types.INTEGER, 10) };
		Integer[] keys = { 1, -1 };
		List<String> log = new ArrayList<String>();
		TableIdentifier table = TableIdentifier.builder(null, null, "t5_del").build();
		// The source names x and y differ from the stored a and b, so the two affected rows show
		// that rows are matched on id alone; log collects each SQL text that is sent.
		QueryResult result = new DeleteQuery(dialect, log::add, 0).query(source(columns, new Object[] { "x", 1 }, new Object[] { "y", 2 }), table, columns, keys, new QueryOptions());
		assertEquals(2, result.getAffectedRows());
		// The logged delete ends in a placeholder, so key values are bound as parameters rather
		// than written into the text.
		assertTrue(log.get(0).endsWith("= ?"), log.get(0));

		QueryOptions soft = new QueryOptions();
		soft.deleteMode = "SoftDelete";
		new DeleteQuery(dialect, null, 0).query(source(columns, new Object[] { "z", 3 }), table, columns, keys, soft);
		// Rows 1 and 2 are gone after the first delete, row 3 stays but is flagged true, and row
		// 4, which is absent from the source, keeps false.
		assertEquals(Arrays.asList("3,c,true", "4,d,false"), rows(dialect, "SELECT * FROM t5_del ORDER BY id"));
	}

	@Test
	void resultRowsMoveWithinTheirRowsAndConvert() throws Exception
	{
		ResultRows rows = new ResultRows(new ParamValue[] { column("id", Types.VARCHAR, 5) }, mariaDb());
		assertEquals(1, rows.getColumnCount());
		// next on an empty result returns false without moving past the end, because rows added
		// afterwards are still reached by next.
		assertFalse(rows.next());
		rows.addRow(new Object[] { "42" });
		rows.addRow(new Object[] { null });
		assertTrue(rows.next());
		assertEquals(42, rows.getConverted(0, Types.INTEGER));
		assertEquals("42", rows.getConverted(0, Types.VARCHAR));
		assertTrue(rows.next());
		assertNull(rows.getConverted(0, Types.INTEGER));
		assertFalse(rows.next());
		assertTrue(rows.isBeforeCursor(0));
		assertFalse(rows.isBeforeCursor(1));
		assertTrue(rows.previous());
		// previous fails at row 0 but stays there, so the two next calls below reach row 1 and
		// then the new row 2, whose "x" cannot become an INTEGER, which raises the
		// ProcessingException.
		assertFalse(rows.previous());
		rows.addRow(new Object[] { "x" });
		rows.next();
		rows.next();
		assertThrows(ProcessingException.class, () -> rows.getConverted(0, Types.INTEGER));
		// reset removes the rows themselves and not just the position, since next then finds
		// nothing.
		rows.reset();
		assertFalse(rows.next());
	}

	@Test
	void metadataDescribesColumnsByItsRules() throws Exception
	{
		ParamValue unsigned = column("u", Types.INTEGER, 10);
		// IsUnsigned widens INTEGER to BIGINT with Long as the Java class, the same rule that
		// reports the INT UNSIGNED column above as BIGINT.
		unsigned.attributes.put("IsUnsigned", "true");
		ParamValue decimal = column("d", Types.DECIMAL, 20);
		decimal.scale = 10;
		decimal.precision = 18;
		ParamValue label = new ParamValue("a", "t", null, "named", "", 66647, 36);
		AmazonResultSetMetaData meta = new AmazonResultSetMetaData(new ParamValue[] {
			column("b", Types.BOOLEAN, 1), unsigned, decimal, label, column("v", Types.VARCHAR, -1), column("x", 0x20457, 8) });
		assertEquals(Types.INTEGER, meta.getColumnType(1));
		assertEquals("INTEGER", meta.getColumnTypeName(1));
		assertEquals(Types.BIGINT, meta.getColumnType(2));
		assertEquals("java.lang.Long", meta.getColumnClassName(2));
		assertEquals(7, meta.getScale(3));
		assertEquals(18, meta.getPrecision(3));
		assertEquals(Types.VARCHAR, meta.getColumnType(4));
		assertEquals(36, meta.getPrecision(4));
		assertEquals("UUID", meta.getColumnTypeName(4));
		assertEquals("named", meta.getColumnLabel(4));
		assertEquals(0, meta.getPrecision(5));
		assertEquals(Types.OTHER, meta.getColumnType(6));
		// getColumnType falls back to OTHER for this column without failing, whereas
		// getColumnTypeName throws for the same column.
		assertThrows(SQLException.class, () -> meta.getColumnTypeName(6));
	}
}

/*
 * JDBC dialect for MariaDB on top of JdbcDialect: it loads the org.mariadb.jdbc.Driver class,
 * builds and parses connection URLs, reads catalog and schema metadata, and adjusts value and type
 * conversion. merge and createTempTable normalize the target identifier and then run generated SQL
 * through execute; createTempTable copies the source table's definition from SHOW CREATE TABLE
 * under the target's name. getTypeInfos lists the column types the dialect offers, and its UUID
 * entry shares a type code with convertValue. Several methods use base-class state such as
 * jdbcConnection, sqlBuilder and convertTimestamps.
 */
package CyriVel;

import java.sql.ResultSet;
import java.sql.Timestamp;
import java.sql.Types;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class MariaDbDialect
    extends JdbcDialect
{

    public MariaDbDialect(ConnectionProperties properties)
    {
        // The properties are handed to the base dialect.
        super(properties);
    }

    @Override
    public DialectCapabilities getCapabilities() {
        // Takes the base capabilities, requires database and server, turns extendedSupport on, and
        // keeps the result in the capabilities field as well as returning it.
        capabilities = super.getCapabilities();
        capabilities.requiredProperties = (new String[] {
            "database", "server"
        });
        capabilities.extendedSupport = true;
        return capabilities;
    }

    @Override
    public CatalogInfo[] getCatalogs() throws Exception {
        // Connects when needed and logs the call, then reads the catalogs from the JDBC metadata.
        ensureConnected();
        log("Invoking getCatalogs()", 5);
        return readCatalogs(new ResultReader(jdbcConnection.getMetaData().getCatalogs()));
    }

    @Override
    public SchemaInfo[] getSchemas(String catalog) throws Exception {
        ensureConnected();
        log(StringUtils.format("Invoking getSchemas({0})", new String[] {
            catalog
        }), 5);
        // The schema pattern is null, and the catalog is passed on to readSchemas with the
        // results.
        return readSchemas(new ResultReader(jdbcConnection.getMetaData().getSchemas(catalog, null)), catalog);
    }

    @Override
    public void merge(TableIdentifier source, TableIdentifier target, QueryOptions options)
        throws Exception
    {
        // Throws NotSupportedException when supportsMerge is false. Otherwise it normalizes the
        // target, reads its columns and keeps the positions of the key columns as judged by
        // KeyColumns with the options; e.g. columns id, name, ts with id as key give keyIndexes
        // [0]. Only the target is normalized, and the source is quoted as given.
        if(!supportsMerge())
            throw new NotSupportedException(ErrorFactory.format("The merge operation is not supported in {0} data base.", new Object[] {
                getName()
            }));
        String tableName = normalizeIdentifier(target.getName());
        target = TableIdentifier.builder(normalizeIdentifier(target.getCatalog()), normalizeIdentifier(target.getSchema()), tableName).build();
        ParamValue columns[] = getColumns(target.getCatalog(), target.getSchema(), target.getName(), (String) null);
        List columnNames = new ArrayList();
        List keyPositions = new ArrayList();
        int i = 0;
        for(int j = columns.length; i < j; i++)
        {
            ParamValue column = columns[i];
            columnNames.add(column.getName());
            if(KeyColumns.isKey(column, options))
                keyPositions.add(Integer.valueOf(i));
        }

        // The boxed positions are copied into an int array for buildMerge.
        int keyIndexes[] = new int[keyPositions.size()];
        for(int k = 0; k < keyIndexes.length; k++)
            keyIndexes[k] = ((Integer)keyPositions.get(k)).intValue();

        // sqlBuilder builds the merge statement from the quoted target and source, the column
        // names and the key positions, and it runs as one execute call.
        String mergeSql = sqlBuilder.buildMerge(quoteTable(target), quoteTable(source), columnNames, keyIndexes);
        execute(new ExecuteRequest(new SqlStatement(mergeSql, null, StatementType.UNKNOWN), 1), null, 0);
    }

    @Override
    public TableIdentifier createTempTable(TableIdentifier source, TableIdentifier target, boolean replace, QueryOptions options)
        throws Exception
    {
        // Creates target with the same definition as source and returns the normalized target
        // identifier.
        String tableName = normalizeIdentifier(target.getName());
        target = TableIdentifier.builder(normalizeIdentifier(target.getCatalog()), normalizeIdentifier(target.getSchema()), tableName).build();
        String quotedTarget = quoteTable(target);
        // With replace set, an existing target is dropped first, so the create below does not collide
        // with it.
        if(replace)
            execute(new ExecuteRequest(new SqlStatement((new StringBuilder()).append("DROP TABLE IF EXISTS ").append(quotedTarget).toString(), null, StatementType.UNKNOWN), 1), null, 0);
        ResultReader reader = null;
        String createSql = null;
        try
        {
            // SHOW CREATE TABLE returns the source's CREATE statement in its Create Table column;
            // the reader is closed in finally whether or not the steps below throw.
            reader = query((new StringBuilder()).append("SHOW CREATE TABLE ").append(quoteTable(source)).toString(), null);
            if(reader.next())
            {
                String sourceDefinition = reader.getString("Create Table");
                // An empty definition raises an error naming the target and the source table.
                if(StringUtils.isNullOrEmpty(sourceDefinition))
                    throw ErrorFactory.createError(getName(), "Failed to create the temp table '{0}'. Error message: [{1}].", new Object[] {
                        quotedTarget, StringUtils.formatSingle("Unable to retrieve the create table information for the original table '{0}'.", source.getFullName())
                    });
                createSql = rewriteCreateTable(sourceDefinition, quotedTarget);
            }
        }
        finally
        {
            if(reader != null)
                reader.close();
        }
        execute(new ExecuteRequest(new SqlStatement(createSql, null, StatementType.UNKNOWN), 1), null, 0);
        return target;
    }

    @Override
    public String getName()
    {
        // Dialect name used in error messages, including the one for an unsupported merge.
        return "Maria";
    }

    @Override
    protected DriverLoader loadDriver(String driverClass, String url, HashMap<String, String> values)
        throws Exception
    {
        // The driver class is fixed to org.mariadb.jdbc.Driver, whatever driverClass is passed.
        return DriverLoader.forClass("org.mariadb.jdbc.Driver");
    }

    @Override
    protected TypeMapper createTypeMapper()
    {
        return (new TypeMapper(this, true, true));
    }

    @Override
    protected String readCatalogName(ResultReader reader)
        throws Exception
    {
        // Catalog names are read from the TABLE_CATALOG column.
        return reader.getString("TABLE_CATALOG");
    }

    @Override
    protected String buildUrl(HashMap<String, String> values)
        throws Exception
    {
        StringBuffer url = new StringBuffer();
        String server = values.get("server");
        if(server != null && server.length() > 0)
        {
            url.append("jdbc:mysql://").append(server).append(":");
            String port = values.get("port");
            if(port != null && port.length() > 0)
            {
                url.append(port).append("/");
                String database = values.get("database");
                if(database != null && database.length() > 0)
                    url.append(database).append("?");
                String user = values.get("user");
                if(user != null && user.length() > 0)
                    url.append("user=").append(user).append("&");
                String password = values.get("password");
                if(password != null && password.length() > 0)
                    url.append("password=").append(password);
                return url.toString();
            } else
            {
                throw new ProcessingException(getName(), "To connect please provide a value for port.");
            }
        } else
        {
            throw new ProcessingException(getName(), "You must provide a server to connect.");
        }
    }

    @Override
    protected String getLastInsertIdQuery(String column, String catalog, String schema, String table)
        throws Exception
    {
        // The query reads LAST_INSERT_ID() under the column name in backticks, from the quoted
        // table; e.g. column id gives SELECT LAST_INSERT_ID() AS `id` FROM followed by the quoted
        // table.
        return StringUtils.format("SELECT LAST_INSERT_ID() AS `{0}` FROM {1}", new String[] { column, quoteTable(TableIdentifier.builder(catalog, schema, table).build())});
    }

    @Override
    public Object convertValue(Object value, int type, int length)
        throws Exception
    {
        // 0x10457 is the type code of the VARCHAR(36) UUID entry in getTypeInfos; values of that
        // type become their string form, and other types go to the base conversion.
        if(type == 0x10457)
            return value.toString();
        else
            return super.convertValue(value, type, length);
    }

    /**
     * Types.BLOB always maps to itself, bypassing the base mapping.
     */
    @Override
    protected int mapSqlType(int type)
    {
        if(type == Types.BLOB)
            return Types.BLOB;
        else
            return super.mapSqlType(type);
    }

    /**
     * Replaces the table name in a CREATE TABLE statement: after the CREATE and TABLE keywords and
     * the identifier, skipped with the builder's identifier quote, the rest of the text is kept
     * after the new name; e.g. CREATE TABLE `src` (id INT) with `tmp` gives CREATE TABLE `tmp`
     * followed by the (id INT) part.
     */
    private String rewriteCreateTable(String createSql, String quotedName)
        throws Exception
    {
        SqlTokenizer tokenizer = new SqlTokenizer(createSql);
        tokenizer.expect("CREATE");
        tokenizer.expect("TABLE");
        Tokens.skipIdentifier(tokenizer, sqlBuilder.getIdentifierQuote());
        return (new StringBuilder()).append("CREATE TABLE ").append(quotedName).append(" ").append(createSql.substring(tokenizer.getPosition())).toString();
    }

    /**
     * i is zero-based, while the JDBC getters count from one, hence i + 1.
     */
    @Override
    protected Object readValue(ResultSet resultSet, int i, int type)
        throws Exception
    {
        // LONGVARBINARY is returned as a stream, and LONGVARCHAR as a String.
        if(type == Types.LONGVARBINARY)
            return resultSet.getBinaryStream(i + 1);
        if(type == Types.LONGVARCHAR)
            return resultSet.getString(i + 1);
        // Adjustment of a TIMESTAMP applies only when convertTimestamps is set, and a null
        // timestamp stays null.
        if(type == Types.TIMESTAMP)
        {
            Timestamp timestamp = resultSet.getTimestamp(i + 1);
            if(this.convertTimestamps)
                return timestamp == null ? null : adjustTimestamp(timestamp);
            else
                return timestamp;
        } else
        {
            return super.readValue(resultSet, i, type);
        }
    }

    @Override
    protected Vector getTypeInfos()
    {
        // Builds the type list, one SqlTypeInfo per entry, in a fixed order. Each entry pairs a
        // MariaDB type name with a java.sql.Types code and a create format whose {0} and {1} stand
        // for the parameters named in createParams.
        Vector vector = new Vector();
        SqlTypeInfo sqltypeinfo = new SqlTypeInfo();
        // VARCHAR, Types.VARCHAR (12), with a length parameter and precision 255.
        sqltypeinfo.typeName = "VARCHAR";
        sqltypeinfo.sqlType = 12;
        sqltypeinfo.precision = 255;
        sqltypeinfo.createFormat = "VARCHAR({0})";
        sqltypeinfo.createParams = "length";
        sqltypeinfo.genericName = "VARCHAR";
        sqltypeinfo.fixedSize = false;
        sqltypeinfo.preferred = true;
        sqltypeinfo.defaultPrecision = null;
        sqltypeinfo.defaultScale = null;
        
        vector.add(sqltypeinfo);
        sqltypeinfo = new SqlTypeInfo();
        // LONGTEXT, also under Types.VARCHAR, with precision 0x7fffffff (Integer.MAX_VALUE) and no
        // parameters.
        sqltypeinfo.typeName = "LONGTEXT";
        sqltypeinfo.sqlType = 12;
        sqltypeinfo.precision = 0x7fffffff;
        sqltypeinfo.createFormat = "LONGTEXT";
        sqltypeinfo.createParams = null;
        sqltypeinfo.genericName = "VARCHAR";
        sqltypeinfo.fixedSize = true;
        sqltypeinfo.preferred = true;
        sqltypeinfo.defaultPrecision = null;
        sqltypeinfo.defaultScale = null;
        vector.add(sqltypeinfo);
        sqltypeinfo = new SqlTypeInfo();
        // CHAR, Types.CHAR (1), with a length parameter and precision 255.
        sqltypeinfo.typeName = "CHAR";
        sqltypeinfo.sqlType = 1;
        sqltypeinfo.precision = 255;
        sqltypeinfo.createFormat = "CHAR({0})";
        sqltypeinfo.createParams = "length";
        sqltypeinfo.genericName = "CHAR";
        sqltypeinfo.fixedSize = false;
        sqltypeinfo.preferred = true;
        sqltypeinfo.defaultPrecision = null;
        sqltypeinfo.defaultScale = null;
        vector.add(sqltypeinfo);
        sqltypeinfo = new SqlTypeInfo();
        // LONGTEXT a second time, here under Types.CHAR with sourceType Types.VARCHAR.
        sqltypeinfo.typeName = "LONGTEXT";
        sqltypeinfo.sourceType = 12;
        sqltypeinfo.sqlType = 1;
        sqltypeinfo.precision = 0x7fffffff;
        sqltypeinfo.createFormat = "LONGTEXT";
        sqltypeinfo.createParams = null;
        sqltypeinfo.genericName = "CHAR";
        sqltypeinfo.fixedSize = true;
        sqltypeinfo.preferred = true;
        sqltypeinfo.defaultPrecision = null;
        sqltypeinfo.defaultScale = null;
        vector.add(sqltypeinfo);
        sqltypeinfo = new SqlTypeInfo();
        // The BIT entry uses code 16, which is Types.BOOLEAN in java.sql.Types.
        sqltypeinfo.typeName = "BIT";
        sqltypeinfo.sqlType = 16;
        sqltypeinfo.precision = 5;
        sqltypeinfo.createFormat = "BIT";
        sqltypeinfo.createParams = null;
        sqltypeinfo.genericName = "BIT";
        sqltypeinfo.fixedSize = true;
        sqltypeinfo.preferred = true;
        sqltypeinfo.defaultPrecision = null;
        sqltypeinfo.defaultScale = null;
        vector.add(sqltypeinfo);
        sqltypeinfo = new SqlTypeInfo();
        // BINARY, Types.BINARY (-2), with a length parameter.
        sqltypeinfo.typeName = "BINARY";
        sqltypeinfo.sqlType = -2;
        sqltypeinfo.precision = 0x7fffffff;
        sqltypeinfo.createFormat = "BINARY({0})";
        sqltypeinfo.createParams = "length";
        sqltypeinfo.genericName = "BINARY";
        sqltypeinfo.fixedSize = false;
        sqltypeinfo.preferred = true;
        sqltypeinfo.defaultPrecision = null;
        sqltypeinfo.defaultScale = null;
        vector.add(sqltypeinfo);
        sqltypeinfo = new SqlTypeInfo();
        // LONGBLOB under Types.VARBINARY (-3), with no parameters.
        sqltypeinfo.typeName = "LONGBLOB";
        sqltypeinfo.sqlType = -3;
        sqltypeinfo.precision = 0x7fffffff;
        sqltypeinfo.createFormat = "LONGBLOB";
        sqltypeinfo.createParams = null;
        sqltypeinfo.genericName = "VARBINARY";
        sqltypeinfo.fixedSize = true;
        sqltypeinfo.preferred = true;
        sqltypeinfo.defaultPrecision = null;
        sqltypeinfo.defaultScale = null;
        vector.add(sqltypeinfo);
        sqltypeinfo = new SqlTypeInfo();
        // BIGINT, Types.BIGINT (-5), with precision 19.
        sqltypeinfo.typeName = "BIGINT";
        sqltypeinfo.sqlType = -5;
        sqltypeinfo.precision = 19;
        sqltypeinfo.createFormat = "BIGINT";
        sqltypeinfo.createParams = null;
        sqltypeinfo.genericName = "BIGINT";
        sqltypeinfo.fixedSize = true;
        sqltypeinfo.preferred = true;
        sqltypeinfo.defaultPrecision = null;
        sqltypeinfo.defaultScale = null;
        vector.add(sqltypeinfo);
        sqltypeinfo = new SqlTypeInfo();
        // INT under Types.INTEGER (4), with precision 10.
        sqltypeinfo.typeName = "INT";
        sqltypeinfo.sqlType = 4;
        sqltypeinfo.precision = 10;
        sqltypeinfo.createFormat = "INT";
        sqltypeinfo.createParams = null;
        sqltypeinfo.genericName = "INTEGER";
        sqltypeinfo.fixedSize = true;
        sqltypeinfo.preferred = true;
        sqltypeinfo.defaultPrecision = null;
        sqltypeinfo.defaultScale = null;
        vector.add(sqltypeinfo);
        sqltypeinfo = new SqlTypeInfo();
        // SMALLINT, Types.SMALLINT (5), with precision 5.
        sqltypeinfo.typeName = "SMALLINT";
        sqltypeinfo.sqlType = 5;
        sqltypeinfo.precision = 5;
        sqltypeinfo.createFormat = "SMALLINT";
        sqltypeinfo.createParams = null;
        sqltypeinfo.genericName = "SMALLINT";
        sqltypeinfo.fixedSize = true;
        sqltypeinfo.preferred = true;
        sqltypeinfo.defaultPrecision = null;
        sqltypeinfo.defaultScale = null;
        vector.add(sqltypeinfo);
        sqltypeinfo = new SqlTypeInfo();
        // FLOAT, Types.FLOAT (6), with precision 24.
        sqltypeinfo.typeName = "FLOAT";
        sqltypeinfo.sqlType = 6;
        sqltypeinfo.precision = 24;
        sqltypeinfo.createFormat = "FLOAT";
        sqltypeinfo.createParams = null;
        sqltypeinfo.genericName = "FLOAT";
        sqltypeinfo.fixedSize = true;
        sqltypeinfo.preferred = true;
        sqltypeinfo.defaultPrecision = null;
        sqltypeinfo.defaultScale = null;
        vector.add(sqltypeinfo);
        sqltypeinfo = new SqlTypeInfo();
        // DOUBLE, Types.DOUBLE (8), with precision 53.
        sqltypeinfo.typeName = "DOUBLE";
        sqltypeinfo.sqlType = 8;
        sqltypeinfo.precision = 53;
        sqltypeinfo.createFormat = "DOUBLE";
        sqltypeinfo.createParams = null;
        sqltypeinfo.genericName = "DOUBLE";
        sqltypeinfo.fixedSize = true;
        sqltypeinfo.preferred = true;
        sqltypeinfo.defaultPrecision = null;
        sqltypeinfo.defaultScale = null;
        vector.add(sqltypeinfo);
        sqltypeinfo = new SqlTypeInfo();
        // DECIMAL, Types.DECIMAL (3), is one of only two entries not preferred, and the only one
        // with a default precision and scale, 30 and 0; its maximum precision is 65.
        sqltypeinfo.typeName = "DECIMAL";
        sqltypeinfo.sqlType = 3;
        sqltypeinfo.precision = 65;
        sqltypeinfo.createFormat = "DECIMAL({0}, {1})";
        sqltypeinfo.createParams = "precision, scale";
        sqltypeinfo.genericName = "DECIMAL";
        sqltypeinfo.fixedSize = true;
        sqltypeinfo.preferred = false;
        sqltypeinfo.defaultPrecision = "30";
        sqltypeinfo.defaultScale = "0";
        vector.add(sqltypeinfo);
        sqltypeinfo = new SqlTypeInfo();
        // DATE, Types.DATE (91).
        sqltypeinfo.typeName = "DATE";
        sqltypeinfo.sqlType = 91;
        sqltypeinfo.precision = 3;
        sqltypeinfo.createFormat = "DATE";
        sqltypeinfo.createParams = null;
        sqltypeinfo.genericName = "DATE";
        sqltypeinfo.fixedSize = true;
        sqltypeinfo.preferred = true;
        sqltypeinfo.defaultPrecision = null;
        sqltypeinfo.defaultScale = null;
        vector.add(sqltypeinfo);
        sqltypeinfo = new SqlTypeInfo();
        // TIME, Types.TIME (92).
        sqltypeinfo.typeName = "TIME";
        sqltypeinfo.sqlType = 92;
        sqltypeinfo.precision = 5;
        sqltypeinfo.createFormat = "TIME";
        sqltypeinfo.createParams = null;
        sqltypeinfo.genericName = "TIME";
        sqltypeinfo.fixedSize = true;
        sqltypeinfo.preferred = true;
        sqltypeinfo.defaultPrecision = null;
        sqltypeinfo.defaultScale = null;
        vector.add(sqltypeinfo);
        sqltypeinfo = new SqlTypeInfo();
        // TIMESTAMP under code 132184 with sourceType Types.TIMESTAMP (93).
        sqltypeinfo.typeName = "TIMESTAMP";
        sqltypeinfo.sqlType = 132184;
        sqltypeinfo.sourceType = 93;
        sqltypeinfo.precision = 8;
        sqltypeinfo.createFormat = "TIMESTAMP";
        sqltypeinfo.createParams = null;
        sqltypeinfo.genericName = "TIMESTAMP";
        sqltypeinfo.fixedSize = true;
        sqltypeinfo.preferred = true;
        sqltypeinfo.defaultPrecision = null;
        sqltypeinfo.defaultScale = null;
        vector.add(sqltypeinfo);
        sqltypeinfo = new SqlTypeInfo();
        // UUID entry: VARCHAR(36) under code 0x10457 with sourceType Types.VARCHAR, not preferred;
        // convertValue turns values of this code into strings.
        sqltypeinfo.typeName = "VARCHAR(36)";
        sqltypeinfo.sqlType = 0x10457;
        sqltypeinfo.sourceType = 12;
        sqltypeinfo.precision = 36;
        sqltypeinfo.createFormat = "VARCHAR({0})";
        sqltypeinfo.createParams = null;
        sqltypeinfo.genericName = "UUID";
        sqltypeinfo.fixedSize = false;
        sqltypeinfo.preferred = false;
        sqltypeinfo.defaultPrecision = null;
        sqltypeinfo.defaultScale = null;
        vector.add(sqltypeinfo);
        sqltypeinfo = new SqlTypeInfo();
        // DATETIME is the entry listed under Types.TIMESTAMP (93), with the generic name
        // TIMESTAMP.
        sqltypeinfo.typeName = "DATETIME";
        sqltypeinfo.sqlType = 93;
        sqltypeinfo.precision = 6;
        sqltypeinfo.createFormat = "DATETIME";
        sqltypeinfo.createParams = null;
        sqltypeinfo.genericName = "TIMESTAMP";
        sqltypeinfo.fixedSize = true;
        sqltypeinfo.preferred = true;
        sqltypeinfo.defaultPrecision = null;
        sqltypeinfo.defaultScale = null;
        vector.add(sqltypeinfo);
        return vector;
    }

    @Override
    protected Hashtable parseUrl(String s)
        throws Exception
    {
        // Strips a jdbc:mariadb: prefix, matches the rest against the
        // ${Server}:${Port}/${Database} template, and parses the result as a connection string.
        return ProviderUtils.parseConnectionString(StringUtils.matchTemplate(stripPrefix(s, URL_PREFIXES), "${Server}:${Port}/${Database}"));
    }

    public static boolean isMariaDb(String s)
    {
        // True for a non-empty string containing MARIA in any case, e.g. org.mariadb.jdbc.Driver;
        // null or an empty string gives false.
        return !StringUtils.isNullOrEmpty(s) && (StringUtils.containsIgnoreCase(s, "MARIA") || StringUtils.containsIgnoreCase(s, "org.mariadb.jdbc.Driver"));
    }

    /**
     * Prefixes that parseUrl strips before matching the template.
     */
    private static final String URL_PREFIXES[] = {
        "jdbc:mariadb:"
    };

}

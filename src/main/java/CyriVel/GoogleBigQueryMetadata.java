/*
 * Adapts the generic JDBC dialect to BigQuery. After the base initialization it turns on
 * temp-table and native-query support and declares a few underscore pseudo-column names as
 * reserved words. Every query runs without a transaction and with a default write mode. Temp
 * tables are made by an optional best-effort drop followed by a CREATE TABLE ... LIKE sent through
 * a NativeQuery select. The type list is fixed, except that a UUID entry is appended only when the
 * live connection's metadata reports such a type.
 */
package CyriVel;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.List;
import java.util.Vector;

public class GoogleBigQueryMetadata extends JdbcDialect {
   public GoogleBigQueryMetadata(ConnectionProperties props) {
      super(props);
   }

   @Override
   public String getName() {
      return "GoogleBigQuery";
   }

   @Override
   protected void initialize(boolean pooled) throws Exception {
      // This runs after the base initialize, so the capabilities object built in
      // configureCapabilities is the one left in place when initialization ends.
      super.initialize(pooled);
      this.configureCapabilities();
   }

   /**
    * The whole string is compared, ignoring case, against exactly two identifiers: the dialect
    * name or a driver class name. Anything else returns false, including a longer string that
    * merely contains one of them, and so do null and empty.
    */
   public static boolean isBigQueryUrl(String url) {
      return !StringUtils.isNullOrEmpty(url) && (StringUtils.equalsIgnoreCase(url, "googlebigquery") || StringUtils.equalsIgnoreCase(url, "cdata.jdbc.googlebigquery.GoogleBigQueryDriver"));
   }

   private void configureCapabilities() {
      // Any earlier capabilities object is replaced by a fresh one before the two flags are set,
      // so the flags hold on top of createCapabilities' defaults.
      this.capabilities = this.createCapabilities();
      this.capabilities.supportsTempTables = true;
      this.capabilities.supportsNativeQuery = true;
   }

   @Override
   public IdentifierRules getReservedWords() {
      // A new set is built on each call, so one caller's changes to the returned rules never reach
      // another caller.
      String[] reservedWords = new String[]{"_PARTITION", "_TABLE_", "_ROW_TIMESTAMP", "__ROOT__", "_COLIDENTIFIER"};
      ReservedWordSet reservedWordSet = new ReservedWordSet();
      reservedWordSet.addWords(reservedWords);
      return reservedWordSet;
   }

   @Override
   public QueryResult executeQuery(QueryStatement query, TableIdentifier table, QueryOptions options) throws Exception {
      // This works on a copy so the caller's options object keeps its own useTransaction and
      // writeMode.
      QueryOptions opt = options.copy();
      opt.useTransaction = false;
      // Only a writeMode of 0 is replaced, by 2; any other value passes through unchanged, so a
      // caller passing 1 still runs with 1.
      if (opt.writeMode == 0) {
         opt.writeMode = 2;
      }

      return super.executeQuery(query, table, opt);
   }

   @Override
   public TableIdentifier createTempTable(TableIdentifier original, TableIdentifier temp, boolean replaceIfExists, QueryOptions options) throws Exception {
      // Catalog, schema and table are each normalized separately and rebuilt, so the returned
      // identifier can differ from the one passed in and callers should use the returned one.
      String tableName = this.normalizeIdentifier(temp.getName());
      TableIdentifier normalizedTemp = TableIdentifier.builder(this.normalizeIdentifier(temp.getCatalog()), this.normalizeIdentifier(temp.getSchema()), tableName).build();
      String fullname = this.quoteTable(normalizedTemp);
      // The drop is best effort: any failure is logged at level 2 and creation still goes ahead.
      if (replaceIfExists) {
         String drop = StringUtils.format("DROP TABLE IF EXISTS {0}", fullname);
         SqlStatement stmt = new SqlStatement(drop, null, StatementType.UNKNOWN);

         try {
            this.execute(new ExecuteRequest(stmt, 1), null, 0);
         } catch (Exception e) {
            this.log(2, "Unable to drop the temp table[{0}], error: {1}", new Object[]{fullname, StringUtils.errorMessage(e)});
         }
      }

      // These checks run after the optional drop, so with replaceIfExists a drop can already have
      // been attempted before a missing original name makes the method throw.
      if (original != null && !StringUtils.isNullOrEmpty(original.getName()) && normalizedTemp != null && !StringUtils.isNullOrEmpty(normalizedTemp.getName())) {
         // CREATE TABLE ... LIKE copies the original table's column definitions. Wrapping it as
         // SELECT * FROM NativeQuery('...') hands the statement text to the server as native SQL.
         String create = "SELECT * FROM NativeQuery('CREATE TABLE " + fullname + " LIKE " + this.quoteTable(original) + "')";
         // RowLimit(0) asks for no rows back, since only the side effect of the create is wanted.
         this.execute(new ExecuteRequest(new SqlStatement(create, null, StatementType.CREATE), 1), new RowLimit(0), 0);
         return normalizedTemp;
      } else {
         throw new Exception("Lack of the original table name or temp table name.");
      }
   }

   @Override
   protected Vector getTypeInfos() throws SQLException {
      // Entries are added in a fixed order. Every sqlType number except the TIMESTAMP and UUID
      // codes is a java.sql.Types constant, for example 12 for VARCHAR and 93 for DATETIME.
      Vector typeInfos = new Vector();
      SqlTypeInfo type = new SqlTypeInfo();
      type.typeName = "VARCHAR";
      type.sqlType = 12;
      // The variable-length string and binary entries report Integer.MAX_VALUE as precision and
      // take their length through the {0} placeholder of createFormat.
      type.precision = 2147483647;
      type.createFormat = "VARCHAR({0})";
      type.createParams = "length";
      type.genericName = "VARCHAR";
      type.fixedSize = false;
      type.searchable = true;
      type.defaultPrecision = null;
      type.defaultScale = null;
      typeInfos.add(type);
      type = new SqlTypeInfo();
      type.typeName = "CHAR";
      type.sqlType = 1;
      type.precision = 2147483647;
      type.createFormat = "CHAR({0})";
      type.createParams = "length";
      type.genericName = "CHAR";
      type.fixedSize = false;
      type.searchable = true;
      type.defaultPrecision = null;
      type.defaultScale = null;
      typeInfos.add(type);
      type = new SqlTypeInfo();
      type.typeName = "BIT";
      type.sqlType = 16;
      type.precision = 1;
      type.createFormat = "BIT";
      type.createParams = null;
      type.genericName = "BIT";
      type.fixedSize = true;
      type.searchable = true;
      type.defaultPrecision = null;
      type.defaultScale = null;
      typeInfos.add(type);
      type = new SqlTypeInfo();
      type.typeName = "BINARY";
      type.sqlType = -2;
      type.precision = 2147483647;
      type.createFormat = "BINARY({0})";
      type.createParams = "length";
      type.genericName = "BINARY";
      type.fixedSize = false;
      type.searchable = true;
      type.defaultPrecision = null;
      type.defaultScale = null;
      typeInfos.add(type);
      type = new SqlTypeInfo();
      type.typeName = "VARBINARY";
      type.sqlType = -3;
      type.precision = 2147483647;
      type.createFormat = "VARBINARY({0})";
      type.createParams = "length";
      type.genericName = "VARBINARY";
      type.fixedSize = false;
      type.searchable = true;
      type.defaultPrecision = null;
      type.defaultScale = null;
      typeInfos.add(type);
      type = new SqlTypeInfo();
      type.typeName = "BIGINT";
      type.sqlType = -5;
      type.precision = 19;
      type.createFormat = "BIGINT";
      type.createParams = null;
      type.genericName = "BIGINT";
      type.fixedSize = true;
      type.searchable = true;
      type.defaultPrecision = null;
      type.defaultScale = null;
      typeInfos.add(type);
      type = new SqlTypeInfo();
      type.typeName = "INTEGER";
      type.sqlType = 4;
      type.precision = 10;
      type.createFormat = "INTEGER";
      type.createParams = null;
      type.genericName = "INTEGER";
      type.fixedSize = true;
      type.searchable = true;
      type.defaultPrecision = null;
      type.defaultScale = null;
      typeInfos.add(type);
      type = new SqlTypeInfo();
      type.typeName = "SMALLINT";
      type.sqlType = 5;
      type.precision = 5;
      type.createFormat = "SMALLINT";
      type.createParams = null;
      type.genericName = "SMALLINT";
      type.fixedSize = true;
      type.searchable = true;
      type.defaultPrecision = null;
      type.defaultScale = null;
      typeInfos.add(type);
      type = new SqlTypeInfo();
      type.typeName = "FLOAT";
      type.sqlType = 6;
      type.precision = 24;
      type.createFormat = "FLOAT";
      type.createParams = null;
      type.genericName = "FLOAT";
      type.fixedSize = true;
      type.searchable = true;
      type.defaultPrecision = null;
      type.defaultScale = null;
      typeInfos.add(type);
      type = new SqlTypeInfo();
      type.typeName = "DOUBLE";
      type.sqlType = 8;
      type.precision = 53;
      type.createFormat = "DOUBLE";
      type.createParams = null;
      type.genericName = "DOUBLE";
      type.fixedSize = true;
      type.searchable = true;
      type.defaultPrecision = null;
      type.defaultScale = null;
      typeInfos.add(type);
      type = new SqlTypeInfo();
      type.typeName = "DECIMAL";
      type.sqlType = 3;
      // DECIMAL allows up to 38 digits, with a default precision of 9 and scale 0. It is the only
      // entry that sets maxPrecision and maxScale and takes two create parameters, filled into {0}
      // and {1}.
      type.precision = 38;
      type.createFormat = "DECIMAL({0},{1})";
      type.createParams = "precision, scale";
      type.genericName = "DECIMAL";
      type.fixedSize = true;
      type.searchable = true;
      type.maxPrecision = "38";
      type.maxScale = "0";
      type.defaultPrecision = "9";
      type.defaultScale = "0";
      typeInfos.add(type);
      type = new SqlTypeInfo();
      type.typeName = "DATE";
      type.sqlType = 91;
      type.precision = 3;
      type.createFormat = "DATE";
      type.createParams = null;
      type.genericName = "DATE";
      type.fixedSize = true;
      type.searchable = true;
      type.defaultPrecision = null;
      type.defaultScale = null;
      typeInfos.add(type);
      type = new SqlTypeInfo();
      type.typeName = "TIME";
      type.sqlType = 92;
      type.precision = 5;
      type.createFormat = "TIME";
      type.createParams = null;
      type.genericName = "TIME";
      type.fixedSize = true;
      type.searchable = true;
      type.defaultPrecision = null;
      type.defaultScale = null;
      typeInfos.add(type);
      type = new SqlTypeInfo();
      type.typeName = "TIMESTAMP";
      // TIMESTAMP uses a code outside java.sql.Types, with sourceType 93 as the standard
      // TIMESTAMP and an internal type of TIMESTAMP_TZ. DATETIME below maps to plain 93.
      type.sqlType = 132184;
      type.sourceType = 93;
      type.precision = 8;
      type.createFormat = "TIMESTAMP";
      type.createParams = null;
      type.genericName = "TIMESTAMP_TZ";
      type.fixedSize = true;
      type.searchable = true;
      type.defaultPrecision = null;
      type.defaultScale = null;
      typeInfos.add(type);
      type = new SqlTypeInfo();
      type.typeName = "DATETIME";
      type.sqlType = 93;
      type.precision = 8;
      type.createFormat = "DATETIME";
      type.createParams = null;
      type.genericName = "TIMESTAMP";
      type.fixedSize = true;
      type.searchable = true;
      type.defaultPrecision = null;
      type.defaultScale = null;
      typeInfos.add(type);
      // If the driver's type info cannot be read, the fixed list is returned without the UUID
      // check.
      ResultSet rs = null;

      try {
         rs = this.jdbcConnection.getMetaData().getTypeInfo();
      } catch (Exception e) {
         return typeInfos;
      }

      List<String> typeNames = new ArrayList();
      if (rs != null) {
         while(rs.next()) {
            // Names are upper-cased so that the UUID check below matches whatever case the driver
            // reports.
            typeNames.add(rs.getString("TYPE_NAME").toUpperCase());
         }
         rs.close();
      }

      // UUID is offered only when the connected server lists a type of that name. It gets its own
      // non-standard sqlType code, precision 16, and is marked not searchable.
      if (typeNames.contains("UUID")) {
         type = new SqlTypeInfo();
         type.typeName = "UUID";
         type.sqlType = 66647;
         type.precision = 16;
         type.createFormat = "UUID";
         type.createParams = null;
         type.genericName = "UUID";
         type.fixedSize = false;
         type.searchable = false;
         type.defaultPrecision = null;
         type.defaultScale = null;
         typeInfos.add(type);
      }

      return typeInfos;
   }
}

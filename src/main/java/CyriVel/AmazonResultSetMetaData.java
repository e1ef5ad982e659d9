/*
 * Exposes column metadata for a result set whose columns arrive as ParamValue descriptors. The
 * constructor normalizes the descriptors once through adjustColumns. Every per-column getter then
 * indexes that adjusted array with the 1-based JDBC column number minus one. Most answers are read
 * straight from the descriptor. getPrecision, getScale and getColumnType derive their values from
 * the type code and attributes, and getColumnTypeName resolves names lazily into a parallel cache.
 */
package CyriVel;

import java.sql.ResultSetMetaData;
import java.sql.SQLException;
import java.sql.Types;

class AmazonResultSetMetaData implements ResultSetMetaData {

  // Data members
  private ParamValue[] columns;
  /**
   * Per-column cache for getColumnTypeName, parallel to columns; a null slot means that column's
   * name has not been resolved yet.
   */
  private String[] typeNames;;

  // Constructor
  protected AmazonResultSetMetaData(ParamValue[] columns) throws ProcessingException {
    // Boolean and unsigned columns are replaced here, so every getter below sees the adjusted
    // types rather than the ones passed in.
    this.columns = adjustColumns(columns);
    if (this.columns != null) {
      this.typeNames = new String[columns.length];
    }
  }

  // ResultSetMetaData implementation
  public int getColumnCount() throws SQLException {
    // A null column array reports zero columns instead of failing.
    return (columns != null ? columns.length : 0);
  }

  public boolean isAutoIncrement(int col) throws SQLException {
    // Column numbers are 1-based, so col 1 reads columns[0]; a number outside 1..getColumnCount
    // raises ArrayIndexOutOfBoundsException.
    return columns[(col - 1)].isAutoIncrement();
  }

  public boolean isCaseSensitive(int col) throws SQLException {
    return true;
  }

  public boolean isSearchable(int col) throws SQLException {
    return false;
  }

  public boolean isCurrency(int col) throws SQLException {
    return false;
  }

  public int isNullable(int col) throws SQLException {
    return (columns[(col - 1)].isNullable() ? ResultSetMetaData.columnNullable : ResultSetMetaData.columnNoNulls);
  }

  public boolean isSigned(int col) throws SQLException {
    String unsigned;
    // Only an IsUnsigned attribute equal to "false" in any case makes the column signed; a missing
    // attribute or any other value yields false.
    if ((unsigned = columns[(col - 1)].getAttribute("IsUnsigned")) != null) {
      return StringUtils.equalsIgnoreCase("false", unsigned);
    }
    return false;
  }

  public int getColumnDisplaySize(int col) throws SQLException {
    return columns[(col - 1)].getDisplaySize();
  }

  public String getColumnLabel(int col) throws SQLException {
    String value = columns[(col - 1)].getLabel();
    // An empty label counts as missing, so a column labelled "" reports its name instead.
    if (value == null || value.length() <= 0) {
      value = this.getColumnName(col);
    }
    return value;
  }

  public String getColumnName(int col) throws SQLException {
    return columns[(col - 1)].getName();
  }

  public String getSchemaName(int col) throws SQLException {
    return columns[(col - 1)].getSchema();
  }

  public int getPrecision(int col) throws SQLException {
    int type = columns[(col - 1)].getType();
    int length = columns[(col - 1)].getDisplaySize();
    // A negative display size gives precision 0 for every type.
    if (length > -1) {
      switch (type) {
        case Types.TINYINT:
        case Types.BIGINT:
        case Types.NUMERIC:
        case Types.DECIMAL:
        case Types.INTEGER:
        case Types.SMALLINT:
        case Types.FLOAT:
        case Types.DOUBLE:
        case Types.TIME:
        case Types.TIMESTAMP:
          // Numeric, time and timestamp types report the stored precision; for them the display
          // size only decides whether this branch is reached.
          return columns[(col - 1)].getPrecision();
        case Types.LONGVARBINARY:
        case Types.VARBINARY:
        case Types.BINARY:
        case Types.VARCHAR:
        case Types.BOOLEAN:
        case Types.DATE:
        case Types.OTHER:
        case Types.JAVA_OBJECT:
        case Types.BLOB:
          return length;
        // This type code always reports a fixed precision of 36, whatever its display size.
        case 66647:
          return 36;
        default:
          return length;
      }
    }
    return 0;
  }

  public int getScale(int col) throws SQLException {
    int scale = columns[(col - 1)].getScale();
    if (TypeUtils.isDecimal(columns[(col - 1)].getType())) {
      // Decimal scales are capped at 7 and a negative scale becomes 0: scale 10 gives 7, scale 3
      // stays 3, and scale -1 gives 0.
      return (scale > -1 ? Math.min(scale, 7) : 0);
    }
    return (scale > -1 ? scale : 0);
  }

  public String getTableName(int col) throws SQLException {
    return columns[(col - 1)].getTable();
  }

  public String getCatalogName(int col) throws SQLException {
    return columns[(col - 1)].getCatalog();
  }

  public String getColumnClassName(int column) throws SQLException {
    // Built on getColumnType, so the Java class follows the remapped JDBC type and not the raw
    // stored code.
    return JavaTypes.getClassName(this.getColumnType(column));
  }

  public int getColumnType(int column) throws SQLException {
    ParamValue param = columns[(column - 1)];
    int type = param.getType();
    // These four codes are all reported as VARCHAR; this test runs first, so they never reach the
    // low-16-bit check below.
    if (type == 66647 || type == 65538 || type == 65537 || type == 65536) {
      return Types.VARCHAR;
    }
    else if (Types.OTHER == (65535 & type)) {
      return Types.OTHER;
    }
    else if (StringUtils.equalsIgnoreCase("datetimeoffset", param.getAttribute("SystemDataType"))) {
      return -155;
    }
    return type;
  }

  public String getColumnTypeName(int column) throws SQLException {
    // The name is resolved on first request and stored, so TypeNames.of runs at most once per
    // column for this metadata object.
    if (this.typeNames[(column - 1)] == null) {
      ParamValue param = columns[(column - 1)];
      String name;
      try {
        name = TypeNames.of(param, null);
      }
      catch (ProcessingException e) {
        // The processing failure is wrapped so that callers get the SQLException that the JDBC
        // contract declares.
        throw new SQLException(e);
      }
      this.typeNames[(column - 1)] = name;
    }
    return this.typeNames[(column - 1)];
  }

  public boolean isReadOnly(int col) throws SQLException {
    return columns[(col - 1)].isReadOnly();
  }

  public boolean isWritable(int col) throws SQLException {
    // isSearchable always returns false here, so every column reports as not writable.
    return this.isSearchable(col);
  }

  public boolean isDefinitelyWritable(int col) throws SQLException {
    return false;
  }

  public <T> T unwrap(java.lang.Class<T> iface) throws java.sql.SQLException {
    // No wrapped interface is exposed: unwrap returns null, and isWrapperFor returns false for
    // every class.
    return null;
  }

  public boolean isWrapperFor(java.lang.Class<?> iface) throws java.sql.SQLException {
    return false;
  }

  // Helpers
  public ParamValue[] adjustColumns(ParamValue[] input) throws ProcessingException {
    // Builds a new array. Entries that need no change are reused as they are. The others are
    // rebuilt with the same alias, table, remarks, name, label and display size, but with a new
    // type code.
    ParamValue[] columns = new ParamValue[input.length];
    for (int i = 0; i < input.length; i++) {
      ParamValue param = input[i];
      // Checked before the unsigned test, so a boolean column flagged IsUnsigned still becomes
      // INTEGER.
      if (input[i].getType() == Types.BOOLEAN) {
        // Booleans are exposed as integers
        columns[i] = new ParamValue(param.getAlias(), param.getTable(), param.getRemarks(), param.getName(), param.getLabel(), Types.INTEGER, param.getDisplaySize());
      }
      else if (StringUtils.toBoolean(param.getAttribute("IsUnsigned"), false)) {
        // Represented as a signed column
        columns[i] = new ParamValue(param.getAlias(), param.getTable(), param.getRemarks(), param.getName(), param.getLabel(), TypeMapper.toSignedType(param.getType()), param.getDisplaySize());
      }
      else {
        columns[i] = param;
      }
    }

    return columns;
  }
}

package CyriVel;

import java.sql.Types;

/** The Java class that holds a value of a JDBC type. */
public final class JavaTypes
{
	private JavaTypes()
	{
	}

	public static String getClassName(int type)
	{
		switch (type) {
			case Types.BIT:
			case Types.BOOLEAN:
				return "java.lang.Boolean";
			case Types.TINYINT:
			case Types.SMALLINT:
			case Types.INTEGER:
				return "java.lang.Integer";
			case Types.BIGINT:
				return "java.lang.Long";
			case Types.REAL:
				return "java.lang.Float";
			case Types.FLOAT:
			case Types.DOUBLE:
				return "java.lang.Double";
			case Types.DECIMAL:
			case Types.NUMERIC:
				return "java.math.BigDecimal";
			case Types.DATE:
				return "java.sql.Date";
			case Types.TIME:
				return "java.sql.Time";
			case Types.TIMESTAMP:
				return "java.sql.Timestamp";
			case Types.BINARY:
			case Types.VARBINARY:
			case Types.LONGVARBINARY:
			case Types.BLOB:
				return "[B";
			case Types.CHAR:
			case Types.VARCHAR:
			case Types.LONGVARCHAR:
			case Types.CLOB:
				return "java.lang.String";
			default:
				return "java.lang.Object";
		}
	}
}

package CyriVel;

import java.sql.Types;

/**
 * The java.sql.Types code of a column type name as the column files write it.
 */
final class DataTypes
{
	private DataTypes()
	{
	}

	static int fromTypeName(String name)
	{
		switch (StringUtils.defaultIfEmpty(name, "").toLowerCase()) {
		case "int":
			return Types.INTEGER;
		case "long":
			return Types.BIGINT;
		case "double":
			return Types.DOUBLE;
		case "boolean":
			return Types.BOOLEAN;
		case "date":
			return Types.DATE;
		case "datetime":
			return Types.TIMESTAMP;
		default:
			return Types.VARCHAR;
		}
	}

	/** The type name of a java.sql.Types code as the column files write it (fromTypeName's inverse). */
	static String toTypeName(int type)
	{
		for (String name : new String[] { "int", "long", "double", "boolean", "date", "datetime" }) {
			if (fromTypeName(name) == type) {
				return name;
			}
		}
		return "string";
	}
}

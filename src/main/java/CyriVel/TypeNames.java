package CyriVel;

import java.sql.JDBCType;

/** The type name reported for a column. */
public final class TypeNames
{
	private TypeNames()
	{
	}

	/**
	 * The given source type name when there is one, else the JDBC name of the column's type (UUID for
	 * the project's own code 66647); a type code that JDBC does not know is an error.
	 */
	public static String of(ParamValue column, String sourceTypeName) throws ProcessingException
	{
		if (!StringUtils.isNullOrEmpty(sourceTypeName)) {
			return sourceTypeName;
		}
		if (column.getType() == 66647) {
			return "UUID";
		}
		try {
			return JDBCType.valueOf(column.getType()).getName();
		}
		catch (IllegalArgumentException e) {
			throw new ProcessingException("", StringUtils.format("Unknown type {0} of column {1}.", String.valueOf(column.getType()), column.getName()));
		}
	}
}

package CyriVel;

import java.sql.Types;

/** Questions about JDBC type codes. */
public final class TypeUtils
{
	private TypeUtils()
	{
	}

	public static boolean isDecimal(int type)
	{
		return type == Types.DECIMAL || type == Types.NUMERIC;
	}
}

/*
 * An SQLException whose constructors all chain to the three-argument form, defaulting the SQL
 * state to HY000 and the vendor code to 0.
 */
package CyriVel;

import java.sql.SQLException;

public class GeneralSqlException extends SQLException
{
	public GeneralSqlException(String message)
	{
		this(message, 0);
	}
	public GeneralSqlException(String message, int vendorCode)
	{
		this(message, "HY000", vendorCode);
	}
	public GeneralSqlException(String message, String sqlState, int vendorCode)
	{
		super(message, sqlState, vendorCode);
	}
}

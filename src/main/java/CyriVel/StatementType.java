package CyriVel;

/** The kind of a SQL statement. SP is a stored procedure (an action) call. */
public enum StatementType
{
	SELECT, INSERT, UPDATE, DELETE, CREATE, SP, UNKNOWN
}

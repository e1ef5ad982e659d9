package CyriVel;

import java.util.ArrayList;

/** Loads the columns of the internal table behind a temp table. */
final class TempTableColumns
{
	private TempTableColumns()
	{
	}

	/**
	 * The columns of the internal table (its .rsd name), the table's file named the same; the column
	 * files ship with the code, whatever the connection.
	 */
	static ArrayList load(String table, String internalTable, ConnectionProperties connection) throws ProcessingException
	{
		return TableSchema.read(null, internalTable, true);
	}
}

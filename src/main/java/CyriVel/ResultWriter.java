package CyriVel;

import java.util.List;

/** Writes a statement's results to its connection: the records it gives and its count. */
final class ResultWriter
{
	private ResultWriter()
	{
	}

	static void setRowCount(ConnectionProperties connection, int count)
	{
		connection.rowCount = count;
	}

	static void writeRows(ConnectionProperties connection, List<DataRecord> rows)
	{
		connection.rows.addAll(rows);
	}
}

package CyriVel;

import java.util.ArrayList;
import java.util.List;

/** Runs a SELECT on a connection through its query service. */
final class QueryRunner
{
	private QueryRunner()
	{
	}

	/** The rows, each a record of its values by column name. */
	static DataRecord[] query(String sql, ConnectionProperties connection) throws ProcessingException
	{
		try {
			QueryStatement rows = connection.getQueryService().executeQuery(new RequestContext(connection, new ExecuteRequest(SqlStatement.of(sql), 1)), new RowLimit(), 0);
			List<DataRecord> records = new ArrayList<DataRecord>();
			while (rows.next()) {
				DataRecord record = connection.createRecord();
				for (int i = 0; i < rows.getColumns().length; i++) {
					record.put(rows.getColumns()[i].getName(), rows.getObject(i));
				}
				records.add(record);
			}
			return records.toArray(new DataRecord[0]);
		} catch (Exception e) {
			throw ErrorFactory.wrap(e);
		}
	}
}

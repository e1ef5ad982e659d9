package CyriVel;

import java.util.ArrayList;
import java.util.Map;

/**
 * Reads the rows of a temp table that fills the internal table of an aggregate column; the rows
 * keep every non-empty value given.
 */
public class TempTableReader
{
	private final TempTableSource source;
	private final String table;
	private final String internalTable;
	private TempTableRow[] rows;

	public TempTableReader(TempTableSource source, ArrayList<TempTableColumn> columns, String table, String internalTable)
	{
		this.source = source;
		this.table = table;
		this.internalTable = internalTable;
	}

	public void read() throws ProcessingException
	{
		ArrayList<Map<String, String>> list = source == null ? null : source.tables.get(table);
		if (list == null)
		{
			throw ErrorFactory.create("The temp table '{0}' for {1} does not exist.", table, internalTable);
		}
		rows = new TempTableRow[list.size()];
		for (int i = 0; i < rows.length; i++)
		{
			rows[i] = new TempTableRow();
			for (Map.Entry<String, String> value : list.get(i).entrySet())
			{
				if (!StringUtils.isNullOrEmpty(value.getValue()))
				{
					rows[i].getValues().put(value.getKey(), value.getValue());
				}
			}
		}
	}

	public TempTableRow[] getRows()
	{
		return rows;
	}
}

package CyriVel;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;

/**
 * The columns of a table, read from its column file, CyriVel/columns/<table in lower case>.txt in
 * the resources: a column a line, its name, its type (string, int, long, double, boolean, date,
 * datetime) and its attributes as name=value, separated by spaces; # starts a comment. The readonly
 * attribute makes the column read-only.
 */
public class TableSchema
{
	private final ParamValue[] columns;

	public TableSchema(String schema, String table) throws ProcessingException
	{
		columns = read(schema, table, false).toArray(new ParamValue[0]);
	}

	/** A table of the columns given, such as those of a VALUES table. */
	public TableSchema(ParamValue[] columns)
	{
		this.columns = columns;
	}

	public ParamValue[] getColumns()
	{
		return columns;
	}

	/** The column of the name in any case; an unknown name is the error's message. */
	public ParamValue getColumn(String name) throws ProcessingException
	{
		for (ParamValue column : columns)
		{
			if (column.getName().equalsIgnoreCase(name))
			{
				return column;
			}
		}
		throw ErrorFactory.create(name);
	}

	/** The columns of the table (a trailing .rsd is dropped), as TempTableColumns when temp is set. */
	static ArrayList<ParamValue> read(String schema, String table, boolean temp) throws ProcessingException
	{
		table = table.replaceFirst("(?i)\\.rsd$", "");
		ArrayList<ParamValue> list = new ArrayList<ParamValue>();
		try (InputStream in = TableSchema.class.getResourceAsStream("columns/" + StringUtils.toKey(table) + ".txt"))
		{
			if (in == null)
			{
				throw ErrorFactory.create("No columns are known for the table '{0}'.", table);
			}
			BufferedReader reader = new BufferedReader(new InputStreamReader(in, StandardCharsets.UTF_8));
			for (String line; (line = reader.readLine()) != null;)
			{
				String[] parts = line.trim().split("\\s+");
				if (parts.length < 2 || parts[0].startsWith("#"))
				{
					continue;
				}
				ParamValue column = temp ? new TempTableColumn(table, parts[0], parts[1])
					: new ParamValue(parts[0], table, "", parts[0], parts[0], DataTypes.fromTypeName(parts[1]), 0);
				column.catalog = schema;
				for (int i = 2; i < parts.length; i++)
				{
					int equals = parts[i].indexOf('=');
					column.attributes.put(parts[i].substring(0, equals), parts[i].substring(equals + 1));
				}
				column.readOnly = StringUtils.toBoolean(column.getAttribute("readonly"), false);
				list.add(column);
			}
		}
		catch (IOException e)
		{
			throw ErrorFactory.wrap(e);
		}
		return list;
	}
}

package CyriVel;

import java.util.ArrayList;
import java.util.Map;
import java.util.TreeMap;

/**
 * The temp tables of a connection, such as ListingsItemsAttributes#TEMP, by name in any case:
 * rows of values by column name.
 */
public class TempTableSource
{
	final TreeMap<String, ArrayList<Map<String, String>>> tables = new TreeMap<String, ArrayList<Map<String, String>>>(String.CASE_INSENSITIVE_ORDER);

	public void insert(String table, Map<String, String> row)
	{
		tables.computeIfAbsent(table, name -> new ArrayList<Map<String, String>>()).add(row);
	}
}

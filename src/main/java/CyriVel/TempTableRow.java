package CyriVel;

import java.util.TreeMap;

/** A row of a temp table: its non-empty values by column name in any case. */
public class TempTableRow
{
	private final TreeMap<String, String> values = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);

	public String get(String name)
	{
		return values.get(name);
	}

	public TreeMap<String, String> getValues()
	{
		return values;
	}
}

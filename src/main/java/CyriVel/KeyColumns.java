package CyriVel;

/** Tells the key columns of a write from its options. */
public final class KeyColumns
{
	private KeyColumns()
	{
	}

	/** True when the options name the column (in any case) as a key. */
	public static boolean isKey(ParamValue column, QueryOptions options)
	{
		if (options != null && options.keyColumns != null) {
			for (String key : options.keyColumns) {
				if (key.equalsIgnoreCase(column.getName())) {
					return true;
				}
			}
		}
		return false;
	}
}

package CyriVel;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * A record: values by name, found in any case; a name holds one value, or a list of several that
 * add gives it. Records may hang below it (getNested).
 */
public class DataRecord
{
	private final HashMap<String, Object> values = new HashMap<String, Object>();
	private final ArrayList<DataRecord> nested = new ArrayList<DataRecord>();
	private boolean modified;

	/** The name under which the record holds a value of the name in any case, or the name. */
	private String key(String name)
	{
		for (String key : values.keySet()) {
			if (key.equalsIgnoreCase(name)) {
				return key;
			}
		}
		return name;
	}

	public void put(String name, Object value)
	{
		values.remove(key(name));
		values.put(name, value);
	}

	/** Adds a value to those of the name. */
	public void add(String name, Object value)
	{
		List<Object> all = all(name);
		if (all.isEmpty()) {
			put(name, value);
			return;
		}
		all.add(value);
		values.put(key(name), all);
	}

	/** The (first) value of the name as text, or null. */
	public String get(String name)
	{
		List<Object> all = all(name);
		return all.isEmpty() || all.get(0) == null ? null : all.get(0).toString();
	}

	/** The values of the name, in a new list. */
	@SuppressWarnings("unchecked")
	List<Object> all(String name)
	{
		String key = key(name);
		Object value = values.get(key);
		List<Object> all = new ArrayList<Object>();
		if (value instanceof List) {
			all.addAll((List<Object>) value);
		} else if (values.containsKey(key)) {
			all.add(value);
		}
		return all;
	}

	public int count(String name)
	{
		return all(name).size();
	}

	/** The values by name, a list for a name of several. */
	public HashMap getValues()
	{
		return values;
	}

	public ArrayList<DataRecord> getNested()
	{
		return nested;
	}

	public void setModified(boolean modified)
	{
		this.modified = modified;
	}
}

package CyriVel;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Set;

/** Helpers shared by the providers. */
public final class ProviderUtils
{
	private ProviderUtils()
	{
	}

	/** Reads "Name=value;Name=value" pairs; a name without '=' is skipped. */
	public static Hashtable parseConnectionString(String text)
	{
		Hashtable<String, String> values = new Hashtable<String, String>();
		for (String pair : StringUtils.split(text, true, ";")) {
			int pos = pair.indexOf('=');
			if (pos > 0) {
				values.put(pair.substring(0, pos).trim(), pair.substring(pos + 1).trim());
			}
		}
		return values;
	}

	/** The options of the connection's requests: the pseudo headers, which carry values for the request itself and stay off the wire. */
	static Set<String> getRequestOptions(ConnectionProperties connection)
	{
		return Set.of("httpmethod");
	}

	/** The context that a RecordWriter hands its records on in: a copy of the connection's properties. */
	static ConnectionProperties getWriterOptions(ConnectionProperties connection)
	{
		ConnectionProperties options = new ConnectionProperties();
		StringUtils.copyProperties(connection, options, true);
		return options;
	}

	/** Puts the fixed values (column name to value) in the record's values. */
	static void applyFixedValues(HashMap values, Hashtable fixedValues)
	{
		for (Object name : fixedValues.keySet()) {
			values.keySet().removeIf(key -> key.toString().equalsIgnoreCase(name.toString()));
			values.put(name, fixedValues.get(name));
		}
	}

	/** Puts the fixed values in each of the nested records too. */
	static void applyNestedValues(HashMap values, List<DataRecord> nested, Hashtable fixedValues)
	{
		for (DataRecord record : nested) {
			applyFixedValues(record.getValues(), fixedValues);
		}
	}
}

package CyriVel;

import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.ArrayList;
import java.util.List;

/**
 * A connection: its properties, by case-insensitive name (AuthScheme, AccessKey, ...), and its
 * output, the values it hands back to its caller. The files also call it ConnectionInfo and
 * ConnectionSettings.
 */
public class ConnectionProperties extends TreeMap<String, String>
{
	private final Map<String, String> output = new LinkedHashMap<String, String>();

	public ConnectionProperties()
	{
		super(String.CASE_INSENSITIVE_ORDER);
	}

	/** The value, or null when the property is not set. */
	public String getProperty(String name)
	{
		return get(name);
	}

	public void setProperty(String name, String value)
	{
		put(name, value);
	}

	public void set(String name, String value)
	{
		setProperty(name, value);
	}

	/** "true" (in any case) is true; an unset or empty property gives the default. */
	public boolean getBoolean(String name, boolean defaultValue)
	{
		String value = get(name);
		return StringUtils.isEmpty(value) ? defaultValue : value.equalsIgnoreCase("true");
	}

	public Map<String, String> getOutput()
	{
		return output;
	}

	/**
	 * Keeps as ConstraintTypes the filter types that the action's filters may have: types lists
	 * them, separated by commas, each for any action or as Action:Type for that action only.
	 */
	public void applyConstraintTypes(String types, String action)
	{
		List<String> kept = new ArrayList<String>();
		for (String type : StringUtils.split(StringUtils.defaultIfEmpty(types, ""), true, ",")) {
			String[] parts = type.split(":", 2);
			if (!type.isEmpty() && (parts.length == 1 || parts[0].trim().equalsIgnoreCase(action))) {
				kept.add(parts[parts.length - 1].trim());
			}
		}
		if (!kept.isEmpty()) {
			put("ConstraintTypes", String.join(",", kept));
		}
	}
}

package CyriVel;

import java.util.ArrayList;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.TreeMap;
import java.util.List;
import java.util.Vector;
import java.util.concurrent.atomic.AtomicInteger;
import java.util.logging.Level;
import java.util.logging.Logger;

/**
 * A connection: its properties, by case-insensitive name (AuthScheme, AccessKey, ...), and its
 * output, the values it hands back to its caller.
 */
public class ConnectionProperties extends TreeMap<String, String> implements ResponseHandler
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

	/** The property read as StringUtils.toBoolean reads it (as UseSandbox is read everywhere), or the default. */
	public boolean getBoolean(String name, boolean defaultValue)
	{
		return StringUtils.toBoolean(get(name), defaultValue);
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

	/** The values of the record that a RecordWriter hands on in this context, by name in any case. */
	private final Map<String, String> itemValues = new TreeMap<String, String>(String.CASE_INSENSITIVE_ORDER);
	/** The result table of the statements run: a header (the columns) and the rows under it. */
	private final Vector<Object> table = new Vector<Object>();
	/** The records that the statements wrote (ResultWriter), and the count of the last one (-1 for none). */
	final ArrayList<DataRecord> rows = new ArrayList<DataRecord>();
	int rowCount = -1;
	/** The HTTP requests of the connection being sent (HttpExecutor). */
	final AtomicInteger requestsInFlight = new AtomicInteger();
	private final TempTableSource tempTables = new TempTableSource();

	/** The connection that the responses of its requests go to: this one. */
	@Override
	public ConnectionProperties getConnection()
	{
		return this;
	}

	public Map<String, String> getItemValues()
	{
		return itemValues;
	}

	public Vector<Object> getTable()
	{
		return table;
	}

	public ArrayList<DataRecord> getRows()
	{
		return rows;
	}

	public int getRowCount()
	{
		return rowCount;
	}

	/** The temp tables (such as ListingsItemsAttributes#TEMP) whose rows the statements' values name. */
	public TempTableSource getTempTables()
	{
		return tempTables;
	}

	/** The object held under the name: "connection" is the connection itself. */
	public Object getAttribute(String name)
	{
		return "connection".equals(name) ? this : null;
	}

	public DataRecord createRecord()
	{
		return new DataRecord();
	}

	/** The headers that every request of the connection carries: its CustomHeaders, "Name=value;Name=value". */
	public Map<String, String> getParameters()
	{
		return ProviderUtils.parseConnectionString(StringUtils.defaultIfEmpty(getProperty("CustomHeaders"), ""));
	}

	public void setOutput(String name, String value)
	{
		output.put(name, value);
	}

	/** The connection's log, java.util.logging's CyriVel logger. */
	public ConnectionProperties getLogger()
	{
		return this;
	}

	/** Logs the message of the category; levels 1 and 2 as INFO, the more detailed ones as FINE. */
	public void log(int level, LogCategory category, String message)
	{
		Logger.getLogger("CyriVel").log(level <= 2 ? Level.INFO : Level.FINE, category + ": " + message);
	}

	/** Runs the SELECTs of the connection: the SP-API read path (MarketplaceRequestHandler). */
	public BaseRequestHandler getQueryService()
	{
		BaseRequestHandler handler = new MarketplaceRequestHandler();
		handler.initialize(this);
		return handler;
	}
}

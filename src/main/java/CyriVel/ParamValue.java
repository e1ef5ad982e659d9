package CyriVel;

import java.util.HashMap;

/**
 * A column of a table or a result: its names, type, sizes and flags, and named attributes such
 * as IsUnsigned.
 */
public class ParamValue
{
	private final String alias;
	private final String table;
	private final String remarks;
	private final String name;
	private final String label;
	private final int type;
	private final int displaySize;
	String catalog;
	String schema;
	int precision;
	int scale;
	boolean nullable = true;
	boolean autoIncrement;
	boolean readOnly;
	final HashMap<String, String> attributes = new HashMap<String, String>();

	public ParamValue(String alias, String table, String remarks, String name, String label, int type, int displaySize)
	{
		this.alias = alias;
		this.table = table;
		this.remarks = remarks;
		this.name = name;
		this.label = label;
		this.type = type;
		this.displaySize = displaySize;
	}

	public String getAlias()
	{
		return alias;
	}

	public String getTable()
	{
		return table;
	}

	public String getRemarks()
	{
		return remarks;
	}

	public String getName()
	{
		return name;
	}

	public String getLabel()
	{
		return label;
	}

	public int getType()
	{
		return type;
	}

	public int getDisplaySize()
	{
		return displaySize;
	}

	/** The column's length, which is its display size. */
	public int getLength()
	{
		return displaySize;
	}

	public String getCatalog()
	{
		return catalog;
	}

	public String getSchema()
	{
		return schema;
	}

	public int getPrecision()
	{
		return precision;
	}

	public int getScale()
	{
		return scale;
	}

	public boolean isNullable()
	{
		return nullable;
	}

	public boolean isAutoIncrement()
	{
		return autoIncrement;
	}

	public boolean isReadOnly()
	{
		return readOnly;
	}

	public String getAttribute(String name)
	{
		return attributes.get(name);
	}

	/** A column that is not read-only takes values in an update. */
	public boolean isUpdatable()
	{
		return !readOnly;
	}

	/** Whether a write must give the column a value (attribute "required"). */
	public boolean isRequired()
	{
		return StringUtils.toBoolean(getAttribute("required"), false);
	}

	/** A text column of the name, with the alias as its label. */
	public ParamValue(String name, String alias)
	{
		this(alias, null, "", name, name, java.sql.Types.VARCHAR, 0);
	}

	/** Whether the column is one of a table's result columns: not internal (other:isinternal). */
	public boolean isIncluded()
	{
		return !StringUtils.toBoolean(getAttribute("other:isinternal"), false);
	}
}

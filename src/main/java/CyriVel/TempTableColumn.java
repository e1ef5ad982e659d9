package CyriVel;

/**
 * A column of the internal table that a temp table's rows fill, with its type name and allowed
 * values (attribute other:allowedvalues, comma-separated).
 */
public class TempTableColumn extends ParamValue
{
	private final String typeName;

	TempTableColumn(String table, String name, String typeName)
	{
		super(name, table, "", name, name, DataTypes.fromTypeName(typeName), 0);
		this.typeName = typeName;
	}

	public String getTypeName()
	{
		return typeName;
	}

	public String getAllowedValues()
	{
		return getAttribute("other:allowedvalues");
	}
}

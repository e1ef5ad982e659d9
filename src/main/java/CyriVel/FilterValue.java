package CyriVel;

/**
 * A filter or value of a request: the parameter name, its value, the operator it was given with
 * and its column (null for a parameter of the request's own).
 */
public class FilterValue
{
	private String name;
	private String value;
	private final ComparisonOperator operator;
	private final ParamValue column;

	public FilterValue(String name, String value, ComparisonOperator operator, ParamValue column)
	{
		this.name = name;
		this.value = value;
		this.operator = operator;
		this.column = column;
	}

	public String getName()
	{
		return name;
	}

	public void setName(String name)
	{
		this.name = name;
	}

	public String getValue()
	{
		return value;
	}

	public void setValue(String value)
	{
		this.value = value;
	}

	public ComparisonOperator getOperator()
	{
		return operator;
	}

	public ParamValue getColumn()
	{
		return column;
	}
}

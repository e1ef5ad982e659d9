package CyriVel;

import java.util.HashMap;

/**
 * The routes of one table, one API operation per statement type.
 */
public class ApiTableDefinition
{
	private final String name;
	private final HashMap<StatementType, ApiOperation> operations = new HashMap<StatementType, ApiOperation>();

	public ApiTableDefinition(String name)
	{
		this.name = name;
	}

	public void addOperation(ApiOperation operation)
	{
		operations.put(operation.getType(), operation);
	}

	/** The operation of the statement type, or null when the table has none. */
	public ApiOperation getOperation(StatementType type)
	{
		return operations.get(type);
	}
}

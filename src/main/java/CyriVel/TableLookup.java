package CyriVel;

/**
 * Resolves a table name and statement type to its API operation.
 */
public interface TableLookup
{
	public ApiOperation lookup(String tableName, StatementType operationType)
		throws ProcessingException;	
}

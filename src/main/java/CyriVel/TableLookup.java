package CyriVel;

/**
 * Resolves a table name and statement type to its API operation.
 */
public interface TableLookup
{
	public ApiOperation lookup(String tableName, StatementType operationType)
		throws ProcessingException;	

	/** The routes of the schema: VendorCentral's, or SellerCentral's. */
	static TableLookup forSchema(String schema)
	{
		return StringUtils.equalsIgnoreCase(schema, "VendorCentral") ? new VendorApiTables() : new SpApiTableRegistry();
	}
}

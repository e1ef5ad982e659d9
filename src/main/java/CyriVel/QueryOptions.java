package CyriVel;

/**
 * How a write runs: in a transaction or not, its write mode (0 writes row by row, any other mode
 * in one batch), its timeout in seconds, the key columns of a merge, the delete mode (SoftDelete
 * flags rows instead of deleting them) and where it logs.
 */
public class QueryOptions
{
	public boolean useTransaction = true;
	public int writeMode;
	public int timeout;
	public String[] keyColumns;
	public String deleteMode;
	public QueryListener logger;

	public QueryOptions copy()
	{
		QueryOptions copy = new QueryOptions();
		copy.useTransaction = useTransaction;
		copy.writeMode = writeMode;
		copy.timeout = timeout;
		copy.keyColumns = keyColumns;
		copy.deleteMode = deleteMode;
		copy.logger = logger;
		return copy;
	}
}

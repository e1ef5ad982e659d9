package CyriVel;

/**
 * Logs the start, end and failure of a query to its listener, and with transaction set begins,
 * commits or rolls back the connection's transaction at those points.
 */
final class QueryLogger
{
	private QueryLogger()
	{
	}

	static void logStart(QueryContext context, boolean transaction, QueryListener logger, String logContext) throws Exception
	{
		if (transaction) {
			context.getConnection().setAutoCommit(false);
		}
		log(logger, logContext, "started");
	}

	static void logEnd(QueryContext context, boolean transaction, QueryListener logger, String logContext) throws Exception
	{
		if (transaction) {
			context.getConnection().commit();
		}
		log(logger, logContext, "finished");
	}

	static void logFailure(QueryContext context, boolean transaction, QueryListener logger, String logContext, Exception e) throws Exception
	{
		log(logger, logContext, "failed: " + e.getMessage());
		if (transaction && !context.isAutoCommit()) {
			context.getConnection().rollback();
		}
	}

	static void restoreAutoCommit(QueryContext context, boolean autoCommit) throws Exception
	{
		if (context.isAutoCommit() != autoCommit) {
			context.getConnection().setAutoCommit(autoCommit);
		}
	}

	private static void log(QueryListener logger, String logContext, String message)
	{
		if (logger != null) {
			logger.log(logContext + " " + message);
		}
	}
}

/*
 * Runs a delete against one table, either as a real DELETE or, in SoftDelete mode, as an UPDATE
 * that sets the _cdatasync_deleted flag to true. buildStatementSql turns the bound parameters into
 * an AND chain of equality tests. query prepares and executes that statement while holding the
 * connection lock, wrapping it with the connection's before/after hooks and query logging.
 */
package CyriVel;

import java.sql.PreparedStatement;
import java.sql.Types;

class DeleteQuery extends BaseQuery{

	public DeleteQuery(QueryContext queryContext, QueryListener queryListener, int operationTimeout) {
		super(queryContext, queryListener, operationTimeout);
	}

	@Override
    public QueryResult query(QueryStatement source, TableIdentifier table, ParamValue[] params, Integer[] paramIndexes, QueryOptions options) throws Exception {
    	QueryResult result = null;
        PreparedStatement statement =  null;
        try{        	
	        synchronized(connection.getLock()) {	        	
                statement = this.prepareStatement(table, params, paramIndexes, options);
                // The timeout is clamped on a copy, so a negative value becomes 0 for execution
                // while the caller's options stay unchanged.
                QueryOptions execOptions = options.copy();
                if (execOptions.timeout < 0) {
                    execOptions.timeout = 0;
                }
                boolean autoCommit = connection.isAutoCommit();	
                try {
                	QueryLogger.logStart(connection, false, options.logger, logContext);
                    try {
                        // afterQuery runs even when execution throws, so every beforeQuery is
                        // paired with an afterQuery.
                        connection.beforeQuery(table, options);
                        result = this.executeStatement(statement, source, params, paramIndexes, execOptions);
                    } finally {
                    	connection.afterQuery(table, options);
                    }		                    		            
                    QueryLogger.logEnd(connection, false, options.logger, logContext);                         
                } catch (Exception e) {
                    QueryLogger.logFailure(connection, true, options.logger, logContext, e);
                    throw e;
                } finally {
                    // Auto-commit is restored to the value read before execution, whether
                    // execution succeeded or failed.
                    QueryLogger.restoreAutoCommit(connection, autoCommit);
                }
        	}
        } 
        finally {
        	if (statement != null) statement.close();
        }
        // Callers get an empty result rather than null when execution returned none.
        if (result == null) {
            result = new QueryResult();
        }

        return result;
    }
    
	@Override
    protected String buildStatementSql(TableIdentifier table, ParamValue[] params, Integer[] paramIndexes, QueryOptions options) throws Exception {
        Condition condition = null;     
        // Placeholder numbers follow the loop position, not the parameter index: with paramIndexes
        // {2, -1, 0} the condition is params[2] = @p1 AND params[0] = @p3. If every entry is -1,
        // the condition stays null and null is passed as the WHERE.
        for(int i = 0; i < params.length; ++i) {
            if (paramIndexes[i] != -1) {
            	condition = condition == null ? new Comparison(new ColumnExpression(params[paramIndexes[i]].getName()), ComparisonOperator.EQUAL, new Literal("@p" + (i + 1)))
            			            : new LogicalCondition(condition, LogicalOperator.And,new Comparison(new ColumnExpression(params[paramIndexes[i]].getName()), ComparisonOperator.EQUAL, new Literal("@p" + (i + 1))));
            }
        }
        // soft delete only flags the matching rows as deleted
        if ( StringUtils.equals(options.deleteMode, "SoftDelete"))
    	{ 
    		 UpdateStatement update = new UpdateStatement(null);
    		 update.setTable(table);
    		 ExprList columns = new ExprList<>();	         
	   		 Literal deletedFlag = new Literal(SqlType.BOOLEAN, StringUtils.toLiteral(connection.convert(true, Types.BOOLEAN, 0)));
	   		 columns.add(new ColumnExpression("_cdatasync_deleted", deletedFlag));	   		
	         update.setColumns(columns);
	         update.setWhere(condition);
	         return connection.render(update);
    	}
        else 
        {
            DeleteStatement delete = new DeleteStatement(null);	         
            delete.setTable(table);
            delete.setWhere(condition);
            return connection.render(delete);
        }        
    }
}

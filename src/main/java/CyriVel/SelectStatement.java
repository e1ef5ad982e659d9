package CyriVel;

/** A SELECT: select list, FROM, WHERE, ORDER BY, LIMIT. */
public class SelectStatement extends SqlQuery
{
	protected ExprList<OrderByItem> orderBy = new ExprList<>();
	protected int limit = -1;

	public SelectStatement(TableIdentifier table)
	{
		super(StatementType.SELECT, table);
	}

	public ExprList<OrderByItem> getOrderBy()
	{
		return orderBy;
	}

	/** The LIMIT, or -1 when there is none. */
	public int getLimit()
	{
		return limit;
	}

	@Override
	public String toString()
	{
		return "SELECT " + columns + (table == null ? "" : " FROM " + table) + whereSql()
				+ (orderBy.isEmpty() ? "" : " ORDER BY " + orderBy) + (limit < 0 ? "" : " LIMIT " + limit);
	}

	/** The tables joined to the FROM table: none, as the model reads one table. */
	public int getJoinCount()
	{
		return 0;
	}
}

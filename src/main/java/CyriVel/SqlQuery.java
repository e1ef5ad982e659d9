package CyriVel;

/**
 * The statement model: a parsed or built SQL statement with its kind, table, columns and WHERE
 * condition. toString renders it as SQL text.
 */
public abstract class SqlQuery
{
	private final StatementType type;
	protected TableIdentifier table;
	protected ExprList<SelectItem> columns = new ExprList<>();
	protected Condition where;

	protected SqlQuery(StatementType type, TableIdentifier table)
	{
		this.type = type;
		this.table = table;
	}

	public StatementType getType()
	{
		return type;
	}

	public TableIdentifier getTable()
	{
		return table;
	}

	public String getTableName()
	{
		return table == null ? null : table.getName();
	}

	public void setTable(TableIdentifier table)
	{
		this.table = table;
	}

	/**
	 * The select list; for INSERT and UPDATE the columns, each a ColumnExpression with the value
	 * it is set to.
	 */
	public ExprList<SelectItem> getSelectItems()
	{
		return columns;
	}

	public void setColumns(ExprList<SelectItem> columns)
	{
		this.columns = columns;
	}

	public Condition getWhere()
	{
		return where;
	}

	public void setWhere(Condition where)
	{
		this.where = where;
	}

	protected String whereSql()
	{
		return where == null ? "" : " WHERE " + where;
	}

	/** The job being run: the statement itself, as the model reads one table a statement. */
	public SqlQuery getCurrentJob()
	{
		return this;
	}
}

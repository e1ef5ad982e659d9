package CyriVel;

/** An INSERT of one row: its columns are ColumnExpressions with their values. */
public class InsertStatement extends SqlQuery
{
	public InsertStatement(TableIdentifier table)
	{
		super(StatementType.INSERT, table);
	}

	@Override
	public String toString()
	{
		ExprList<Expression> values = new ExprList<>();
		for (SelectItem column : columns)
		{
			values.add(((ColumnExpression) column).getAssignedValue());
		}
		return "INSERT INTO " + table + " (" + columns + ") VALUES (" + values + ")";
	}
}

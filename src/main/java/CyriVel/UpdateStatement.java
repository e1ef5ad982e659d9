package CyriVel;

/** An UPDATE: its columns are ColumnExpressions with the values they are set to. */
public class UpdateStatement extends SqlQuery
{
	public UpdateStatement(TableIdentifier table)
	{
		super(StatementType.UPDATE, table);
	}

	@Override
	public String toString()
	{
		ExprList<String> sets = new ExprList<>();
		for (SelectItem column : columns)
		{
			sets.add(column + " = " + ((ColumnExpression) column).getAssignedValue());
		}
		return "UPDATE " + table + " SET " + sets + whereSql();
	}
}

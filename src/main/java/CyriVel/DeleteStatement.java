package CyriVel;

/** A DELETE with its WHERE condition. */
public class DeleteStatement extends SqlQuery
{
	public DeleteStatement(TableIdentifier table)
	{
		super(StatementType.DELETE, table);
	}

	@Override
	public String toString()
	{
		return "DELETE FROM " + table + whereSql();
	}
}

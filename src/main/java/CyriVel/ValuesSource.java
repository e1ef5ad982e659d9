/*
 * Holds the rows, alias and columns of a VALUES derived table and renders them as SQL, which
 * TableIdentifier.toString returns in place of a table name.
 */
package CyriVel;

/** A VALUES derived table: (VALUES (..), (..)) AS alias (columns). */
public class ValuesSource
{
	private final String name;
	private final String alias;
	private final ExprList<ValueRow> rows;
	private final ExprList<ColumnExpression> columns;

	public ValuesSource(String name, String alias, ExprList<ValueRow> rows, ExprList<ColumnExpression> columns)
	{
		this.name = name;
		this.alias = alias;
		this.rows = rows;
		this.columns = columns;
	}

	public String getName()
	{
		return name;
	}

	public ExprList<ValueRow> getRows()
	{
		return rows;
	}

	public ExprList<ColumnExpression> getColumns()
	{
		return columns;
	}

	@Override
	public String toString()
	{
		// The column list is left out when it is empty, and name never appears in the text.
		return "(VALUES " + rows + ") AS " + Expression.quote(alias) + (columns.isEmpty() ? "" : " (" + columns + ")");
	}
}

package CyriVel;

/**
 * Holds when the request has a filter on the column.
 */
class ColumnCondition implements ApiPredicate
{
	private final String column;

	private ColumnCondition(String column)
	{
		this.column = column;
	}

	static ColumnCondition of(String column)
	{
		return new ColumnCondition(column);
	}

	@Override
	public boolean test(ReportRequest request)
	{
		return request.getFilter(column) != null;
	}
}

package CyriVel;

/**
 * Holds when the request lists the table's items, that is when it has no filter on the id, or
 * one with a list of ids; a single id is looked up through the id path instead.
 */
class ReportIdParam implements ApiPredicate
{
	private final String id;

	private ReportIdParam(String id)
	{
		this.id = id;
	}

	static ReportIdParam of(String id)
	{
		return new ReportIdParam(id);
	}

	@Override
	public boolean test(ReportRequest request)
	{
		String value = request.getFilterValue(id);
		return value == null || value.contains(",");
	}
}

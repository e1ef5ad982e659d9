package CyriVel;

/**
 * The order metrics take an interval "start--end" at a granularity: the interval filter's date
 * bounds one end (moved by its operator), and the other end lies two days (for Hour, 30 seconds)
 * beyond it.
 */
class OrderMetricsParam implements ParamSetter
{
	static final OrderMetricsParam INSTANCE = new OrderMetricsParam();

	private static final ComparisonOperator[] OPERATORS = { ComparisonOperator.BIGGER, ComparisonOperator.BIGGER_EQUAL,
		ComparisonOperator.SMALLER, ComparisonOperator.SMALLER_EQUAL };

	@Override
	public void apply(ReportRequest request) throws ProcessingException
	{
		request.requireFilter("interval");
		request.requireFilter("granularity");
		FilterValue filter = request.getFilter("interval");
		String unit = request.getFilterValue("granularity");
		String bound = request.formatDateFilter(filter, null, OPERATORS, unit);
		String other = request.formatDateFilter(null, filter, OPERATORS, unit);
		boolean isStart = filter.getOperator() == ComparisonOperator.BIGGER || filter.getOperator() == ComparisonOperator.BIGGER_EQUAL;
		request.putParameter("interval", isStart ? bound + "--" + other : other + "--" + bound);
	}
}
